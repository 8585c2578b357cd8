/*
 * Runs a filter screen with a channel tag row and four option rows (sort, type, region, year), all
 * built from category configs or, if none are loaded, a single built-in config. Tapping a tag
 * updates the matching selected field and calls onFilterChanged, which logs every selection and
 * reloads the result grid. setupUI must run before loadFilterConfigs, because the grid's layout
 * manager and the channel list's adapter come from separate steps. When the app bar fully
 * collapses, a sticky bar appears showing the current channel name.
 */
package com.belmenia.app.ui.activity

import adapter.TagAdapter
import adapter.VideoAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.settings.AppConfigHelper
import com.google.android.material.appbar.AppBarLayout
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.model.FilterConfig
import com.belmenia.app.databinding.ActivityFilterBinding

class FilterActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFilterBinding
    private lateinit var channelAdapter: TagAdapter
    private lateinit var sortAdapter: TagAdapter
    private lateinit var typeAdapter: TagAdapter
    private lateinit var regionAdapter: TagAdapter
    private lateinit var yearAdapter: TagAdapter
    private lateinit var videoAdapter: VideoAdapter

    /**
     * Filled once by loadFilterConfigs; applyFilterConfig looks channels up here by name.
     */
    private var filterConfigs: List<FilterConfig> = emptyList()

    // 当前选中的筛选条件
    private var selectedChannel: String = "全部"
    /**
     * These defaults only hold until applyFilterConfig resets them to the first entry of each list
     * of the chosen channel.
     */
    private var selectedSort: String = "最新"
    private var selectedType: String = "全部"
    private var selectedRegion: String = "全部"
    private var selectedYear: String = "全部"

    /**
     * setupUI runs first so the result grid has its two-column layout manager before
     * loadMangaItems attaches an adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupUI()
        loadFilterConfigs()
    }

    private fun setupUI() {
        binding.backButton.setOnClickListener { finish() }
        binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val isCollapsed = appBarLayout.totalScrollRange != 0 && appBarLayout.totalScrollRange + verticalOffset == 0
            binding.stickyTagBar.visibility = if (isCollapsed) View.VISIBLE else View.GONE
            if (isCollapsed) updateStickyChannelLabel()
        })
        // 初始化结果列表
        setupResultGrid()
        // Here channelAdapter does not exist yet, so this call only sets the layout manager;
        // setupChannelList calls it again once the adapter is built.
        setupFixedChannelList()  // 设置固定频道列表
    }

    private fun setupFixedChannelList() {
        binding.fixedChannelRecyclerView.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // 频道适配器在频道配置加载后才创建
        if (::channelAdapter.isInitialized) {
            // The fixed row and the main channel row share this same adapter instance.
            binding.fixedChannelRecyclerView.adapter = channelAdapter
        }
    }

    private fun loadFilterConfigs() {
        // An empty result is replaced by the one-channel fallback below, so filterConfigs is not
        // empty after this.
        val configs = AppConfigHelper.getCategoryList(this)
        filterConfigs = configs.ifEmpty {
            // fallback 默认配置
            listOf(
                FilterConfig(
                    "电视剧",
                    listOf("最新", "最热", "评分", "播放量"),
                    listOf("全部", "偶像", "家庭", "谍战", "爱情", "古装", "悬疑", "都市", "历史", "军旅"),
                    listOf("全部", "内地", "港剧", "台剧", "韩剧", "美剧", "英剧", "日剧", "泰剧"),
                    listOf("全部", "2024", "2023", "2022", "2021", "2020", "2019", "2018")
                )
            )
        }
        setupChannelList()
        loadMangaItems()
    }

    /**
     * Each call builds a new adapter from the same sample list and swaps it into the grid. The
     * layout manager set in setupResultGrid stays in place.
     */
    private fun loadMangaItems() {
        // 示例数据
        val mangaItems = listOf(
            MangaItem(
                manhuaid = 1,
                manhuaming = "十分剧集",
                fenlei = "导演A",
                zuozhe = "",
                fengmiantu = "https://vip.dytt-img.com/upload/vod/20250213-1/61ad6863029d4a238a62fd78ca93210a.jpg",
                updatedtime = "2024-01-01",
                zhuangtai = "更新至24集",
                description = "精彩剧集描述",
                newchapter = "第24集",
                region = "都市"
            ),
            MangaItem(
                manhuaid = 2,
                manhuaming = "天下",
                fenlei = "导演B",
                zuozhe = "",
                fengmiantu = "https://vip.dytt-img.com/upload/vod/20250213-1/7ff00e568200243cb4774aa99f0cbe70.jpg",
                updatedtime = "2024-01-02",
                zhuangtai = "更新至8集",
                description = "精彩剧集描述2",
                newchapter = "第8集",
                region = "爱情"
            )
        )

        videoAdapter = VideoAdapter(
            initialList = mangaItems,
            gridMode = true,
            onItemClick = { video ->
            }
        )
        binding.resultRecyclerView.adapter = videoAdapter
    }

    private fun setupChannelList() {
        // On an empty list channelAdapter is left uninitialised and none of the filter rows are
        // built.
        if (filterConfigs.isEmpty()) return
        val tags = filterConfigs.map { it.channel }
        channelAdapter = TagAdapter(tags) { tag, position ->
            // 用户点击频道：更新当前选中频道，加载该频道的排序、类型等
            selectedChannel = tag
            // This runs before onFilterChanged so the log and the reload see the new channel's
            // reset sort, type, region and year.
            applyFilterConfig(tag)
            onFilterChanged()
            channelAdapter.select(position)
            updateStickyChannelLabel()
        }
        binding.channelRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.channelRecyclerView.adapter = channelAdapter
        
        // 设置固定频道列表
        setupFixedChannelList()
        
        // 默认选中第一个频道
        selectedChannel = tags.firstOrNull() ?: "全部"
        applyFilterConfig(selectedChannel)
        updateStickyChannelLabel()
    }

    private fun applyFilterConfig(channel: String) {
        // A channel name with no matching config falls back to the first config. With no configs
        // at all it returns, leaving the earlier selections and adapters unchanged.
        val config = filterConfigs.firstOrNull { it.channel == channel }
            ?: filterConfigs.firstOrNull()
            ?: return
        // 设置默认选中值
        selectedSort = config.sort.firstOrNull() ?: "最新"
        selectedType = config.type.firstOrNull() ?: "全部"
        selectedRegion = config.region.firstOrNull() ?: "全部"
        selectedYear = config.year.firstOrNull() ?: "全部"
        // 排序
        sortAdapter = TagAdapter(config.sort) { tag, position ->
            selectedSort = tag
            onFilterChanged()
        }
        binding.sortRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.sortRecyclerView.adapter = sortAdapter
        // 类型
        typeAdapter = TagAdapter(config.type) { tag, position ->
            selectedType = tag
            onFilterChanged()
        }
        binding.typeRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.typeRecyclerView.adapter = typeAdapter
        // 地区
        regionAdapter = TagAdapter(config.region) { tag, position ->
            selectedRegion = tag
            onFilterChanged()
        }
        binding.regionRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.regionRecyclerView.adapter = regionAdapter
        // 年份
        yearAdapter = TagAdapter(config.year) { tag, position ->
            selectedYear = tag
            onFilterChanged()
        }
        binding.yearRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.yearRecyclerView.adapter = yearAdapter
    }

    private fun setupResultGrid() {
        // 初始化空的结果列表
        videoAdapter = VideoAdapter(
            initialList = emptyList(),
            gridMode = true,
            onItemClick = { video ->
            }
        )
        // Two columns. loadMangaItems later replaces only the adapter and keeps this layout
        // manager.
        binding.resultRecyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.resultRecyclerView.adapter = videoAdapter
    }

    private fun updateStickyChannelLabel() {
        // Shows the default label whenever the stored channel name is blank.
        binding.tvStickyChannel.text = if (selectedChannel.isNotBlank()) selectedChannel else "全部"
        binding.ivStickyArrow.setColorFilter(Color.BLACK)
    }

    /**
     * Shared callback for all five tag rows; it prints the current selections to standard output
     * before reloading.
     */
    private fun onFilterChanged() {
        // 筛选条件变化，重新加载结果
        println("筛选条件: 频道=$selectedChannel, 排序=$selectedSort, 类型=$selectedType, 地区=$selectedRegion, 年份=$selectedYear")

        // 加载数据
        loadMangaItems()
    }
}
