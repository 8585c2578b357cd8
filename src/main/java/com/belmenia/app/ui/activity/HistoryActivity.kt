/*
 * Shows the user's watch history as a tabbed list that is revealed one page at a time. loadHistory
 * fetches every entry into allHistory. applyFilter narrows that list to filteredHistory for the
 * selected tab and shows the first ten entries. Scrolling calls loadNextPage, which appends
 * further slices of filteredHistory without fetching again. currentPage, hasMore and isLoading are
 * shared by these methods and reset by the refresh actions, and tapping an entry opens the player
 * at its saved chapter.
 */
package com.belmenia.app.ui.activity

import adapter.ReadingHistoryAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.JsonConfig
import app.startup.RankingRepository
import startup.StartupManager
import com.google.android.material.tabs.TabLayout
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.manager.HistoryManager
import com.belmenia.app.data.model.ReadingHistory
import kotlinx.coroutines.launch

class HistoryActivity : AppCompatActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var btnRefresh: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: LinearLayout
    private lateinit var loadingMore: LinearLayout
    private lateinit var tvEmptyTitle: TextView
    private lateinit var tvEmptySubtitle: TextView
    private lateinit var tabLayout: TabLayout

    private lateinit var historyAdapter: ReadingHistoryAdapter
    private lateinit var historyManager: HistoryManager
    private lateinit var chapterApiService: JsonConfig
    private lateinit var startupManager: StartupManager
    private lateinit var configManager: RankingRepository

    /**
     * allHistory holds the last successful fetch; filteredHistory is its subset for the current
     * tab and is the only list that paging slices.
     */
    private var allHistory: List<ReadingHistory> = emptyList()
    private var filteredHistory: List<ReadingHistory> = emptyList()
    /**
     * Counts the pages already shown, so the next slice starts at currentPage * pageSize.
     */
    private var currentPage = 0
    private var tabIndex = 0
    private val pageSize = 10
    /**
     * Stops repeated scroll callbacks from starting overlapping page loads while one is running.
     */
    private var isLoading = false
    private var hasMore = true
    private var tabTitles: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.g)

        // Order matters: setupTabs needs configManager from initManagers, and historyAdapter must
        // exist before the refresh handlers or loadHistory use it.
        initViews()
        initManagers()
        setupTabs()
        setupRecyclerView()
        setupSwipeRefresh()
        bindButtons()
        loadHistory()
    }

    private fun initViews() {
        btnBack = findViewById(R.id.N)
        btnRefresh = findViewById(R.id.Y)
        swipeRefresh = findViewById(R.id.U3)
        recyclerView = findViewById(R.id.l3)
        emptyView = findViewById(R.id.c1)
        loadingMore = findViewById(R.id.V1)
        tvEmptyTitle = findViewById(R.id.Q4)
        tvEmptySubtitle = findViewById(R.id.P4)
        tabLayout = findViewById(R.id.Y3)
    }

    private fun initManagers() {
        historyManager = HistoryManager.getInstance(this)
        chapterApiService = JsonConfig()
        startupManager = StartupManager.getInstance(this)
        configManager = RankingRepository.getInstance(this)
    }

    private fun setupTabs() {
        // When there are no categories, a single fixed label is used so tabTitles is never empty,
        // which the last() fallback in applyFilter relies on.
        tabTitles = configManager.getCategories().ifEmpty { listOf("\u5168\u90e8") }
        tabLayout.removeAllTabs()
        tabTitles.forEachIndexed { index, title ->
            val tabName = if (index == 0) "\u5168\u90e8" else title
            tabLayout.addTab(tabLayout.newTab().setText(tabName))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tabIndex = tab.position
                applyFilter()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            // Reselecting a tab only scrolls to the top; the current filter is kept.
            override fun onTabReselected(tab: TabLayout.Tab) {
                recyclerView.scrollToPosition(0)
            }
        })
        // Keeps tabIndex in step with the first tab as the initial selection.
        tabIndex = 0
    }

    private fun setupRecyclerView() {
        historyAdapter = ReadingHistoryAdapter { history ->
            openHistory(history)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = historyAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast holds because setupRecyclerView installs a LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                // Load the next page once the list is within two items of its end
                if (!isLoading && hasMore) {
                    // Example: with 10 items loaded and 5 visible from position 4, 5 + 4 = 9 is at
                    // least 10 - 2 = 8, so the next page loads.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount - 2) {
                        loadNextPage()
                    }
                }
            }
        })
    }

    private fun setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener {
            // Resets the paging state and empties the list before refetching; applyFilter sets
            // currentPage and hasMore again afterwards.
            currentPage = 0
            hasMore = true
            historyAdapter.clear()
            loadHistory()
        }
        swipeRefresh.setColorSchemeResources(R.color.a, R.color.b)
    }

    private fun bindButtons() {
        btnBack.setOnClickListener { finish() }
        btnRefresh.setOnClickListener {
            currentPage = 0
            hasMore = true
            historyAdapter.clear()
            loadHistory()
        }
    }

    private fun loadHistory() {
        // Runs in lifecycleScope, so it is cancelled with the activity. The finally block clears
        // isLoading and stops the swipe spinner even on failure, and a failed fetch leaves
        // allHistory at its previous value.
        lifecycleScope.launch {
            try {
                isLoading = true
                allHistory = historyManager.getAllHistories()
                applyFilter()
            } catch (error: Exception) {
                Toast.makeText(this@HistoryActivity, "\u52a0\u8f7d\u5386\u53f2\u8bb0\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show()
            } finally {
                isLoading = false
                swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun applyFilter() {
        if (allHistory.isEmpty()) {
            historyAdapter.clear()
            showEmpty("\u6682\u65e0\u89c2\u770b\u5386\u53f2", "\u5feb\u53bb\u770b\u770b\u559c\u6b22\u7684\u89c6\u9891\u5427~")
            return
        }

        // getOrNull falls back to the last title if tabIndex runs past the titles; for index 0
        // selectedTab is not used.
        val selectedTab = tabTitles.getOrNull(tabIndex) ?: tabTitles.last()
        filteredHistory = if (tabIndex == 0) {
            allHistory
        } else {
            // Keeps only entries whose fenlei exactly equals the tab's title.
            allHistory.filter { it.fenlei == selectedTab }
        }

        if (filteredHistory.isEmpty()) {
            historyAdapter.clear()
            showEmpty("\u6682\u65e0\u8be5\u5206\u7c7b\u5386\u53f2\u8bb0\u5f55", "\u6362\u4e2a\u6807\u7b7e\u770b\u770b\u5427~")
            return
        }

        showList()
        currentPage = 0
        // Example: 25 filtered entries give hasMore true and a first batch of 10; loadNextPage
        // then appends entries 10 to 19, then 20 to 24, and sets hasMore to false once end reaches
        // 25.
        hasMore = filteredHistory.size > pageSize
        val firstBatch = filteredHistory.take(pageSize)
        historyAdapter.setHistories(firstBatch)
        currentPage = 1
    }

    private fun loadNextPage() {
        // Repeats the scroll listener's guard, so any caller is held to one load at a time and
        // stops once the list is exhausted.
        if (isLoading || !hasMore) {
            return
        }

        lifecycleScope.launch {
            try {
                isLoading = true
                showLoadingMore()

                val start = currentPage * pageSize
                // end is capped at the list size so subList never overruns; a start at or past the
                // size means nothing is left.
                val end = (start + pageSize).coerceAtMost(filteredHistory.size)
                if (start < filteredHistory.size) {
                    historyAdapter.appendHistories(filteredHistory.subList(start, end))
                    currentPage++
                    hasMore = end < filteredHistory.size
                } else {
                    hasMore = false
                }
            } catch (error: Exception) {
                Toast.makeText(this@HistoryActivity, "\u52a0\u8f7d\u66f4\u591a\u5931\u8d25", Toast.LENGTH_SHORT).show()
            } finally {
                isLoading = false
                hideLoadingMore()
            }
        }
    }

    private fun openHistory(history: ReadingHistory) {
        try {
            // Opens the player with the entry's converted item and saved chapter index; any
            // exception while starting it shows a short message instead of crashing.
            VideoPlayerDetailActivity.startWithEpisode(
                this,
                history.toMangaItem(),
                history.currentChapterIndex,
                false
            )
        } catch (error: Exception) {
            Toast.makeText(this, "\u8df3\u8f6c\u5931\u8d25", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the list and shows the empty panel with the given texts; showList reverses both
     * visibilities.
     */
    private fun showEmpty(title: String, subtitle: String) {
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        tvEmptyTitle.text = title
        tvEmptySubtitle.text = subtitle
    }

    private fun showList() {
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    private fun showLoadingMore() {
        // The footer is shown only while loadNextPage runs and is hidden in its finally block.
        loadingMore.visibility = View.VISIBLE
    }

    private fun hideLoadingMore() {
        loadingMore.visibility = View.GONE
    }

    companion object
}
