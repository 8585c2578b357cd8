/*
 * Fills a title bar and a WebView from the launching intent's extras, and closes itself when the
 * back label is tapped.
 */
package com.belmenia.app

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page at extra "extra_url" under the title in extra "extra_title".
 */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<TextView>(R.id.web_title).text = intent.getStringExtra("extra_title") ?: ""
        findViewById<TextView>(R.id.web_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("extra_url")?.let { webView.loadUrl(it) }
    }
}
