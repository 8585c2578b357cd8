/*
 * Shows the user's saved shelf entries in a list, with tabs that narrow it by manga category.
 * Items from BookshelfManager land in allBookshelfItems. applyFilterForSelectedTab copies the
 * current tab's subset into filteredItems, hands it to the adapter and switches between the list
 * and the empty layout. Loads run from setupUI, from every onResume, and once more after a server
 * fetch when a uid exists. setupUI must run before any load, because it assigns the lateinit
 * managers and the adapter those loads use.
 */
package com.belmenia.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.belmenia.app.R
import com.belmenia.app.data.manager.BookshelfManager
import com.belmenia.app.data.manager.HistoryManager
import com.belmenia.app.data.model.BookshelfItem
import com.belmenia.app.data.model.Manga
import com.belmenia.app.databinding.FragmentBookshelfBinding
import com.belmenia.app.ui.activity.HistoryActivity
import com.belmenia.app.ui.activity.SearchActivity
import adapter.BookshelfAdapter
import app.api.JsonConfig
import app.settings.AppConfigHelper
import app.settings.UserPrefs
import startup.ChapterCacheManager
import kotlinx.coroutines.launch

class BookshelfFragment : Fragment() {

    private var _binding: FragmentBookshelfBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so async code checks _binding
     * instead.
     */
    private val binding get() = _binding!!
    private lateinit var bookshelfAdapter: BookshelfAdapter
    private lateinit var bookshelfManager: BookshelfManager
    private lateinit var historyManager: HistoryManager
    /**
     * The full shelf as last loaded; it is cleared and refilled in place rather than reassigned.
     */
    private var allBookshelfItems = mutableListOf<BookshelfItem>()
    /**
     * The subset currently shown; the adapter and updateEmptyState both read from this list.
     */
    private var filteredItems = mutableListOf<BookshelfItem>()
    private val bookshelfTabs = mutableListOf<String>()
    private var selectedTabIndex = 0
    /**
     * Maps numeric manga id to its category string, with an empty string when the manga is not
     * found. It is never cleared, so lookups last for the life of the fragment instance.
     */
    private val mangaCategoryCache = mutableMapOf<Int, String>()

    private lateinit var chapterCacheManager: ChapterCacheManager
    private lateinit var chapterApiService: JsonConfig

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBookshelfBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume so the list picks up changes made on other screens. On first
        // display this runs right after the load in setupUI, so the list loads twice.
        loadBookshelfData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()

        // 如果已登录，从服务器拉取书架
        val uid = UserPrefs.getInstance(requireContext()).getUid()
        // Without a uid only the locally stored shelf is shown.
        if (uid != null) {
            lifecycleScope.launch {
                try {
                    // Failures are ignored. The merged list is shown when the fetch returns,
                    // unless the view is gone by then.
                    bookshelfManager.fetchBookshelfItemsFromServer(uid)
                    // Reloads from the manager after the fetch so the server items show.
                    if (_binding != null) loadBookshelfData()
                } catch (e: Exception) {
                }
            }
        }

        // 返回按钮
        binding.backButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /* ----------------- UI / Data ----------------- */

    private fun setupUI() {
        // Must come first: the lateinit fields set here are used by setupTabs and
        // loadBookshelfData below.
        bookshelfManager = BookshelfManager.getInstance(requireContext())
        historyManager = HistoryManager.getInstance(requireContext())

        chapterApiService = JsonConfig()
        chapterCacheManager = ChapterCacheManager.getInstance(requireContext())

        binding.bookshelfRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        bookshelfAdapter = BookshelfAdapter(requireContext())
        binding.bookshelfRecyclerView.adapter = bookshelfAdapter
        setupAdapterListeners()
        setupSearchFunction()
        setupMenuIcon()

        // Builds the tabs before the first load so selectedTabIndex is already 0 when the filter
        // runs.
        setupTabs()
        loadBookshelfData()
    }

    private fun setupAdapterListeners() {
        // 点击无需在外部处理
        bookshelfAdapter.setOnItemClickListener { }
    }

    private fun setupSearchFunction() {
        binding.searchView.setOnClickListener {
            startActivity(Intent(requireContext(), SearchActivity::class.java))
        }
    }

    private fun setupMenuIcon() {
        binding.menuIconLayout.setOnClickListener {
            startActivity(Intent(requireContext(), HistoryActivity::class.java))
        }
    }

