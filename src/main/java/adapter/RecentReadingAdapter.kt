/*
 * Shows reading-history rows with a cover, the comic name and the reading progress. The holder's
 * bind fills the row and attaches a click handler that reads clickListener only at tap time. A
 * listener set after rows are bound therefore still receives taps, and while none is set, taps do
 * nothing. Inflation uses the constructor context, not the parent's.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigHelper
import app.startup.ImageLoader
import com.belmenia.app.R
import com.belmenia.app.data.model.ReadingHistory

/**
 * 阅读历史适配器
 *
 * 展示阅读过的漫画列表
 *
 * 功能特点：
 * 1. 显示漫画封面
 * 2. 显示漫画名 + 当前阅读章节
 * 3. 支持条目点击回调
 */
class RecentReadingAdapter(
    private val context: Context,
    private var historyList: List<ReadingHistory>
) : RecyclerView.Adapter<RecentReadingAdapter.ReadingHistoryViewHolder>() {

    private var clickListener: ((ReadingHistory) -> Unit)? = null

    inner class ReadingHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.K0)
        val titleView: TextView = itemView.findViewById(R.id.M0)
        val chapterView: TextView = itemView.findViewById(R.id.L0)

        fun bind(history: ReadingHistory) {
            titleView.setText(history.manhuaming)

            // 有章节标题时显示标题，否则显示章节序号
            val chapterText = if (history.currentChapterTitle.isNotEmpty()) {
                "读到: ${history.currentChapterTitle}"
            } else {
                "第${history.currentChapterIndex + 1}章"
            }
            // The title wins whenever it is non-empty; otherwise currentChapterIndex counts from
            // zero, so index 0 shows as 第1章.
            chapterView.setText(chapterText)

            // 加载封面图（基础地址 + 封面路径）
            val baseUrl = AppConfigHelper.getCoverImageUrl(context)
            val cover = history.fengmiantu ?: ""
            // With base "B" and path "c.jpg" the result is "B/c.jpg"; if either part is empty the
            // raw path is used as is, which is "" when the entry has no cover.
            val coverUrl = if (baseUrl.isNotEmpty() && cover.isNotEmpty()) "$baseUrl/$cover" else cover
            ImageLoader.getInstance(context).load(coverUrl, coverView, com.belmenia.app.R.drawable.w)

            itemView.setOnClickListener {
                clickListener?.invoke(history)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReadingHistoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.c0, parent, false)
        return ReadingHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReadingHistoryViewHolder, position: Int) {
        holder.bind(historyList[position])
    }

    override fun getItemCount(): Int = historyList.size

    /**
     * 设置条目点击监听器
     */
    fun setClickListener(listener: (ReadingHistory) -> Unit) {
        // Only one listener is kept, and a later call replaces the earlier one.
        clickListener = listener
    }
}
