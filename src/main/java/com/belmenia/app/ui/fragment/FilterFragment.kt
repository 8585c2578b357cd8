/*
 * Shows a category screen where a channel row and four secondary tag rows (sort, type, region,
 * year) choose a server search, and the matching videos fill a three-column grid that loads more
 * pages as the user scrolls. When the view is created, the result list and app bar listeners are
 * set up first. The filter definition is then fetched, with a built-in two-channel fallback, and
 * only after it arrives are the tag rows built and the first search started. Every tag click
 * stores an in-memory selection and calls filterResults, which resets paging and cancels pending
 * work before asking for page 1. The request coroutines share isLoading, hasMoreData, currentPage
 * and resultList with the scroll listener, and a sticky copy of the channel row, kept in step with
 * the main row, appears when the app bar is fully collapsed.
 */
package com.belmenia.app.ui.fragment

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.TagAdapter
import adapter.VideoAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonParser
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.databinding.ActivityFilterBinding
import com.belmenia.app.utils.NetworkUtils
import app.settings.AppConfigHelper
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FilterFragment : Fragment() {
    private var _binding: ActivityFilterBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws outside that window, which
     * is why every coroutine touching it is launched in viewLifecycleOwner's scope and stops with
     * the view.
     */
    private val binding get() = _binding!!

    // 吸顶频道栏的标签适配器（与主频道列表同步选中项）
    private var stickyChannelAdapter: TagAdapter? = null

    /**
     * channelAdapter is created in setupFilterTags and the four secondary adapters in
     * updateSecondaryTags, so none of them may be touched before the filter data has been loaded.
     */
    private lateinit var channelAdapter: TagAdapter
    private lateinit var sortAdapter: TagAdapter
    private lateinit var typeAdapter: TagAdapter
    private lateinit var regionAdapter: TagAdapter
    private lateinit var yearAdapter: TagAdapter
    private lateinit var videoAdapter: VideoAdapter
    /**
     * The running search request; a reset search cancels it so that an older, slower response
     * cannot overwrite newer results.
     */
    private var currentSearchJob: Job? = null
    /**
     * Pending debounced load-more trigger from the scroll listener; cleared on every filter change
     * and when the view is destroyed.
     */
    private var loadMoreDebounceJob: Job? = null
    // 服务端下发的筛选数据
    private var serverFilterData: List<ServerFilterItem> = emptyList()

    // 当前选中的筛选维度（内存态，不依赖 UI）
    private var selectedChannel: String = ""
    /**
     * Each selection holds the tag text itself, not an id; loadSearchResults maps channel and type
     * back to ids by name, while sort, region and year go into the URL as text.
     */
    private var selectedSort: String = ""
    private var selectedType: String = ""
    private var selectedRegion: String = ""
    private var selectedYear: String = ""

    // 分页与加载状态
    private var currentPage = 1
    /**
     * isLoading and hasMoreData gate the scroll listener, so no next page is requested while one
     * is in flight or after a short or empty page.
     */
    private var isLoading = false
    private var hasMoreData = true
    /**
     * An appended page with fewer than this many items is treated as the last one.
     */
    private val PAGE_SIZE = 10

    // 结果列表（用于分页追加）
    private val resultList: MutableList<MangaItem> = mutableListOf()

    // 服务端筛选数据类
    data class ServerFilterItem(
        val id: Int,
        val name: String,
        val sort: List<String>,
        val children: List<ServerFilterChild>?,
        val region: List<String>,
        val year: List<String>
    )

    /**
     * parentId repeats the owning item's id; the parser fills it from the parent rather than from
     * the child JSON.
     */
    data class ServerFilterChild(
        val parentId: Int,
        val id: Int,
        val name: String
    )

    // 服务端搜索结果数据类
    data class ServerSearchItem(
        val videoId: Int,
        val videoName: String,
        val newchapter: String
    )

    /**
     * Fallback used when the request fails, returns a non-200 code, cannot be parsed or yields no
     * items, so the tag rows always have data to build from.
     */
    private fun getDefaultServerFilterData(): List<ServerFilterItem> {
        return listOf(
            ServerFilterItem(1, "电视剧", listOf("排序", "最热", "最新", "评分"),
                listOf(ServerFilterChild(1, 2, "爱情"), ServerFilterChild(1, 3, "都市")),
                listOf("内地", "中国香港", "中国台湾", "美国", "其他"), listOf("2025", "2024", "2023")),
            ServerFilterItem(22, "电影", listOf("排序", "最热", "最新", "评分"),
                listOf(ServerFilterChild(22, 23, "动作"), ServerFilterChild(22, 24, "喜剧")),
                listOf("内地", "美国", "日本", "韩国", "其他"), listOf("2025", "2024", "2023"))
        )
    }

    /**
     * Entry point for every selection change: it clears the list and paging back to page 1 and
     * shows the list before any response, then cancels the debounce and the running search so that
     * only the new query can write results.
     */
    private fun filterResults() {
        currentPage = 1
        hasMoreData = true
        resultList.clear()
        videoAdapter.replaceItems(emptyList())
        binding.resultRecyclerView.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        // 清理分页防抖和搜索任务
        loadMoreDebounceJob?.cancel(); loadMoreDebounceJob = null
        // A footer left by an interrupted append would otherwise stay in the cleared list.
        videoAdapter.removeFooter()
        currentSearchJob?.cancel(); currentSearchJob = null
        loadSearchResults(1, true)
    }

    /**
     * Must run after setupUI, because filterResults, called at the end of this coroutine, needs
     * the videoAdapter that setupResultList creates.
     */
    private fun loadFilterData() {
        val baseUrl = AppConfigHelper.getTextUrl(requireContext())
        val filterUrl = "$baseUrl/vc/api/com.qingmanvideo.app/filter.json"
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val result = NetworkUtils.request(filterUrl)
                if (result.isSuccess && result.code == 200) {
                    val items = try {
                        val root = JsonParser.parseString(result.body)
                        if (root.isJsonArray) {
                            root.asJsonArray.mapNotNull { el ->
                                val obj = el.asJsonObject
                                // Missing or JSON-null fields fall back to 0 or an empty string
                                // instead of throwing.
                                val id = obj.get("id")?.let { if (it.isJsonNull) 0 else it.asInt } ?: 0
                                val name = obj.get("name")?.let { if (it.isJsonNull) "" else it.asString } ?: ""
                                val sort = mutableListOf<String>()
                                // Empty strings are dropped from sort, region and year, so a null
                                // entry never turns into a tag.
                                obj.get("sort")?.let { s -> if (s.isJsonArray) s.asJsonArray.forEach { entry -> val v = entry?.let { if (it.isJsonNull) "" else it.asString } ?: ""; if (v.isNotEmpty()) sort.add(v) } }
                                val children = mutableListOf<ServerFilterChild>()
                                // Children are kept even when their name is empty; asJsonObject
                                // throws on a non-object element, and the catch below then
                                // discards the whole array, not just that element.
                                obj.get("children")?.let { c -> if (c.isJsonArray) c.asJsonArray.forEach { childEl -> val childObj = childEl.asJsonObject; val cid = childObj.get("id")?.let { if (it.isJsonNull) 0 else it.asInt } ?: 0; val cname = childObj.get("name")?.let { if (it.isJsonNull) "" else it.asString } ?: ""; children.add(ServerFilterChild(id, cid, cname)) } }
                                val region = mutableListOf<String>()
                                obj.get("region")?.let { r -> if (r.isJsonArray) r.asJsonArray.forEach { entry -> val v = entry?.let { if (it.isJsonNull) "" else it.asString } ?: ""; if (v.isNotEmpty()) region.add(v) } }
                                val year = mutableListOf<String>()
                                obj.get("year")?.let { y -> if (y.isJsonArray) y.asJsonArray.forEach { entry -> val v = entry?.let { if (it.isJsonNull) "" else it.asString } ?: ""; if (v.isNotEmpty()) year.add(v) } }
                                ServerFilterItem(id, name, sort, children, region, year)
                            }
                        } else emptyList()
                    } catch (e: Exception) { emptyList() }
                    // An empty parse result counts as failure: a body of [] gives the two default
                    // channels.
                    serverFilterData = if (items.isNotEmpty()) items else getDefaultServerFilterData()
                } else serverFilterData = getDefaultServerFilterData()
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) { serverFilterData = getDefaultServerFilterData() }
            // Tags are built only after the data arrives, and the first search runs after them.
            // The coroutine belongs to viewLifecycleOwner, so it stops with the view (its
            // cancellation is passed on, not taken for a failed request).
            setupFilterTags()
            filterResults()
        }
    }

    /**
     * Clears the grid without making any request.
     */
    private fun loadMockResults() { videoAdapter.replaceItems(emptyList()) }

    private fun loadSearchResults(page: Int, reset: Boolean) {
        // An unknown channel name falls back to the first channel; with no filter data at all, no
        // request is made.
        val item = serverFilterData.firstOrNull { it.name == selectedChannel } ?: serverFilterData.firstOrNull() ?: return
        // The same fallback applies to the type, and null or empty children give the channel id
        // and 0. With the default data, channel 22 and its first child give mainId 22 and subId
        // 23.
        val child = item.children?.firstOrNull { it.name == selectedType } ?: item.children?.firstOrNull()
        val mainId = child?.parentId ?: item.id
        val subId = child?.id ?: 0
        val baseUrl = AppConfigHelper.getTextUrl(requireContext())
        // Sort, region and year are sent as path segments, so they are UTF-8 percent-encoded; an
        // empty selection becomes an empty segment.
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        // An empty sort selection falls back to a fixed sort string.
        val sort = enc(if (selectedSort.isEmpty()) "最新" else selectedSort)
        val region = enc(selectedRegion)
        val year = enc(selectedYear)
        val url = "$baseUrl/vc/api/search/com.qingmanvideo.app//$mainId/$subId/$sort/$region/$year/$page.json"
        // Appends do not cancel the running job; only the stored reference is replaced.
        if (reset) {
            currentSearchJob?.cancel(); currentSearchJob = null
        }
        currentSearchJob = viewLifecycleOwner.lifecycleScope.launch {
            // Set before the request suspends, so the scroll listener stops asking for further
            // pages while this one is in flight.
            isLoading = true
            if (!reset) videoAdapter.addFooter() // 追加加载时显示加载行
            try {
                val result = NetworkUtils.request(url)
                // Removed as soon as any response arrives, before parsing, so both the success and
                // the failure branches start without the loading row.
                videoAdapter.removeFooter() // 页面已返回，移除加载行
                if (result.isSuccess && result.code == 200) {
                    val items = try {
                        val root = JsonParser.parseString(result.body)
                        if (root.isJsonArray) {
                            root.asJsonArray.mapNotNull { el ->
                                val obj = el.asJsonObject
                                val videoId = obj.get("videoId")?.let { if (it.isJsonNull) 0 else it.asInt } ?: 0
                                // Entries without a usable videoId are dropped, so a page can come
                                // back shorter than its raw array.
                                if (videoId == 0) return@mapNotNull null
                                val name = obj.get("videoName")?.let { if (it.isJsonNull) "" else it.asString } ?: ""
                                val newchapter = obj.get("newchapter")?.let { if (it.isJsonNull) "" else it.asString } ?: ""
                                ServerSearchItem(videoId, name, newchapter)
                            }
                        } else emptyList()
                    } catch (e: Exception) { emptyList() }

                    // An empty page ends paging. On a reset it also shows the empty view and
                    // discards old rows; on an append the existing rows stay.
                    if (items.isEmpty()) {
                        hasMoreData = false
                        if (reset) {
                            resultList.clear()
                            videoAdapter.replaceItems(emptyList())
                            binding.resultRecyclerView.visibility = View.GONE
                            binding.emptyView.visibility = View.VISIBLE
                            currentPage = 1
                        }
                        isLoading = false
                        binding.bottomLoadingText.visibility = View.GONE
                        return@launch
                    }

                    // Only the id, the name and newchapter come from the response; the other
                    // constructor arguments are fixed nulls or empty strings.
                    val newItems = items.map { MangaItem(it.videoId, it.videoName, null, "", null, null, null, "", null, it.newchapter, null) }
                    // A reset replaces the list and restarts at page 1, so the next append asks
                    // for page 2; hasMoreData keeps the true value set by filterResults.
                    if (reset) {
                        resultList.clear()
                        resultList.addAll(newItems)
                        videoAdapter.replaceItems(resultList)
                        binding.resultRecyclerView.visibility = View.VISIBLE
                        binding.emptyView.visibility = View.GONE
                        currentPage = 1
                    } else {
                        resultList.addAll(newItems)
                        videoAdapter.addItems(newItems)
                        currentPage += 1
                        // For example, a page of 7 items sets hasMoreData to false and stops
                        // further requests, while a page of 10 keeps paging open.
                        hasMoreData = newItems.size >= PAGE_SIZE
                    }
                    isLoading = false
                    binding.bottomLoadingText.visibility = View.GONE
                } else {
                    // On an unsuccessful or non-200 result the loading state is cleared but page
                    // and items are kept, so a later scroll asks for the same page again.
                    isLoading = false
                    binding.bottomLoadingText.visibility = View.GONE
                    // 失败时移除占位行，避免一直显示加载提示
                    videoAdapter.removeFooter()
                }
            } catch (e: CancellationException) {
                throw e // the view is gone or a newer search replaced this one
            } catch (e: Exception) {
                // Network and other runtime errors get the same cleanup as an unsuccessful
                // response, and currentPage is left unchanged.
                isLoading = false
                binding.bottomLoadingText.visibility = View.GONE
                // 异常时移除占位行
                videoAdapter.removeFooter()
            }
        }
    }

    /**
     * Runs once, after loadFilterData has set serverFilterData, and builds nothing if that list is
     * empty.
     */
    private fun setupFilterTags() {
        // 以服务端返回的频道标签为数据源
        if (serverFilterData.isEmpty()) return

        val channelTags: List<String> = serverFilterData.map { it.name }
        // Order matters here: updateSecondaryTags resets sort, type, region and year to the new
        // channel's first entries before filterResults builds the request from them.
        channelAdapter = TagAdapter(channelTags) { tag, position ->
            // 更新当前选中频道并刷新二级标签
            selectedChannel = tag
            updateHeaderTitle(tag)
            updateStickyChannelTitle(tag)
            updateSecondaryTags(tag)
            // 标签变更：立即执行筛选并刷新分页状态
            filterResults()
            // Sync sticky bar 選中状态
            stickyChannelAdapter?.select(position)
        }
        binding.channelRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = channelAdapter
        }

        // Sticky channel bar 的列表：其选择同步主频道列表
        stickyChannelAdapter = TagAdapter(channelTags) { tag, position ->
            // 选择后更新一级频道并刷新二级标签与过滤结果
            selectedChannel = tag
            // Same steps as the main row; each row's callback selects the position in the other
            // row so that both highlight the same channel.
            updateHeaderTitle(tag)
            updateStickyChannelTitle(tag)
            updateSecondaryTags(tag)
            filterResults()
            // Sync main channel adapter 的选中状态
            channelAdapter.select(position)
        }
        // Its layout manager was already set in setupUI.
        binding.fixedChannelRecyclerView.adapter = stickyChannelAdapter

        // 默认频道与二级标签
        selectedChannel = channelTags.firstOrNull() ?: ""
        // Defaults to the first channel. updateSecondaryTags does not start a search itself;
        // loadFilterData calls filterResults right after this method returns.
        updateHeaderTitle(selectedChannel)
        updateStickyChannelTitle(selectedChannel)
        updateSecondaryTags(selectedChannel)

        // 保证适配器已选中首项
        channelAdapter.select(0)
        // Both rows start with position 0 highlighted to match selectedChannel.
        stickyChannelAdapter?.select(0)
    }

    /**
     * Creates videoAdapter, which filterResults and the scroll listener depend on; a grid item
     * click opens the detail screen for that item.
     */
    private fun setupResultList() {
        videoAdapter = VideoAdapter(emptyList(), gridMode = true) { manga ->
            VideoPlayerDetailActivity.start(requireContext(), manga)
        }
        // Grid spanCount=3
        val lm = GridLayoutManager(requireContext(), 3)
        // 加载占位行占满 3 列
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The loading footer spans all three columns so it sits on its own row.
                return if (videoAdapter.isFooterPosition(position)) 3 else 1
            }
        }
        binding.resultRecyclerView.apply {
            layoutManager = lm
            adapter = videoAdapter
            // 添加均匀间距装饰器，保证每行三个视频且间距一致
            val spacing = (8 * resources.displayMetrics.density).toInt()
            addItemDecoration(ItemSpacingDecoration(3, spacing, includeEdge = false))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only downward scrolls can trigger a page load.
                    if (dy <= 0) return
                    val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
                    val totalItemCount = manager.itemCount
                    // Loading starts within the last four positions: with 30 items, any last
                    // visible position from 26 upward qualifies.
                    val lastVisible = manager.findLastVisibleItemPosition()
                    // 在滚动到倒数第四个时触发追加加载
                    if (!isLoading && hasMoreData && lastVisible >= totalItemCount - 4) {
                        // Each qualifying scroll event restarts the 200 ms wait, so a burst of
                        // events sends a single request.
                        loadMoreDebounceJob?.cancel()
                        loadMoreDebounceJob = viewLifecycleOwner.lifecycleScope.launch {
                            delay(200)
                            // Checked again after the delay, because a search may have started, or
                            // paging may have ended, in the meantime.
                            if (!isLoading && hasMoreData) {
                                // 在追加请求前显示加载占位项（作为 footer），避免空白
                                videoAdapter.addFooter()
                                // currentPage only advances when the appended page succeeds, so a
                                // failed page is requested again.
                                loadSearchResults(currentPage + 1, false)
                            }
                        }
                    }
                }
            })
        }
        binding.emptyView.visibility = View.GONE
    }

    /**
     * Wires the static parts of the screen; it runs before the filter data exists, so the sticky
     * row only gets its layout manager here.
     */
    private fun setupUI() {
        // 顶部返回按钮
        binding.backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        // AppBarLayout 偏移监听，用于控制吸顶频道栏的显示（当完全收起时）
        binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            // 当 verticalOffset 已为 0 表示完全展开，否则处于部分折叠状态
            // 若 appBarLayout 的可滚动范围非 0 且 verticalOffset == -totalScrollRange，则为完全收起
            val isCollapsed = (appBarLayout.totalScrollRange != 0) && (verticalOffset + appBarLayout.totalScrollRange == 0)
            // With a totalScrollRange of 300, only a verticalOffset of -300 shows the sticky bar;
            // the range check stops a bar with nothing to scroll from counting as collapsed at
            // offset 0.
            binding.stickyTagBar.visibility = if (isCollapsed) View.VISIBLE else View.GONE
            if (isCollapsed) {
                // 当吸頂可见时，重置弹层与箭头状态
                binding.overlayView.visibility = View.GONE
                binding.ivStickyArrow.rotation = 0f
                updateStickyChannelTitle(selectedChannel)
            }
        })

        // 结果区域初始化
        setupResultList()

        // 这里仅设置 fixed bar 的 RecyclerView
        binding.fixedChannelRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // adapter 在 setupFilterTags() 中赋值
    }

    private fun updateHeaderTitle(channel: String) {
        // An empty channel shows the prefix alone.
        val title = if (channel.isNotEmpty()) "分类-${channel}" else "分类"
        binding.titleText.text = title
    }

    /**
     * Rebuilds all four secondary rows for a channel with new adapters each time, so earlier
     * choices inside them are not kept.
     */
    private fun updateSecondaryTags(channel: String) {
        val item = serverFilterData.firstOrNull { it.name == channel } ?: serverFilterData.firstOrNull() ?: return
        // 转换数据结构为 adapter 可用的 List<String>
        val sortList = item.sort
        val typeList = item.children?.map { it.name } ?: emptyList()
        val regionList = item.region
        val yearList = item.year

        // 默认选中项（若存在则选第一个，否则清空）
        selectedSort = sortList.firstOrNull() ?: ""
        selectedType = typeList.firstOrNull() ?: ""
        selectedRegion = regionList.firstOrNull() ?: ""
        selectedYear = yearList.firstOrNull() ?: ""

        // 排序
        sortAdapter = TagAdapter(sortList) { tag, _ ->
            selectedSort = tag
            filterResults()
        }
        binding.sortRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = sortAdapter
        }

        // 类型
        typeAdapter = TagAdapter(typeList) { tag, _ ->
            selectedType = tag
            filterResults()
        }
        binding.typeRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = typeAdapter
        }

        // 地区
        regionAdapter = TagAdapter(regionList) { tag, _ ->
            selectedRegion = tag
            filterResults()
        }
        binding.regionRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = regionAdapter
        }

        // 年份
        yearAdapter = TagAdapter(yearList) { tag, _ ->
            selectedYear = tag
            filterResults()
        }
        binding.yearRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = yearAdapter
        }
        // 注意：这里不自动触发筛选，调用方会在必要时调用 filterResults()（例如频道切换时）
    }

    private fun updateStickyChannelTitle(channel: String) {
        // 显示当前一级频道名，频道为空时显示“频道标签”
        val display = if (channel.isNotEmpty()) channel else "频道标签"
        // This text shows while the sticky bar is visible; it is refreshed on each channel change
        // and each time the bar collapses fully.
        binding.tvStickyChannel.text = display
        // 确保箭头图标为黑色
        binding.ivStickyArrow.setColorFilter(Color.BLACK)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is released in onDestroyView, since the fragment instance can outlive its
        // view.
        _binding = ActivityFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Cancels both jobs and clears their references before releasing the binding, so a recreated
     * view starts with no stale requests.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 清理所有协程和监听器，避免内存泄漏
        loadMoreDebounceJob?.cancel()
        loadMoreDebounceJob = null
        currentSearchJob?.cancel()
        currentSearchJob = null
        _binding = null
    }

    /**
     * setupUI must run before loadFilterData, whose coroutine ends in filterResults and needs
     * videoAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        loadFilterData()
        // 吸顶标签点击展开筛选（显示遮罩）
        binding.stickyTagBar.setOnClickListener {
            // 停止结果列表的滚动
            binding.resultRecyclerView.stopScroll()
            // 请求 RecyclerView 停止嵌套滚动
            try {
                // Any throwable from this call is ignored, so the app bar still expands.
                ViewCompat.stopNestedScroll(binding.resultRecyclerView, ViewCompat.TYPE_NON_TOUCH)
            } catch (e: Throwable) {}
            // Once the bar is no longer fully collapsed, the offset listener hides the sticky bar
            // and the full filter rows show again.
            binding.appBar.setExpanded(true, true)
            binding.overlayView.visibility = View.VISIBLE
            // 箭头上升
            binding.ivStickyArrow.animate().rotation(180f).setDuration(200).start()
        }

        // 点击背景收起展开的筛選
        binding.overlayView.setOnClickListener {
            // Collapsing again lets the offset listener show the sticky bar and reset the arrow
            // once the full range is scrolled.
            binding.appBar.setExpanded(false, true)
            binding.overlayView.visibility = View.GONE
            // 箭头下降
            binding.ivStickyArrow.animate().rotation(0f).setDuration(200).start()
            // Re-enable nested scrolling to restore normal scrolling behavior
            binding.resultRecyclerView.isNestedScrollingEnabled = true
        }
    }

    // 简单的均匀间距装饰器，适用于 GridLayoutManager
    inner class ItemSpacingDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // The column comes from the adapter position modulo the span count, treating every
            // item as one column wide.
            val column = position % spanCount
            // With edges included and 3 columns of 24 px spacing, the left offsets are 24, 16 and
            // 8 and the right offsets 8, 16 and 24.
            if (includeEdge) {
                // spacing should be distributed between start and end
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                // For 3 columns and 24 px spacing, the left offsets are 0, 8 and 16 and the right
                // offsets 16, 8 and 0, so each cell gives up 16 px and the gaps between cells are
                // 24 px.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // Only rows after the first get a top gap, which keeps the grid flush with its
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing
                }
            }
        }
    }
}
