/*
 * Runs searches from a text box and keeps past queries as a JSON array string in shared
 * preferences. The history list is read from preferences at start and handed to the history
 * adapter. It is written back whole after each add, removal or clear. A search trims the text,
 * records it through the adapter, saves, then opens the results screen.
 */
package com.belmenia.app.ui.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.SearchHistoryAdapter
import com.belmenia.app.R
import org.json.JSONArray

/**
 * The search box with the search history (newest first, kept in prefs `search_prefs`); a search opens the results.
 */
class SearchActivity : AppCompatActivity() {

    private val history = mutableListOf<String>()
    private lateinit var historyAdapter: SearchHistoryAdapter
    private lateinit var queryInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        queryInput = findViewById(R.id.search_input)
        findViewById<TextView>(R.id.search_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.search_go).setOnClickListener { search(queryInput.text.toString()) }
        findViewById<TextView>(R.id.search_clear).setOnClickListener {
            historyAdapter.clearHistory()
            saveHistory()
        }
        // Returning true only for the search action consumes that key, so other editor actions
        // keep their default handling.
        queryInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(queryInput.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        val saved = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_HISTORY, null)
        // Saved queries are loaded before the adapter is built, so it starts with them; a missing
        // key leaves the list empty.
        if (saved != null) JSONArray(saved).let { array -> (0 until array.length()).forEach { history.add(array.getString(it)) } }
        // historyAdapter is assigned before either callback can run, so the removal lambda can
        // refer to it.
        historyAdapter = SearchHistoryAdapter(history, { query -> search(query) }, { position ->
            historyAdapter.removeAt(position)
            saveHistory()
        })
        findViewById<RecyclerView>(R.id.search_history).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = historyAdapter
        }
    }

    private fun search(raw: String) {
        val query = raw.trim()
        // Blank or whitespace-only input shows a toast, and nothing is recorded or opened.
        if (query.isEmpty()) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show()
            return
        }
        historyAdapter.addSearch(query)
        saveHistory()
        SearchResultActivity.start(this, query)
    }

    private fun saveHistory() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_HISTORY, JSONArray(history).toString()).apply()
    }

    companion object {
        private const val PREFS = "search_prefs"
        private const val KEY_HISTORY = "history"
    }
}
