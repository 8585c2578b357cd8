/*
 * Shows a paged list of manga rows followed by a footer row that asks for the next page. The
 * footer exists only while hasMore is true and the list is not empty. Binding the footer calls
 * onLoadMore once and sets isLoading; that flag stays set until appendMangas, removeFooter or
 * clear resets it. Callers add pages with appendMangas, call removeFooter when no pages remain,
 * and call clear to start over, which restores the footer for the next non-empty page.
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
import com.belmenia.app.data.MangaItem

class MangaAdapter(
    private val onItemClick: (MangaItem) -> Unit,
    private val onLoadMore: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_MANGA = 0
        private const val VIEW_TYPE_FOOTER = 1
    }

    private val mangaList = mutableListOf<MangaItem>()
    /**
     * Stops a footer that is bound again from calling onLoadMore a second time while a page is
     * still loading.
     */
    private var isLoading = false
    /**
     * Starts true. Only removeFooter sets it to false, and clear sets it back to true.
     */
    private var hasMore = true

    /**
     * startPosition is taken before adding. With 20 rows and 10 new ones, rows 20 to 29 are
     * reported as inserted; the first rows of an empty list bring the footer with them, so 10 new
     * ones there report 11. Clearing isLoading lets the footer ask again.
     */
    fun appendMangas(newMangaList: List<MangaItem>) {
        val startPosition = mangaList.size
        val footerAppears = startPosition == 0 && hasMore && newMangaList.isNotEmpty()
        mangaList.addAll(newMangaList)
        // Appending an empty list reports a zero-length insert, and the footer does not appear.
        notifyItemRangeInserted(startPosition, newMangaList.size + if (footerAppears) 1 else 0)
        isLoading = false
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun removeFooter() {
        if (hasMore) {
            hasMore = false
            // The footer sits right after the last manga, at index mangaList.size, and only while
            // the list is not empty. The hasMore guard stops this removal from being reported twice.
            if (mangaList.isNotEmpty()) notifyItemRemoved(mangaList.size)
        }
        isLoading = false
    }

    /**
     * Item and footer counts are taken before clearing. For example, 20 manga with the footer
     * showing are reported as 21 removed rows starting at 0.
     */
    fun clear() {
        val itemCount = mangaList.size
        val hasFooter = hasMore && mangaList.isNotEmpty()
        mangaList.clear()
        // Resetting to true means the next non-empty append brings the footer back.
        hasMore = true
        isLoading = false
        if (hasFooter) {
            notifyItemRangeRemoved(0, itemCount + 1)
        } else {
            notifyItemRangeRemoved(0, itemCount)
        }
    }

    override fun getItemCount(): Int {
        // With 20 manga and more pages, the count is 21. An empty list counts 0, so no footer
        // shows on an empty screen.
        return mangaList.size + if (hasMore && mangaList.isNotEmpty()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Every position past the last manga is the footer; it is the only such position.
        return if (position < mangaList.size) {
            VIEW_TYPE_MANGA
        } else {
            VIEW_TYPE_FOOTER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MANGA -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.V, parent, false)
                MangaViewHolder(view)
            }
            VIEW_TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.n0, parent, false)
                FooterViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MangaViewHolder -> {
                holder.bindManga(mangaList[position])
            }
            is FooterViewHolder -> {
                // isLoading is set before onLoadMore runs, so a bind of the footer during that
                // call cannot start a second load.
                if (!isLoading && hasMore && mangaList.isNotEmpty()) {
                    isLoading = true
                    onLoadMore()
                }
            }
        }
    }

    inner class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverView: ShapeableImageView = itemView.findViewById(R.id.e2)
        private val titleView: TextView = itemView.findViewById(R.id.k2)
        private val authorView: TextView = itemView.findViewById(R.id.c2)
        private val descriptionView: TextView = itemView.findViewById(R.id.f2)
        private val statusView: TextView = itemView.findViewById(R.id.j2)
        private val updatedView: TextView = itemView.findViewById(R.id.i2)
        
        fun bindManga(manga: MangaItem) {
            // Null fields become "", which also clears text left from a recycled row.
            titleView.text = manga.manhuaming ?: ""
            authorView.text = manga.zuozhe ?: ""
            descriptionView.text = manga.description ?: ""
            statusView.text = manga.zhuangtai ?: ""
            updatedView.text = manga.updatedtime ?: ""
            
            // 加载封面图片：封面基础地址 + / + fengmiantu
            val context = itemView.context
            val coverBase = AppConfigHelper.getCoverImageUrl(context)
            val coverPath = manga.fengmiantu ?: ""
            // With base B and path p.jpg the URL is B/p.jpg. An empty base uses the path alone. An
            // empty path gives an empty URL, and the placeholder D is shown instead.
            val coverUrl = if (coverBase.isNotEmpty() && coverPath.isNotEmpty()) {
                "$coverBase/$coverPath"
            } else {
                coverPath
            }

            if (coverUrl.isNotEmpty()) {
                ImageLoader.getInstance(context).load(
                    coverUrl,
                    coverView,
                    R.drawable.D
                )
            } else {
                coverView.setImageResource(R.drawable.D)
            }
            
            // A new listener is set on each bind so that a tap reports the manga currently shown,
            // not one from an earlier use of this row.
            itemView.setOnClickListener {
                onItemClick(manga)
            }
        }
    }

    /**
     * Carries no data; binding it serves only as the trigger for loading the next page.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
