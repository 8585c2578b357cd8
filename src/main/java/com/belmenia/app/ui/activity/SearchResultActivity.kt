/*
 * Runs a search screen that takes a query from the launching intent or the input box, fetches
 * matching videos from a remote JSON endpoint and lists them. performSearch cancels any earlier
 * job, switches to a loading state, builds the URL and runs fetchResults on the IO dispatcher. It
 * then picks a list view or a message view on the main thread. fetchResults turns each array entry
 * that has a videoId into a SearchResult, and tapping a row converts it to a MangaItem and opens
 * the detail screen. initViews must run before setupUI, and both must run before the first search,
 * because the view-state helpers use the lateinit views and the adapter.
 */
package com.belmenia.app.ui.activity

import adapter.SearchResultAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigHelper
import com.google.gson.JsonParser
import com.belmenia.app.AdManager
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.model.SearchResult
import com.belmenia.app.utils.NetworkUtils
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchResultActivity : AppCompatActivity() {

    private lateinit var backButton: ImageView
    private lateinit var searchInput: EditText
    private lateinit var searchButton: ImageView
    private lateinit var resultCountText: TextView
    private lateinit var loadingLayout: LinearLayout
    private lateinit var emptyLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Holds the query of the latest search, or the intent extra before any search has run.
     */
    private var currentQuery: String = ""
    /**
     * Only the newest search coroutine is kept, so at most one search updates the views.
     */
    private var searchJob: Job? = null
    private lateinit var searchResultAdapter: SearchResultAdapter

    companion object {
        private const val TAG = "SearchResultActivity"
        private const val EXTRA_SEARCH_QUERY = "extra_search_query"

        /**
         * onCreate reads the query back under EXTRA_SEARCH_QUERY, and an empty query opens the
         * screen without searching.
         */
        fun start(context: Context, query: String) {
            val intent = Intent(context, SearchResultActivity::class.java)
            intent.putExtra(EXTRA_SEARCH_QUERY, query)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.q)

        // A missing extra becomes "", so the search below is skipped and the views keep their
        // layout defaults.
        currentQuery = intent.getStringExtra(EXTRA_SEARCH_QUERY) ?: ""

        // setupUI fills the views found here, and the search needs the adapter that setupUI
        // creates, so this order must hold.
        initViews()
        setupUI()

        if (currentQuery.isNotEmpty()) {
            performSearch(currentQuery)
        }
    }

    private fun initViews() {
        backButton = findViewById(R.id.s)
        searchInput = findViewById(R.id.D3)
        searchButton = findViewById(R.id.z3)
        resultCountText = findViewById(R.id.q3)
        loadingLayout = findViewById(R.id.U1)
        emptyLayout = findViewById(R.id.b1)
        recyclerView = findViewById(R.id.r3)
    }

    private fun setupUI() {
        searchInput.setText(currentQuery)

        backButton.setOnClickListener {
            finish()
        }

        searchButton.setOnClickListener {
            // Trimming means input made only of spaces starts no search and leaves the current
            // views as they are.
            val query = searchInput.text.toString().trim()
            if (query.isNotEmpty()) {
                performSearch(query)
            }
        }

        // The listener returns true for every editor action, so the action is consumed even when a
        // blank query starts nothing.
        searchInput.setOnEditorActionListener { _, _, _ ->
            val query = searchInput.text.toString().trim()
            if (query.isNotEmpty()) {
                performSearch(query)
            }
            true
        }

        // The adapter starts empty and is filled through setResults in showSearchResults.
        searchResultAdapter = SearchResultAdapter(mutableListOf()) { searchResult ->
            val mangaItem = convertToMangaItem(searchResult)
            VideoPlayerDetailActivity.start(this, mangaItem)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = searchResultAdapter
    }

    /**
     * Only id, name, description, newest chapter and score are carried over to the detail screen.
     */
    private fun convertToMangaItem(result: SearchResult): MangaItem {
        return MangaItem(
            manhuaid = result.manhuaid,
            manhuaming = result.manhuaming,
            description = result.description,
            newchapter = result.newchapter,
            score = result.score
        )
    }

    private fun performSearch(query: String) {
        // An earlier search still running is cancelled, so its late answer cannot replace these.
        searchJob?.cancel()
        currentQuery = query
        showLoading()

        searchJob = lifecycleScope.launch {
            try {
                // URLEncoder uses form encoding, so "a b/c" becomes "a+b%2Fc" and a slash in the
                // query cannot split the path.
                val encodedQuery = URLEncoder.encode(query, "UTF-8")
                val baseUrl = AppConfigHelper.getTextUrl(this@SearchResultActivity)
                val url = "$baseUrl/vc/api/search/com.qingmanvideo.app/$encodedQuery//////1.json"

                val results = withContext(Dispatchers.IO) {
                    fetchResults(url)
                }

                // fetchResults returns an empty list for both no matches and failures, so both
                // show the same not-found message, and handleSearchSuccess only receives non-empty
                // lists from here.
                withContext(Dispatchers.Main) {
                    if (results.isNotEmpty()) {
                        handleSearchSuccess(results)
                    } else {
                        handleSearchError("未找到相关视频")
                    }
                }

            } catch (e: Exception) {
                // Since fetchResults catches its own errors, this path is reached only by failures
                // in encoding or building the URL, and by a cancelled search, which withContext
                // ends before any view changes.
                withContext(Dispatchers.Main) {
                    handleSearchError("网络异常，请检查网络连接")
                }
            }
        }
    }

    /**
     * A failed response, a missing body, a non-array payload or any parsing exception all give an
     * empty list, so callers cannot tell a failure apart from zero matches.
     */
    private suspend fun fetchResults(url: String): List<SearchResult> {
        try {
            val response = NetworkUtils.request(url)

            if (!response.isSuccess || !response.hasBody()) {
                return emptyList()
            }

            val element = JsonParser.parseString(response.body)
            if (!element.isJsonArray) {
                return emptyList()
            }
            val jsonArray = element.asJsonArray
            val results = mutableListOf<SearchResult>()

            for (jsonItem in jsonArray) {
                // If an entry is not an object, asJsonObject throws and the catch below returns an
                // empty list, dropping the entries parsed so far.
                val json = jsonItem.asJsonObject
                // Entries with a missing or null videoId are skipped, while a non-numeric one
                // throws and empties the whole result.
                val videoId = json.get("videoId")?.takeIf { !it.isJsonNull }?.asInt
                if (videoId != null) {
                    val videoName = json.get("videoName")?.takeIf { !it.isJsonNull }?.asString ?: ""
                    // A missing chapter becomes a fixed label, which sourceId then copies as well.
                    val newChapter = json.get("newchapter")?.takeIf { !it.isJsonNull }?.asString ?: "已完结"
                    val blurb = json.get("blurb")?.takeIf { !it.isJsonNull }?.asString ?: ""
                    // For example, " 9.2 " becomes "9.2分", while "", "0" and "0.5" all become
                    // "8.5分".
                    val rawScore = json.get("score")?.takeIf { !it.isJsonNull }?.asString
                    // Blank, zero or below-one scores fall back to a default display score
                    val score = if (rawScore != null && rawScore.isNotBlank() && rawScore.trim() != "0" && !rawScore.trim().startsWith("0.")) {
                        "${rawScore.trim()}分"
                    } else {
                        "8.5分"
                    }

                    // sourceId keeps the newest chapter too; convertToMangaItem reads the fields
                    // back by these names, so both places must change together.
                    results.add(SearchResult(
                        manhuaid = videoId,
                        zuozhe = "",
                        updatedtime = "",
                        fengmiantu = "",
                        description = blurb,
                        createdtime = "",
                        tags = emptyList(),
                        fenlei = "",
                        score = score,
                        manhuaming = videoName,
                        zhuangtai = "",
                        newchapter = newChapter,
                        pageUrl = "",
                        sourceId = newChapter,
                        sourceName = ""
                    ))
                }
            }

            // Results keep the order of the JSON array.
            return results
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * The previous results stay in the adapter while hidden, and showSearchResults replaces them.
     */
    private fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
        resultCountText.text = "搜索中..."
    }

    /**
     * The loading layout is hidden here because showEmptyResult and showSearchResults leave it
     * unchanged.
     */
    private fun handleSearchSuccess(results: List<SearchResult>) {
        loadingLayout.visibility = View.GONE
        if (results.isEmpty()) {
            showEmptyResult()
        } else {
            showSearchResults(results)
        }
    }

    /**
     * The message goes in the count text above the empty layout, replacing any earlier count.
     */
    private fun handleSearchError(message: String) {
        loadingLayout.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        resultCountText.text = message
    }

    private fun showEmptyResult() {
        emptyLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        resultCountText.text = "未找到相关视频"
    }

    /**
     * Three results make the text read "找到 3 个结果".
     */
    private fun showSearchResults(results: List<SearchResult>) {
        emptyLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        resultCountText.text = "找到 ${results.size} 个结果"
        searchResultAdapter.setResults(results)
    }

    /**
     * When shouldShowInterstitial allows it, a shown ad resets the timers before preloading the
     * next one, and an ad that fails to show only triggers a preload.
     */
    private fun showInterstitialAd() {
        val adManager = AdManager.instance
        if (adManager.shouldShowInterstitial(this)) {
            if (adManager.showInterstitial(this)) {
                adManager.resetTimers()
                adManager.loadInterstitial(this)
            } else {
                adManager.loadInterstitial(this)
            }
        }
    }
}
