/*
 * Shows one category's modules in a vertical scroll view, and loads the module list from the
 * network only when the fragment is visible and has no data for its category yet. Every trigger
 * (onResume, setFragmentVisible, onHiddenChanged, loadDataIfNeeded) goes through checkAndLoadData,
 * which checks the visibility, loaded and loading flags. A fetch stores its result in companion
 * maps that all instances share, then rebuilds the container. The first five module views are
 * added at once and the rest are added in timed batches. Each added view is walked to adjust touch
 * interception and nested scrolling, and swipe-to-refresh drops the cached entry and fetches
 * again.
 */
package com.belmenia.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.settings.AppConfigHelper
import com.belmenia.app.R
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData
import com.belmenia.app.databinding.FragmentCategoryBinding
import com.belmenia.app.ui.module.BaseModuleView
import com.belmenia.app.ui.module.ModuleManager
import com.belmenia.app.ui.module.RecentReadingModuleView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CategoryFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentCategoryBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in onCreateView, so onResume and onDestroyView can walk its children.
     */
    internal lateinit var moduleContainer: LinearLayout
    internal lateinit var moduleManager: ModuleManager
    private lateinit var fabBackToTop: ImageView
    private var nestedScrollView: NestedScrollView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var categoryName: String = ""
    private var categoryIndex: Int = 0

    /**
     * Per-instance mirror of loadedCategories for this category; together with isLoading it stops
     * duplicate fetches.
     */
    private var isDataLoaded = false
    private var isFragmentVisible = false
    private var loadingJob: kotlinx.coroutines.Job? = null
    private var remainingModulesJob: kotlinx.coroutines.Job? = null
    private var isLoading = false

    /**
     * Created in setupScrollListener, which runs before any module view is configured, so every
     * RecyclerView added later can share it.
     */
    private var sharedRecyclerViewPool: androidx.recyclerview.widget.RecyclerView.RecycledViewPool? = null

    companion object {
        private const val TAG = "CategoryFragment"
        private const val ARG_CATEGORY_NAME = "category_name"
        private const val ARG_CATEGORY_INDEX = "category_index"

        /**
         * Keyed by category name and kept for the process, outliving fragment instances; an empty
         * list means the category loaded with no modules.
         */
        private val dataCache = mutableMapOf<String, List<ModuleData>>()

        /**
         * Updated together with dataCache; loadModuleData reuses a cached list only when both hold
         * the category.
         */
        private val loadedCategories = mutableSetOf<String>()

        fun clearCache() {
            dataCache.clear()
            loadedCategories.clear()
        }

        fun createInstance(categoryName: String, categoryIndex: Int): CategoryFragment {
            return CategoryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CATEGORY_NAME, categoryName)
                    putInt(ARG_CATEGORY_INDEX, categoryIndex)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryName = it.getString(ARG_CATEGORY_NAME, "")
            categoryIndex = it.getInt(ARG_CATEGORY_INDEX, 0)
        }

        // Only index 0 starts visible; other categories wait for setFragmentVisible or
        // onHiddenChanged before fetching.
        isFragmentVisible = (categoryIndex == 0)

        // If any instance has already loaded this category, no fetch happens and onViewCreated
        // rebuilds from dataCache.
        isDataLoaded = loadedCategories.contains(categoryName)

        isLoading = false

        moduleManager = ModuleManager.getInstance(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCategoryBinding.inflate(inflater, container, false)
        moduleContainer = binding.moduleContainer

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nestedScrollView = binding.nestedScrollView
        fabBackToTop = binding.fabBackToTop
        swipeRefreshLayout = binding.swipeRefreshLayout

        setupSwipeRefresh()

        setupScrollListener()

        fabBackToTop.setOnClickListener {
            scrollToTop()
        }

        // Restores content from the shared cache when the view is recreated after the data was
        // already loaded.
        if (isDataLoaded) {
            if (dataCache.containsKey(categoryName)) {
                val cachedData = dataCache[categoryName]
                // An empty cached list shows the empty-state text again when the view is recreated.
                if (cachedData != null && cachedData.isNotEmpty()) {
                    buildModuleViews(cachedData)
                } else if (cachedData != null) {
                    showEmptyState()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs before checkAndLoadData; on the first resume the container is still empty, so
        // nothing is found.
        reregisterRecentReadingReceiver()

        checkAndLoadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // lifecycleScope follows the fragment, not its view, so these jobs are cancelled here to
        // stop them touching views after _binding is cleared.
        loadingJob?.cancel()
        remainingModulesJob?.cancel()
        loadingJob = null
        remainingModulesJob = null
        isLoading = false

        unregisterRecentReadingReceiver()

        _binding = null
    }

    /**
     * Returns early when nothing changes. It loads only when resumed; otherwise onResume performs
     * the check later.
     */
    fun setFragmentVisible(isFragmentVisible: Boolean) {
        if (this.isFragmentVisible == isFragmentVisible) {
            return
        }

        this.isFragmentVisible = isFragmentVisible

        if (isFragmentVisible && isResumed && !isDataLoaded && !isLoading) {
            checkAndLoadData()
        }
    }

    private fun checkAndLoadData() {
        // Loads only when the fragment is visible, has no data yet and no fetch is running.
        if (isFragmentVisible && !isDataLoaded && !isLoading) {
            loadModuleData()
        }
    }

    private fun loadModuleData() {
        if (categoryName.isEmpty()) {
            return
        }

        val cachedData = dataCache[categoryName]
        // Cache hit: builds views synchronously and marks the data loaded without a network call.
        if (cachedData != null && categoryName in loadedCategories) {
            buildModuleViews(cachedData)
            isDataLoaded = true

            swipeRefreshLayout?.isRefreshing = false
            return
        }

        // Replaces any earlier fetch. Its finally block sees isActive false and leaves the flags
        // to this new load.
        loadingJob?.cancel()
        isLoading = true

        loadingJob = lifecycleScope.launch {
            try {
                // Endpoint is the configured text base URL followed by a fixed path and the
                // category name.
                val jsonUrl = "${AppConfigHelper.getTextUrl(requireContext())}/vc/api/com.qingmanvideo.app/${categoryName}.json"

                val modules = moduleManager.loadModulesFromNetwork(jsonUrl)

                // An empty result is cached too, so the category is not fetched again until a
                // refresh.
                if (modules.isNotEmpty()) {
                    dataCache[categoryName] = modules
                    loadedCategories.add(categoryName)

                    buildModuleViews(modules)
                    isDataLoaded = true
                } else {
                    dataCache[categoryName] = emptyList()
                    loadedCategories.add(categoryName)

                    showEmptyState()
                    isDataLoaded = true
                }

            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of being shown as a load
                // error.
                throw e
            } catch (e: Exception) {
                // Nothing is cached and isDataLoaded stays false, so the next resume or visibility
                // change retries.
                showErrorState(e.message)

            } finally {
                // This runs on success and failure, so the loading guard and the refresh spinner
                // are reset; a cancelled load leaves them to the load or the view that replaced it.
                if (isActive) {
                    isLoading = false
                    swipeRefreshLayout?.isRefreshing = false
                }
            }
        }
    }

    private fun buildModuleViews(modules: List<ModuleData>) {
        // Stops batches from an earlier build before the container is cleared, so old views are
        // not appended to the new content.
        remainingModulesJob?.cancel()

        moduleContainer.removeAllViews()

        // One listener instance is handed to every module view built for this list.
        val itemClickListener = object : BaseModuleView.OnItemClickListener {
            override fun onItemClick(position: Int, item: MangaItem) {
                Toast.makeText(requireContext(), "点击了: ${item.manhuaming}", Toast.LENGTH_SHORT).show()
            }

            override fun onMoreClick(module: ModuleData) {
                Toast.makeText(requireContext(), "查看更多: ${module.title}", Toast.LENGTH_SHORT).show()
            }
        }

        buildModuleViewsBatched(modules, itemClickListener)
    }

    private fun buildModuleViewsBatched(
        modules: List<ModuleData>,
        itemClickListener: BaseModuleView.OnItemClickListener
    ) {
        // With no modules the container stays empty; callers show the empty state themselves.
        if (modules.isEmpty()) return

        // The first five modules are shown at once, the rest follow in delayed batches
        val initialModules = modules.take(5)

        lifecycleScope.launch {
            val initialViews = moduleManager.buildModuleViews(initialModules, moduleContainer, itemClickListener)

            initialViews.forEach { view ->
                configureNestedScrollingForModule(view)
                moduleContainer.addView(view)
            }

            // Example: 12 modules give 5 views now and 7 remaining, which are added as batches of
            // 2, 2, 2 and 1.
            if (modules.size > 5) {
                val remainingModules = modules.drop(5)

                loadRemainingModulesDelayed(remainingModules, itemClickListener)
            }
        }
    }

    private fun loadRemainingModulesDelayed(
        modules: List<ModuleData>,
        itemClickListener: BaseModuleView.OnItemClickListener
    ) {
        remainingModulesJob?.cancel()
        // Stored so that a rebuild or onDestroyView can cancel the pending batches. The first
        // batch waits 50 ms and each later batch 20 ms, which yields to the main thread between
        // them.
        remainingModulesJob = lifecycleScope.launch {
            delay(50)

            val batchSize = 2
            val batches = modules.chunked(batchSize)


            batches.forEachIndexed { index, batch ->
                if (index > 0) {
                    delay(20)
                }

                val batchViews = moduleManager.buildModuleViews(batch, moduleContainer, itemClickListener)

                batchViews.forEach { view ->
                    configureNestedScrollingForModule(view)
                    moduleContainer.addView(view)
                }
            }

        }
    }

    /**
     * Internal entry point to the recursive walk, for code outside this class that adds module
     * views.
     */
    internal fun configureNestedScrollingForModule(view: View) {
        configureScrollableViews(view)
    }

    private fun configureScrollableViews(view: View) {
        // ViewPager2 and RecyclerView are configured and their children are not visited; any other
        // ViewGroup is searched recursively.
        when (view) {
            is androidx.viewpager2.widget.ViewPager2 -> {
                // On touch down the parent is told not to intercept, so horizontal swipes stay
                // with the pager instead of the vertical scroll. It is released on up or cancel,
                // and returning false lets the pager handle the event normally.
                view.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.parent?.requestDisallowInterceptTouchEvent(true)
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            v.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    false
                }
            }
            is androidx.recyclerview.widget.RecyclerView -> {
                sharedRecyclerViewPool?.let { pool ->
                    view.setRecycledViewPool(pool)
                }

                view.layoutManager?.setItemPrefetchEnabled(true)

                // Horizontal lists prefetch 4 items and get the same touch-interception handling
                // as ViewPager2.
                if (view.layoutManager is androidx.recyclerview.widget.LinearLayoutManager &&
                    (view.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).orientation ==
                    androidx.recyclerview.widget.RecyclerView.HORIZONTAL) {
                    (view.layoutManager as androidx.recyclerview.widget.LinearLayoutManager)
                        .initialPrefetchItemCount = 4

                    view.setOnTouchListener { v, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                v.parent?.requestDisallowInterceptTouchEvent(true)
                            }
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                v.parent?.requestDisallowInterceptTouchEvent(false)
                            }
                        }
                        false
                    }
                } else {
                    // Vertical and other layouts stop nested scrolling, so the outer
                    // NestedScrollView does all vertical scrolling; linear ones prefetch 2 items.
                    view.setNestedScrollingEnabled(false)
                    view.overScrollMode = View.OVER_SCROLL_NEVER

                    (view.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)
                        ?.setInitialPrefetchItemCount(2)
                }
            }
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    configureScrollableViews(view.getChildAt(i))
                }
            }
        }
    }

    private fun setupScrollListener() {
        nestedScrollView?.apply {
            isNestedScrollingEnabled = true
            isSmoothScrollingEnabled = true
            overScrollMode = android.view.View.OVER_SCROLL_IF_CONTENT_SCROLLS
        }

        // Caps how many recycled views of view types 0, 1 and 2 the shared pool keeps.
        sharedRecyclerViewPool = androidx.recyclerview.widget.RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(0, 20)
            setMaxRecycledViews(1, 15)
            setMaxRecycledViews(2, 10)
        }

        // The back-to-top button starts fully transparent and scaled to zero.
        fabBackToTop.alpha = 0f
        fabBackToTop.scaleX = 0f
        fabBackToTop.scaleY = 0f
    }

    fun scrollToTop() {
        nestedScrollView?.smoothScrollTo(0, 0)
    }

    private fun setupSwipeRefresh() {
        swipeRefreshLayout?.apply {
            setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
            )

            setOnRefreshListener {
                refreshData()
            }
        }
    }

    private fun refreshData() {
        // Removing the entry from both collections forces loadModuleData to go to the network
        // instead of the cache.
        dataCache.remove(categoryName)
        loadedCategories.remove(categoryName)
        isDataLoaded = false

        // Skips the isLoading check; loadModuleData cancels any running fetch itself.
        loadModuleData()
    }

    private fun reregisterRecentReadingReceiver() {
        // Handles only the first child tagged as a recent-reading module. It re-registers that
        // module and refreshes it when the view is stored under the tag id, and otherwise falls
        // back to a refresh broadcast. Exceptions are ignored.
        try {
            for (i in 0 until moduleContainer.childCount) {
                val child = moduleContainer.getChildAt(i)
                if (child.tag == "RecentReadingModuleView") {
                    val recentReadingView = child.getTag(R.id.recent_reading_module_view) as? RecentReadingModuleView
                    if (recentReadingView != null) {
                        recentReadingView.reregisterReceiver()

                        recentReadingView.refreshRecentReadingData()
                    } else {
                        requireContext().sendBroadcast(android.content.Intent(RecentReadingModuleView.ACTION_REFRESH))
                    }
                    return
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun unregisterRecentReadingReceiver() {
        try {
            // Sends the unregister broadcast only when a tagged recent-reading child is present.
            // It runs before _binding is cleared and ignores exceptions.
            var hasRecentReadingModule = false

            for (i in 0 until moduleContainer.childCount) {
                val child = moduleContainer.getChildAt(i)
                if (child.tag == "RecentReadingModuleView") {
                    hasRecentReadingModule = true
                    break
                }
            }

            if (hasRecentReadingModule) {
                val intent = android.content.Intent(RecentReadingModuleView.ACTION_UNREGISTER)
                requireContext().sendBroadcast(intent)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Public trigger for hosts; it does nothing while the fragment is not visible.
     */
    fun loadDataIfNeeded() {
        if (isFragmentVisible) {
            checkAndLoadData()
        }
    }

    private fun showEmptyState() {
        // Replaces all content with a single message view; setPadding takes pixels.
        moduleContainer.removeAllViews()
        val textView = android.widget.TextView(requireContext()).apply {
            text = "暂无内容"
            textSize = 16f
            gravity = android.view.Gravity.CENTER
            setPadding(32, 64, 32, 64)
        }
        moduleContainer.addView(textView)
    }

    private fun showErrorState(errorMessage: String?) {
        moduleContainer.removeAllViews()
        val textView = android.widget.TextView(requireContext()).apply {
            // A null message falls back to a fixed text.
            text = "加载失败: ${errorMessage ?: "未知错误"}"
            textSize = 16f
            gravity = android.view.Gravity.CENTER
            setPadding(32, 64, 32, 64)
            setTextColor(requireContext().getColor(android.R.color.holo_red_dark))
        }
        moduleContainer.addView(textView)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding marks the fragment invisible so that no fetch starts. Showing it again loads when
        // resumed and not yet loaded.
        isFragmentVisible = !hidden

        if (isResumed) {
            checkAndLoadData()
        }
    }
}
