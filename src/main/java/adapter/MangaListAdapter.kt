/*
 * Binds manga entries to rows that show a cover, a title and an optional author badge, and reports
 * taps through the constructor callback. setMangaList stores the given list and triggers a full
 * rebind. onBindViewHolder then reads the list by position and styles the row. It builds the cover
 * address from the config helper and the item's id, and hands loading to the shared image loader
 * with a placeholder.
 */
package adapter

import android.graphics.drawable.GradientDrawable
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

/**
 * 漫画列表适配器
 *
 * 用于展示漫画数据，包括：
 * - 漫画封面
 * - 漫画标题
 * - 作者信息
 *
 */
class MangaListAdapter(
    private val onItemClick: (MangaItem) -> Unit  // 点击回调
) : RecyclerView.Adapter<MangaListAdapter.MangaViewHolder>() {

    /** 漫画数据列表 */
    private var mangaList: List<MangaItem> = emptyList()

    /**
     * 漫画项 ViewHolder
     *
     * 持有列表项视图的引用，避免重复查找 findViewById
     */
    inner class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 漫画封面图片 */
        val coverView: ShapeableImageView = itemView.findViewById(R.id.Q0)
        /** 漫画标题 */
        val titleView: TextView = itemView.findViewById(R.id.f4)
        /** 作者 */
        val authorView: TextView = itemView.findViewById(R.id.o)
    }

    /**
     * 创建 ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.q0, parent, false)
        return MangaViewHolder(view)
    }

    /**
     * 绑定数据到 ViewHolder
     *
     * 在 onCreateViewHolder 之后调用，用于绑定位置数据
     */
    override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
        val item = mangaList[position]
        holder.titleView.text = item.manhuaming

        // 作者：有作者显示带黑色半透明背景，无作者隐藏
        val author = item.zuozhe ?: ""
        if (!author.isBlank()) {
            holder.authorView.visibility = View.VISIBLE
            holder.authorView.text = author
            // Converts 4dp to pixels, so at density 2.0 the badge corners are 8px.
            val radius = 4 * holder.itemView.context.resources.displayMetrics.density
            val bg = GradientDrawable().apply {
                setColor(0x80000000.toInt()) // 黑色半透明
                cornerRadius = radius
            }
            holder.authorView.background = bg
        } else {
            // Rows are recycled, so the badge must be hidden explicitly or a previous item's
            // author would stay visible.
            holder.authorView.visibility = View.GONE
        }

        // 封面圆角 4dp
        val radiusDp = 4f
        val cornerRadius = radiusDp * holder.itemView.context.resources.displayMetrics.density
        // Runs on every bind; toBuilder keeps the existing shape settings and replaces only the
        // corner sizes.
        holder.coverView.shapeAppearanceModel = holder.coverView.shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(cornerRadius).build()

        val url = AppConfigHelper.getPhotoCoverUrl(holder.itemView.context, item.manhuaid)
        ImageLoader.getInstance(holder.itemView.context).load(url, holder.coverView, R.drawable.w)

        // 点击事件
        holder.itemView.setOnClickListener {
            // The lambda captures this bind's item, so a recycled row reports the item it
            // currently shows.
            onItemClick(item)
        }
    }

    /**
     * 返回列表项总数
     */
    override fun getItemCount(): Int = mangaList.size

    /**
     * 更新漫画列表
     *
     * @param newMangaList 新的漫画数据列表
     */
    fun setMangaList(newMangaList: List<@JvmWildcard MangaItem>) {
        // Keeps the passed list itself, not a copy.
        mangaList = newMangaList
        notifyDataSetChanged()  // 通知 RecyclerView 数据已更新
    }
}
