/*
 * Binds a list of bookshelf entries to RecyclerView rows. Each row shows the title, the last-read
 * chapter, a time label, the region, the status, a description and a cover image. The adapter
 * keeps the list it was given, without copying it; removeByMangaId and replaceItems change that
 * list in place and send the matching change notices. Tapping a row first runs the optional
 * listener, then opens the detail screen when the manga id parses to a positive number. The cover
 * URL is built from that same parsed id, and a placeholder drawable is shown if building or
 * starting the load throws.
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
import app.util.MangaIdParser
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.model.BookshelfItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BookshelfAdapter(
    private val context: Context,
    private val items: MutableList<BookshelfItem> = mutableListOf()
) : RecyclerView.Adapter<BookshelfAdapter.BookshelfViewHolder>() {

    /**
     * Used only when mangaUpdatedTime is empty. It formats addedTime as month-day and hour:minute
     * in the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    /**
     * Stays null until setOnItemClickListener is called; a tap still navigates without it.
     */
    private var onItemClickListener: ((BookshelfItem) -> Unit)? = null

    /**
     * Views are looked up once per inflated row, and bind runs again each time the row is reused.
     * So every view must be set for every item, or a recycled row keeps the previous item's text
     * or visibility.
     */
    inner class BookshelfViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverView: ImageView = itemView.findViewById(R.id.e2)
        private val titleView: TextView = itemView.findViewById(R.id.k2)
        private val lastChapterView: TextView = itemView.findViewById(R.id.Q1)
        private val updatedView: TextView = itemView.findViewById(R.id.O5)
        private val regionView: TextView = itemView.findViewById(R.id.c2)
        private val statusView: TextView = itemView.findViewById(R.id.j2)
        private val descriptionView: TextView = itemView.findViewById(R.id.f2)

        fun bind(item: BookshelfItem) {
            // 标题
            titleView.text = item.mangaTitle

            // 最后阅读章节
            if (item.lastReadChapter.isNotEmpty()) {
                // The view is made VISIBLE here because a recycled row may still be GONE from an
                // earlier item with no chapter.
                lastChapterView.text = item.lastReadChapter
                lastChapterView.visibility = View.VISIBLE
            } else {
                lastChapterView.visibility = View.GONE
            }

            // 时间显示：优先显示最后更新时间，否则显示最近收藏时间
            if (item.mangaUpdatedTime.isNotEmpty()) {
                // The update time is shown exactly as stored, with no parsing or formatting.
                updatedView.text = "最后更新:${item.mangaUpdatedTime}"
            } else {
                // Date(Long) reads addedTime as milliseconds since the epoch.
                val time = dateFormat.format(Date(item.addedTime))
                updatedView.text = "最近收藏:$time"
            }

            // 地区
            val regionText = item.mangaRegion?.takeIf { it.isNotEmpty() } ?: ""
            // A null or empty region is written as "" so that a recycled row loses the previous
            // region text.
            regionView.text = regionText

            // 状态
            val statusText = item.mangaStatus.takeIf { it.isNotEmpty() } ?: ""
            statusView.text = statusText

            // 描述
            val descriptionText = item.mangaDescription?.takeIf { it.isNotEmpty() } ?: ""
            // A null or empty description falls back to the placeholder text, so the label always
            // has content.
            descriptionView.text = if (descriptionText.isNotEmpty()) {
                "简介：$descriptionText"
            } else {
                "简介：暂无简介"
            }

            // 封面加载
            loadCover(MangaIdParser.parseId(item.mangaId) ?: 0, coverView)

            // 点击事件：跳转详情页
            itemView.setOnClickListener {
                // The listener runs before navigation, even when the id does not parse and no
                // screen is opened.
                onItemClickListener?.invoke(item)
                try {
                    // An id that fails to parse becomes 0, and the check below then skips
                    // navigation.
                    val videoId = MangaIdParser.parseId(item.mangaId) ?: 0
                    if (videoId > 0) {
                        val manga = MangaItem(videoId)
                        VideoPlayerDetailActivity.start(context, manga)
                    }
                } catch (e: Exception) {
                    // 参数异常时忽略跳转
                }
            }
        }

        /**
         * The id may be 0 when parsing failed; it is still passed on to build a URL.
         */
        private fun loadCover(imageId: Int, imageView: ImageView) {
            try {
                val coverUrl = AppConfigHelper.getPhotoCoverUrl(context, imageId)
                ImageLoader.getInstance(context).load(
                    coverUrl,
                    imageView,
                    R.drawable.h
                )
            } catch (e: Exception) {
                // Any exception from building the URL or starting the load leaves the placeholder
                // h in the view.
                imageView.setImageResource(R.drawable.h)
            }
        }
    }

    /**
     * Passing parent with attachToRoot false gives the row correct layout params; RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookshelfViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.T, parent, false)
        return BookshelfViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookshelfViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun setOnItemClickListener(listener: (BookshelfItem) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Only the first entry with a matching id is removed, so any duplicates stay. An unknown id
     * changes nothing and sends no notice.
     */
    fun removeByMangaId(mangaId: String) {
        val index = items.indexOfFirst { it.mangaId == mangaId }
        if (index != -1) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Clears the held list and refills it, then redraws every row because no finer change notice
     * is sent.
     */
    fun replaceItems(newItems: List<BookshelfItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