    /**
     * 从 AppConfigHelper 读取分类并生成 TabLayout（返回 null 或空时只保留“全部”）
     */
    private fun setupTabs() {
        try {
            val categories = AppConfigHelper.getCategoryNames(requireContext())

            bookshelfTabs.clear()
            if (categories.isNullOrEmpty()) {
                bookshelfTabs.add("全部")
            } else {
                bookshelfTabs.addAll(categories)
                // The first config entry is overwritten rather than kept, so it becomes the
                // all-items tab; for example ["x", "A", "B"] becomes ["全部", "A", "B"].
                if (bookshelfTabs.isNotEmpty()) bookshelfTabs[0] = "全部"
            }

            binding.bookshelfTabLayout.removeAllTabs()
            // The first tab is selected, in a new view too, so the filter follows it.
            selectedTabIndex = 0
            for ((i, title) in bookshelfTabs.withIndex()) {
                val tab = binding.bookshelfTabLayout.newTab()
                tab.text = title
                // Selects only the first tab. The listener is attached afterwards, so this
                // selection does not call applyFilterForSelectedTab.
                binding.bookshelfTabLayout.addTab(tab, i == 0)
            }

            binding.bookshelfTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    selectedTabIndex = tab.position
                    applyFilterForSelectedTab()
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {
                    // Tapping the active tab again scrolls the list back to the top instead of
                    // filtering again.
                    binding.bookshelfRecyclerView.scrollToPosition(0)
                }
            })
        } catch (e: Exception) {

        }
    }

    private fun applyFilterForSelectedTab() {
        filteredItems.clear()
        // Index 0, or any tab titled "全部", shows every item unfiltered.
        if (selectedTabIndex == 0 || bookshelfTabs.getOrNull(selectedTabIndex) == "全部") {
            filteredItems.addAll(allBookshelfItems)
        } else {
            val selectedCategory = bookshelfTabs.getOrNull(selectedTabIndex) ?: ""
            if (!selectedCategory.isBlank()) {
                // Matches by substring, ignoring case. A manga whose category is "Action,Comedy"
                // shows under a tab "comedy". An item whose mangaId is not numeric never appears
                // under a category tab.
                val byCategory = allBookshelfItems.filter { item ->
                    val category = item.mangaId.toIntOrNull()?.let { id ->
                        mangaCategoryCache.getOrPut(id) {
                            // The manga is looked up only on a cache miss; a missing manga or
                            // category is stored as an empty string, so that id is not looked up
                            // again.
                            Manga.getManga(requireContext(), id)?.fenlei.orEmpty()
                        }
                    }
                    category?.contains(selectedCategory, ignoreCase = true) == true
                }
                filteredItems.addAll(byCategory)
            }
        }
        // Passes the shared filteredItems list itself, which is cleared and refilled on the next
        // filter.
        bookshelfAdapter.replaceItems(filteredItems)
        updateEmptyState()
    }

    private fun loadBookshelfData() {
        lifecycleScope.launch {
            try {
                // Replaces the whole local list and then reapplies the current tab, so the chosen
                // tab survives reloads.
                val items = bookshelfManager.getAllBookshelfItems()
                allBookshelfItems.clear()
                allBookshelfItems.addAll(items)
                applyFilterForSelectedTab()
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "加载失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun filterBookshelfItems(query: String) {
        filteredItems.clear()
        if (query.isEmpty()) {
            filteredItems.addAll(allBookshelfItems)
        } else {
            filteredItems.addAll(allBookshelfItems.filter { it.mangaTitle.contains(query, ignoreCase = true) })
        }
        bookshelfAdapter.replaceItems(filteredItems)
        updateEmptyState()
    }

    private fun removeFromBookshelf(item: BookshelfItem) {
        lifecycleScope.launch {
            try {
                if (bookshelfManager.removeFromBookshelf(item.mangaId)) {
                    allBookshelfItems.removeAll { it.mangaId == item.mangaId }
                    filteredItems.removeAll { it.mangaId == item.mangaId }
                    bookshelfAdapter.removeByMangaId(item.mangaId)
                    updateEmptyState()
                    Toast.makeText(requireContext(), "已从书架移除", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), "移除失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "移除失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reflects filteredItems, so a category tab with no matches shows the empty layout even when
     * the shelf has items.
     */
    private fun updateEmptyState() {
        if (filteredItems.isEmpty()) {
            binding.emptyLayout.visibility = View.VISIBLE
            binding.bookshelfRecyclerView.visibility = View.GONE
        } else {
            binding.emptyLayout.visibility = View.GONE
            binding.bookshelfRecyclerView.visibility = View.VISIBLE
        }
    }

}
