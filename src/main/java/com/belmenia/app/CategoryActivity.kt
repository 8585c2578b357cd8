/*
 * Shows the category names from the fenlei array of index.json in app storage as a two-column
 * grid, and opens CategoryMangaActivity for the tapped name. onCreate fills the list before the
 * adapter is built, because the adapter receives that same list. A missing file, or any read or
 * parse error, falls back to the fixed default names.
 */
package com.belmenia.app

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import adapter.CategoryAdapter
import org.json.JSONObject

class CategoryActivity : AppCompatActivity() {

    private val categories = mutableListOf<String>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var categoryAdapter: CategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c)

        initViews()
        loadCategories()
        setupRecyclerView()
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.k3)
        findViewById<ImageView>(R.id.N).setOnClickListener { finish() }
    }

    /**
     * This fallback list is shown in this order when index.json cannot supply names.
     */
    private val defaultCategories = listOf(
                                    "玄幻", "冒险", "热血", "动作", "奇幻",
        "穿越", "古风", "搞笑", "恐怖", "悬疑",
        "都市", "恋爱", "历史", "竞技", "其他"
    )

    private fun loadCategories() {
        try {
            val indexFile = File(filesDir, "index.json")
            if (indexFile.exists()) {
                val jsonString = indexFile.readText()
                val jsonObj = JSONObject(jsonString)
                // A file without a fenlei array throws here and ends in the default list.
                val localFenleiArray = jsonObj.getJSONArray("fenlei")

                // The list is cleared before filling so that only the file's names are shown.
                categories.clear()

                for (i in 0 until localFenleiArray.length()) {
                    categories.add(localFenleiArray.getString(i))
                }
            } else {
                // 文件不存在，加载默认分类
                categories.addAll(defaultCategories)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 出现异常，加载默认分类
            categories.addAll(defaultCategories)
        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(this, 2)

        categoryAdapter = CategoryAdapter(categories) { categoryName ->
            CategoryMangaActivity.start(this, categoryName)
        }

        recyclerView.adapter = categoryAdapter
    }

    companion object
}
