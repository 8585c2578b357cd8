/*
 * Shows a list of MangaItem entries in a RecyclerView, with an optional loading footer row at the
 * end. The caller picks one of two item layouts up front with gridMode, and each bound row reports
 * clicks through onItemClick. The items list and the hasFooter flag together decide the item
 * count, view types and positions. The add and remove methods send precise change notifications,
 * while replaceItems redraws the whole list.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigHelper
import app.startup.ImageLoader
import com.belmenia.app.R
import com.belmenia.app.data.MangaItem
import com.belmenia.app.databinding.ItemVideoBinding
import com.belmenia.app.databinding.ItemVideosBinding

/**
 * 视频资源列表适配器，负责展示视频（MangaItem）的两种条目布局，支持底部 footer。
 */
class VideoAdapter(
    initialList: List<MangaItem>,
    private val gridMode: Boolean = false,
    private val onItemClick: (MangaItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own copy of the data: callers change it only through replaceItems and
     * addItems, so the list they passed in is never mutated.
     */
    private val items = ArrayList<MangaItem>()
    /**
     * When true, one extra row follows the data, so itemCount is items.size + 1 and the footer
     * sits at position items.size.
     */
    private var hasFooter = false
    init {
        // Set in init because RecyclerView only allows this change before any observer is
        // registered on the adapter.
        setHasStableIds(true)
        items.addAll(initialList)
    }
    /**
     * 替换视频数据集合并清除 footer 状态。
     */
    fun replaceItems(newList: List<MangaItem>) {
        items.clear()
        items.addAll(newList)
        // A new data set drops any footer, so after replacing, the caller must call addFooter
        // again to show loading.
        if (hasFooter) hasFooter = false
        notifyDataSetChanged()
    }
    /**
     * 追加视频数据到现有集合。
     */
    fun addItems(newList: List<MangaItem>) {
        if (newList.isEmpty()) return
        // The old size is the first inserted index: with 10 items and 3 new ones, positions 10–12
        // are inserted and an existing footer shifts from 10 to 13.
        val start = items.size
        items.addAll(newList)
        notifyItemRangeInserted(start, newList.size)
    }

    /**
     * 在列表末尾添加 footer。
     */
    fun addFooter() {
        if (!hasFooter) {
            hasFooter = true
            // The footer always takes the slot right after the data, for example position 10 when
            // there are 10 items.
            notifyItemInserted(items.size)
        }
    }

    fun removeFooter() {
        if (hasFooter) {
            // Read before clearing the flag, because itemCount shrinks by one as soon as hasFooter
            // is false.
            val pos = itemCount - 1
            hasFooter = false
            notifyItemRemoved(pos)
        }
    }

    fun isFooterPosition(position: Int): Boolean = hasFooter && position == itemCount - 1

    override fun getItemCount(): Int = items.size + if (hasFooter) 1 else 0

    // 稳定 ID：优先使用 manhuaid，否则使用名称的哈希值
    override fun getItemId(position: Int): Long {
        val item = items.getOrNull(position) ?: return RecyclerView.NO_ID
        // The footer position is beyond items, so getOrNull gives it NO_ID. Items without a
        // manhuaid fall back to the hash of name, then manhuaming.
        return (if (item.manhuaid != 0) item.manhuaid else (item.name ?: item.manhuaming ?: "").hashCode()).toLong()
    }

    // 0：ItemVideoBinding 条目，1：ItemVideosBinding 条目，2：footer
    override fun getItemViewType(position: Int): Int {
        return when {
            // Every data row gets the same type, set by gridMode: 1 inflates ItemVideosBinding and
            // 0 inflates ItemVideoBinding.
            position < items.size -> if (gridMode) 1 else 0
            else -> 2
        }
    }

    inner class VideosViewHolder(private val binding: ItemVideosBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(videoItem: MangaItem) {
            binding.videoTitle.text = videoItem.manhuaming ?: videoItem.name ?: ""
            // Blank fields are dropped before joining, so year "2020", a blank category and region
            // "HK" render as "2020  HK".
            val parts = listOfNotNull(
                videoItem.year?.takeIf { it.isNotBlank() },
                videoItem.fenlei?.takeIf { it.isNotBlank() },
                videoItem.region?.takeIf { it.isNotBlank() }
            )
            binding.videoAuthor.text = parts.joinToString("  ").ifEmpty { "" }
            binding.videoStatus.text = videoItem.description?.takeIf { it.isNotBlank() }?.let { "简介：$it" } ?: "简介：暂无简介。"
            // The prefix is always shown, so a missing newchapter leaves just the label.
            binding.videoNewChapter.text = "状态："+videoItem.newchapter?.takeIf { it.isNotBlank() }.orEmpty()

            // The placeholder is set explicitly in the else branch so that a recycled view never
            // keeps the previous item's cover.
            if (videoItem.manhuaid != 0) {
                val ctx = binding.root.context
                val url = AppConfigHelper.getPhotoCoverUrl(ctx, videoItem.manhuaid)
                ImageLoader.getInstance(ctx).load(url, binding.videoCover, R.drawable.w)
            } else {
                binding.videoCover.setImageResource(R.drawable.w)
            }
            // The listener is set again on every bind so that it captures the item now at this
            // position.
            binding.root.setOnClickListener { onVideoClick(videoItem) }
        }

        private fun onVideoClick(videoItem: MangaItem) {
            onItemClick(videoItem)
        }
    }

    inner class VideoViewHolder(private val binding: ItemVideoBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 绑定单个视频项（封面、标题、年份/分类/地区等）到视图组件上。
         */
        fun bind(videoItem: MangaItem) {
            // Same binding steps as VideosViewHolder, applied to the fields of the other layout.
            binding.videoTitle.text = videoItem.manhuaming ?: videoItem.name ?: ""
            val parts = listOfNotNull(
                videoItem.year?.takeIf { it.isNotBlank() },
                videoItem.fenlei?.takeIf { it.isNotBlank() },
                videoItem.region?.takeIf { it.isNotBlank() }
            )
            binding.videoAuthor.text = parts.joinToString("  ").ifEmpty { "" }
            binding.videoStatus.text = videoItem.description?.takeIf { it.isNotBlank() }?.let { "简介：$it" } ?: "简介：暂无简介。"
            binding.videoNewChapter.text = "状态："+videoItem.newchapter?.takeIf { it.isNotBlank() }.orEmpty()

            if (videoItem.manhuaid != 0) {
                val ctx = binding.root.context
                val url = AppConfigHelper.getPhotoCoverUrl(ctx, videoItem.manhuaid)
                ImageLoader.getInstance(ctx).load(url, binding.videoCover, R.drawable.w)
            } else {
                binding.videoCover.setImageResource(R.drawable.w)
            }
            binding.root.setOnClickListener { onVideoClick(videoItem) }
        }

        private fun onVideoClick(videoItem: MangaItem) {
            onItemClick(videoItem)
        }
    }

    /**
     * Has no bind method: the footer layout is static.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 根据 viewType 创建对应的 ViewHolder（视频项或 footer）。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> VideoViewHolder(ItemVideoBinding.inflate(inflater, parent, false))
            1 -> VideosViewHolder(ItemVideosBinding.inflate(inflater, parent, false))
            else -> FooterViewHolder(inflater.inflate(R.layout.m0, parent, false))
        }
    }

    /**
     * 绑定指定位置的数据到 ViewHolder。
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer positions fail this check and are left unbound.
        if (position < items.size) {
            val item = items[position]
            when (holder) {
                is VideoViewHolder -> holder.bind(item)
                is VideosViewHolder -> holder.bind(item)
            }
        }
    }
}
