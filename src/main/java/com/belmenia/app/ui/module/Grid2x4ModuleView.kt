/*
 * Builds a module card: a bold title above a three-column RecyclerView of cells, each showing a
 * cover with a title underneath, with one cell for every item in the module data. createView
 * assembles the card and calls bindData. bindData attaches a new GridAdapter through setupGrid, or
 * clears the adapter when the list is empty. ItemViewHolder.bind fills each cell, builds the cover
 * address from the configured base and the item's fengmiantu path, and loads it through
 * ImageLoader. A tap calls the listener saved by setOnItemClickListener, read at tap time, and
 * then starts VideoPlayerDetailActivity.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigHelper
import app.startup.ImageLoader
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData

/**
 * 2行4列网格模块视图
 * 网格按 3 列展示，上图下文。
 */
class Grid2x4ModuleView(context: Context) : BaseModuleView(context) {

    companion object {
        private const val TAG = "Grid2x4ModuleView"
    }

    private var currentData: List<MangaItem> = emptyList()
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: GridAdapter? = null
    private var onItemClickListener: OnItemClickListener? = null


    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        // 创建根容器
        val containerLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // 底部外边距 12dp
            val spacing = 12
            layoutParams.bottomMargin = (spacing * context.resources.displayMetrics.density).toInt()
            this.layoutParams = layoutParams
            // This padding is in raw pixels, unlike the bottom margin above, which is scaled by
            // density.
            setPadding(36, 28, 36, 16)
            setBackgroundResource(R.drawable.module_background) 
        }

        // 创建分类名标题
        val titleView = TextView(context).apply {
            text = moduleData.title
            textSize = 22f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, Typeface.BOLD)
            
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 12 
            layoutParams.leftMargin = 12
            this.layoutParams = layoutParams
        }
        containerLayout.addView(titleView)

        // 创建 RecyclerView（网格）
        recyclerView = RecyclerView(context).apply {
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            this.layoutParams = layoutParams
            // No spacing decoration is added here. The gaps between the three columns come from
            // each cell's 8 px padding and from centring the fixed-width cover inside its cell.
            layoutManager = GridLayoutManager(context, 3) // 3列
        }
        // bindData has to follow the assignment of recyclerView, because setupGrid reaches it
        // through recyclerView? and would otherwise attach nothing.
        containerLayout.addView(recyclerView)

        // 绑定数据
        bindData(containerLayout, moduleData)

        return containerLayout
    }

    override fun getModuleType(): String = "2行4列"

    override fun bindData(view: View, moduleData: ModuleData) {
        // There is no item limit here: every entry in moduleData.data becomes a cell. A list of
        // 10, for example, fills four rows of three, with one cell in the last row.
        currentData = moduleData.data
        if (currentData.isNotEmpty()) {
            setupGrid()
        } else {
            recyclerView?.adapter = null
        }
    }

    override fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    private fun setupGrid() {
        // The host listener runs first, then the detail screen opens, even when no listener has
        // been set.
        gridAdapter = GridAdapter(currentData) { position, mangaItem ->
            onItemClickListener?.onItemClick(position, mangaItem)
            VideoPlayerDetailActivity.start(context, mangaItem)
        }
        recyclerView?.adapter = gridAdapter
    }



    /**
     * 网格适配器
     */
    inner class GridAdapter(
        private val mangaList: List<MangaItem>,
        private val onItemClick: (Int, MangaItem) -> Unit
    ) : RecyclerView.Adapter<GridAdapter.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val pad = 8
                setPadding(pad, pad, pad, pad)
            }

            val screenWidth = parent.context.resources.displayMetrics.widthPixels
            // 宽度取屏幕宽度的 9/32
            val itemWidth = screenWidth / 32 * 9 
            // Worked example: a 1080 px screen gives 1080 / 32 = 33 after integer division, times
            // 9 = 297 px wide, and (297 / 3) * 4 = 396 px tall. Because the division comes first
            // and drops the remainder, the width ends up slightly under 9/32 of the screen.
            val itemHeight = (itemWidth / 3) * 4 // 高度为宽度的 4/3

            // 封面图片容器
            val imageContainer = FrameLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight).apply {
                    gravity = android.view.Gravity.CENTER_HORIZONTAL
                }
            }
            
            val imageView = ShapeableImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(0x80FFFFFF.toInt())
            }
            imageContainer.addView(imageView)

            // 底部角标
            val badgeView = TextView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = android.view.Gravity.BOTTOM or android.view.Gravity.START
                    setMargins(36, 0, 4, 24)
                }
                textSize = 12f
                setMaxLines(1)
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(0xFFFFFFFF.toInt())
                setPadding(8, 4, 8, 4)
                background = GradientDrawable().apply {
                    setColor(0x80000000.toInt())
                    cornerRadius = 8f
                }
            }
            // The badge overlays the bottom-left corner of the cover. It is passed to the holder
            // as authorView, so it is the view that shows zuozhe.
            imageContainer.addView(badgeView)

            itemLayout.addView(imageContainer)

            // 第二区：下文标题
            val titleView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 8; bottomMargin = 16 
                }
                textSize = 14f
                setMaxLines(1)
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(context.getColor(android.R.color.black))
                gravity = android.view.Gravity.START
            }
            itemLayout.addView(titleView)

            return ItemViewHolder(itemLayout, imageView, titleView, badgeView)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(mangaList[position], onItemClick)
        }

        override fun getItemCount(): Int = mangaList.size

        inner class ItemViewHolder(
            itemView: android.view.View,
            private val imageView: ShapeableImageView,
            private val titleView: TextView,
            private val authorView: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // A null manhuaming falls back to a fixed placeholder title, and a null zuozhe
                // leaves the badge text empty.
                titleView.text = mangaItem.manhuaming ?: "未知标题"
                authorView.text = mangaItem.zuozhe ?: ""

                // Cleared first because holders are reused. Otherwise a recycled cell keeps the
                // previous cover until the new load finishes.
                imageView.setBackgroundColor(Color.LTGRAY) // 占位背景色
                imageView.setImageDrawable(null)
                val baseUrl = AppConfigHelper.getCoverImageUrl(itemView.context)
                val coverPath = mangaItem.fengmiantu ?: ""
                // The two parts are joined with a slash only when both are non-empty: base B with
                // path c.jpg gives B/c.jpg. An empty base passes the path through unchanged, and a
                // null fengmiantu becomes an empty path.
                val coverUrl = if (baseUrl.isNotEmpty() && coverPath.isNotEmpty()) {
                    "$baseUrl/$coverPath"
                } else {
                    coverPath
                }
                ImageLoader.getInstance(itemView.context).load(coverUrl, imageView, null)

                itemView.setOnClickListener {
                    // adapterPosition is read at tap time, so it matches the holder's current
                    // place in the list.
                    onItemClick(adapterPosition, mangaItem)
                }
            }
        }
    }
}
