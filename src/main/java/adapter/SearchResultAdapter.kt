/*
 * Lists search results as cards with cover, title, score, description, category, status and update
 * time, and reports a tapped result through onItemClick. The adapter holds the caller's mutable
 * list. setResults empties and refills that same list object before a full rebind, so the caller's
 * list changes too. Each bind fills the text fields, falls back to fixed text for some empty
 * values, and requests the cover by manga id with a local placeholder.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigHelper
import app.startup.ImageLoader
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.R
import com.belmenia.app.data.model.SearchResult

/**
 * 搜索结果适配器
 *
 * 用于展示搜索结果列表
 *
 * 功能特点：
 * 1. 显示漫画封面、标题、描述
 * 2. 显示分类、状态、更新时间等信息
 * 3. 支持条目点击回调
 */
class SearchResultAdapter(
    private val results: MutableList<SearchResult>,
    private val onItemClick: (SearchResult) -> Unit
) : RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {

    class SearchResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverView: ShapeableImageView = view.findViewById(R.id.e2)
        val titleView: TextView = view.findViewById(R.id.k2)
        val scoreView: TextView = view.findViewById(R.id.c2)
        val descriptionView: TextView = view.findViewById(R.id.f2)
        val categoryView: TextView = view.findViewById(R.id.d2)
        val statusView: TextView = view.findViewById(R.id.j2)
        val updateTimeView: TextView = view.findViewById(R.id.l2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.t0, parent, false)
        return SearchResultViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        val item = results[position]
        // The row's context converts the 8dp cover radius to pixels (16px at density 2.0) and is
        // passed to the URL helper and the image loader.
        val context = holder.itemView.context

        // 封面：圆角半径 8dp
        holder.coverView.shapeAppearanceModel = holder.coverView.shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(8f * context.resources.displayMetrics.density).build()

        holder.titleView.text = item.manhuaming
        holder.scoreView.text = item.score.toString().ifEmpty { "8.5" }
        // An empty description shows 暂无描述 instead of a blank line.
        holder.descriptionView.text = item.description.ifEmpty { "暂无描述" }
        // The value is trimmed first, so a category made only of spaces also falls back to 其他.
        holder.categoryView.text = item.fenlei.trim().ifEmpty { "其他" }
        // Status and update time are shown exactly as received, with no fallback.
        holder.statusView.text = item.zhuangtai
        holder.updateTimeView.text = item.updatedtime

        // 加载封面图（使用本地占位图）
        val coverUrl = AppConfigHelper.getPhotoCoverUrl(context, item.manhuaid)
        // Uses drawable h as the placeholder, unlike the w used by the other cover adapters here.
        ImageLoader.getInstance(context).load(coverUrl, holder.coverView, R.drawable.h)

        holder.itemView.setOnClickListener {
            // The click lambda captures this bind's item, so a recycled card reports the result it
            // currently shows.
            onItemClick(item)
        }
    }

    override fun getItemCount(): Int = results.size

    fun setResults(newResults: List<SearchResult>) {
        // The constructor's list is cleared and refilled, so the contents are replaced while the
        // list object stays the same.
        results.clear()
        results.addAll(newResults)
        notifyDataSetChanged()
    }
}
