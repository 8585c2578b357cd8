package com.belmenia.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.MangaAdapter
import app.settings.AppConfigHelper
import com.belmenia.app.data.MangaItem
import com.belmenia.app.databinding.ActivityCategoryMangaBinding
import com.belmenia.app.utils.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import java.net.URLEncoder

/**
 * The videos of one category, page by page (pull to refresh, more at the end of the list); a tap opens the video.
 */
class CategoryMangaActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCategoryMangaBinding
    private lateinit var mangaAdapter: MangaAdapter
    private var categoryName = ""
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCategoryMangaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        categoryName = intent.getStringExtra(EXTRA_CATEGORY) ?: ""
        binding.tvCategoryTitle.text = categoryName
        binding.btnBack.setOnClickListener { finish() }
        mangaAdapter = MangaAdapter({ VideoPlayerDetailActivity.start(this, it) }, { binding.recyclerViewManga.post { loadPage(page + 1) } })
        binding.recyclerViewManga.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewManga.adapter = mangaAdapter
        binding.swipeRefreshLayout.setOnRefreshListener {
            mangaAdapter.clear()
            loadPage(1)
        }
        loadPage(1)
    }

    private fun loadPage(target: Int) {
        binding.layoutLoadMore.visibility = if (target > 1) View.VISIBLE else View.GONE
        lifecycleScope.launch {
            val url = "${AppConfigHelper.getTextUrl(this@CategoryMangaActivity)}/vc/api/$packageName/category/" +
                "${URLEncoder.encode(categoryName, "UTF-8")}/$target.json"
            val result = NetworkUtils.request(url)
            binding.layoutLoadMore.visibility = View.GONE
            binding.swipeRefreshLayout.isRefreshing = false
            val items: List<MangaItem>? = if (result.isSuccess) {
                try { Gson().fromJson(result.body, object : TypeToken<List<MangaItem>>() {}.type) } catch (e: Exception) { null }
            } else null
            when {
                items == null -> {
                    mangaAdapter.setLoading(false)
                    Toast.makeText(this@CategoryMangaActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
                items.isEmpty() -> {
                    mangaAdapter.removeFooter()
                    if (target == 1) Toast.makeText(this@CategoryMangaActivity, "暂无内容", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    page = target
                    mangaAdapter.appendMangas(items)
                    if (items.size < PAGE_SIZE) mangaAdapter.removeFooter()
                }
            }
        }
    }

    companion object {
        private const val EXTRA_CATEGORY = "extra_category"
        private const val PAGE_SIZE = 10

        fun start(context: Context, categoryName: String) {
            context.startActivity(Intent(context, CategoryMangaActivity::class.java).putExtra(EXTRA_CATEGORY, categoryName))
        }
    }
}
