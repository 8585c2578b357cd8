/*
 * Shows reading-history entries as rows with a rounded cover, title, author, status, current
 * chapter and description. Empty author and status get fixed fallback texts. setHistories replaces
 * the whole list with a full refresh; appendHistories adds to the end and reports only the new
 * range; clear empties the list. A row tap passes its history entry to onItemClick. Each cover URL
 * is built from the entry's manhuaid.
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
import com.belmenia.app.data.model.ReadingHistory
import java.text.SimpleDateFormat
import java.util.Locale

class ReadingHistoryAdapter(
    private val onItemClick: (ReadingHistory) -> Unit
) : RecyclerView.Adapter<ReadingHistoryAdapter.HistoryViewHolder>() {

    private val histories = mutableListOf<ReadingHistory>()
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverView: ShapeableImageView = itemView.findViewById(R.id.e2)
        private val titleView: TextView = itemView.findViewById(R.id.k2)
        private val authorView: TextView = itemView.findViewById(R.id.c2)
        private val statusView: TextView = itemView.findViewById(R.id.j2)
        private val chapterView: TextView = itemView.findViewById(R.id.Q1)
        private val descriptionView: TextView = itemView.findViewById(R.id.f2)

        fun bind(history: ReadingHistory) {
            // 设置封面圆角
            val context = itemView.context
            // Converts 8 dp to pixels; at density 2.0 the corners are 16 px. The shape model is
            // rebuilt on every bind.
            val radius = 8f * context.resources.displayMetrics.density
            coverView.shapeAppearanceModel = coverView.shapeAppearanceModel
                .toBuilder()
                .setAllCornerSizes(radius)
                .build()
            
            // 标题
            titleView.text = history.manhuaming
            
            // 作者
            authorView.text = if (history.zuozhe.isNullOrEmpty()) "大陆" else history.zuozhe
            
            // 状态
            statusView.text = if (history.zhuangtai.isNullOrEmpty()) "完结" else history.zhuangtai
            
            // 最近阅读章节
            chapterView.text = history.currentChapterTitle
            
            // 简介
            descriptionView.text = "简介:${if (history.description.isNullOrEmpty()) "暂无简介" else history.description}"
            
            // 封面加载
            AppConfigHelper.getCoverImageUrl(context)
            // The cover URL is derived from manhuaid alone, not from any image path stored on the
            // entry.
            val coverUrl = AppConfigHelper.getPhotoCoverUrl(context, history.manhuaid)
            // Drawable h stands in while the cover loads.
            ImageLoader.getInstance(context).load(
                coverUrl,
                coverView,
                R.drawable.h
            )
            
            // Set on each bind so that a tap reports the entry currently shown in this reused row.
            itemView.setOnClickListener {
                onItemClick(history)
            }
        }
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.l0, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(histories[position])
    }

    override fun getItemCount(): Int = histories.size

    /**
     * Replaces the held entries with a copy of the given list's contents and redraws all rows.
     */
    fun setHistories(newHistories: List<ReadingHistory>) {
        histories.clear()
        histories.addAll(newHistories)
        notifyDataSetChanged()
    }

    fun appendHistories(moreHistories: List<ReadingHistory>) {
        // The start position is taken before adding. With 15 rows and 5 new entries, rows 15 to 19
        // are reported as inserted; an empty list reports zero rows.
        val startPosition = histories.size
        histories.addAll(moreHistories)
        notifyItemRangeInserted(startPosition, moreHistories.size)
    }

    /**
     * Empties the list and redraws, so the list shows no rows afterwards.
     */
    fun clear() {
        histories.clear()
        notifyDataSetChanged()
    }
}
