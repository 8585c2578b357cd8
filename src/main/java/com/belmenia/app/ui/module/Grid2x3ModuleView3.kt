/*
 * Builds a module card: a vertical card with a bold title above a two-column RecyclerView grid of
 * at most six cover cells. createView assembles the card and then calls bindData. bindData trims
 * the module data and, through setupGrid, attaches a fresh GridAdapter, or clears the adapter when
 * the list is empty. GridAdapter.onCreateViewHolder builds each cell in code, and
 * ItemViewHolder.bind fills it and loads the cover through ImageLoader. A tap goes first to the
 * listener stored by setOnItemClickListener and then starts VideoPlayerDetailActivity, while
 * SpacingItemDecoration splits a 9dp gap between the two columns.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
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
 * 3行2列网格模块视图
 * 网格：每行显示两个，最多显示 6 个条目。
 */
class Grid2x3ModuleView3(context: Context) : BaseModuleView(context) {

    companion object {
        private const val TAG = "Grid2x3ModuleView3"
        /**
         * bindData applies this cap with take, so a module with ten items shows its first six as
         * three rows of two, and a shorter list shows in full.
         */
        private const val MAX_ITEMS = 6
    }

    /**
     * Holds the items of the current adapter. bindData replaces it on each call, and setupGrid
     * hands it to the new GridAdapter.
     */
    private var currentData: List<MangaItem> = emptyList()
    /**
     * Assigned only in createView. Before that, bindData and setupGrid reach it through
     * recyclerView?, so no adapter gets attached.
     */
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: GridAdapter? = null
    /**
     * The click lambda reads this when a cell is tapped, not when the grid is built, so a listener
     * set after setupGrid still receives taps.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        // 根容器
        val containerLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // 底部外边距为 0
            val spacing = 0
            // Every dp value here is multiplied by the display density and truncated to whole
            // pixels. For example, at density 2.75, 9dp is 24.75 and becomes 24 px.
            layoutParams.bottomMargin = (spacing * context.resources.displayMetrics.density).toInt()
            layoutParams.leftMargin = (9 * context.resources.displayMetrics.density).toInt()
            layoutParams.rightMargin = (9 * context.resources.displayMetrics.density).toInt()
            
            this.layoutParams = layoutParams
            setPadding(0, 0, 0, 0) // 容器不设内边距
            setBackgroundResource(R.drawable.module_background)
        }

        // 标题
        val titleView = TextView(context).apply {
            text = moduleData.title
            textSize = 18f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, Typeface.BOLD)

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topMargin = (12 * context.resources.displayMetrics.density).toInt()
            layoutParams.bottomMargin = (9 * context.resources.displayMetrics.density).toInt()
            layoutParams.leftMargin = 0
            this.layoutParams = layoutParams
        }
        containerLayout.addView(titleView)

        // 网格 RecyclerView
        recyclerView = RecyclerView(context).apply {
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            this.layoutParams = layoutParams
            // The grid uses two spans, and the decoration below is given the same span count of 2.
            // Changing one without the other misplaces the column gaps.
            layoutManager = GridLayoutManager(context, 2) // 2列
            // 列间距 9dp
            addItemDecoration(SpacingItemDecoration(2, (9 * context.resources.displayMetrics.density).toInt(), false))
        }
        // bindData has to run after recyclerView is assigned and added, because setupGrid attaches
        // the adapter through recyclerView?.
        containerLayout.addView(recyclerView)

        // 绑定数据
        bindData(containerLayout, moduleData)

        return containerLayout
    }

    override fun getModuleType(): String = "3行2列"

    override fun bindData(view: View, moduleData: ModuleData) {
        // take returns the whole list when it holds six items or fewer, so a short list passes
        // through unchanged.
        currentData = moduleData.data.take(MAX_ITEMS) // 最多 MAX_ITEMS 个条目
        // With no items the adapter is never set, so only the title shows. A later bind with empty
        // data drops the adapter set before.
        if (currentData.isNotEmpty()) {
            setupGrid()
        } else {
            recyclerView?.adapter = null
        }
    }

    override fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Creates a new adapter over currentData on every bind instead of updating the old one, so the
     * grid always matches the latest data.
     */
    private fun setupGrid() {
        // A tap on any cell reaches the host's listener and opens VideoPlayerDetailActivity through
        // start with the tapped item.
        gridAdapter = GridAdapter(currentData) { position, mangaItem ->
            // 默认点击行为：跳转到播放页
            onItemClickListener?.onItemClick(position, mangaItem)
            // This runs after the host listener, so the detail screen opens whether or not a
            // listener has been set.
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

        /**
         * Builds each cell in code: a cover frame of fixed pixel size on top, then one horizontal
         * row with the zuozhe badge followed by the title.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val pad = 8
                setPadding(0, pad, 0, pad)
            }

            val screenWidth = parent.context.resources.displayMetrics.widthPixels
            // 两列：屏幕宽度减去三份间距后的一半
            val itemWidth = (screenWidth - (9 * context.resources.displayMetrics.density).toInt() * 3) / 2
            // Worked example: a 1080 px screen at density 3 gives 9dp = 27 px, so the width is
            // (1080 - 81) / 2 = 499 px. The height is then (499 / 3) * 2 - 30 = 166 * 2 - 30 = 302
            // px, with integer division truncating at each step.
            val itemHeight = ((itemWidth / 3) * 2) - 30 // 高度取宽度的 2/3 再减 30px

            // 封面图片容器
            val imageContainer = FrameLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight).apply {
                    gravity = android.view.Gravity.CENTER_HORIZONTAL
                }
            }

            // 封面图片
            val imageView = ShapeableImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(0x80FFFFFF.toInt())
                // 4dp 圆角
                val dp = context.resources.displayMetrics.density
                // Rounds all four cover corners by 4dp through the Material shape model, which is
                // a 12 px radius at density 3.
                shapeAppearanceModel = shapeAppearanceModel.toBuilder().setAllCornerSizes(4f * dp).build()
            }
            imageContainer.addView(imageView)

            // 底部角标，默认隐藏且不加入布局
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
                visibility = View.GONE
            }

            itemLayout.addView(imageContainer)

            // 第二区：作者和标题在同一行
            val infoLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 8
                    bottomMargin = (12 * context.resources.displayMetrics.density).toInt()
                    leftMargin = 0
                }
            }

            // 作者 (独立的前置装饰框)
            val inlineAuthorView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightMargin = (2 * context.resources.displayMetrics.density).toInt()
                    topMargin = (1 * context.resources.displayMetrics.density).toInt()
                }
                textSize = 12f
                setMaxLines(1)
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(0xFFFFFFFF.toInt()) // 白字
                setPadding(8, 0, 8, 0) // 极窄高度的徽章
                background = GradientDrawable().apply {
                    setColor(0xFFD23918.toInt()) // 背景色 #D23918
                    // This radius and the padding above are raw pixels and are not scaled by
                    // density, unlike the badge's margins.
                    cornerRadius = 6f
                }
            }
            infoLayout.addView(inlineAuthorView)

            // 标题 (占满剩下空间)
            val titleView = TextView(parent.context).apply {
                // A zero width with weight 1 gives the title whatever width is left after
                // inlineAuthorView. A long title is therefore cut with an ellipsis instead of
                // pushing the badge out of the row.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    weight = 1f // 独占剩余空间撑满
                    topMargin = 6
                }
                textSize = 14f
                setMaxLines(1) // 与作者同处一行，限制为1行
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(context.getColor(android.R.color.black))
                gravity = android.view.Gravity.START
                setTypeface(null, Typeface.BOLD)
            }
            infoLayout.addView(titleView)
            itemLayout.addView(infoLayout)

            // 第三区：副标题（不加入布局）
            val subtitleView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 0
                    bottomMargin = (5 * context.resources.displayMetrics.density).toInt()
                    leftMargin = 0
                }
                textSize = 12f
                setMaxLines(2)
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(android.graphics.Color.parseColor("#666666")) // 灰色
                gravity = android.view.Gravity.START
                setTypeface(null, Typeface.NORMAL)
            }

            // The holder keeps only the views whose content changes per item; the containers need
            // no update in bind.
            return ItemViewHolder(itemLayout, imageView, titleView, subtitleView, inlineAuthorView)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // position runs from 0 to mangaList.size - 1, the range that getItemCount reports.
            holder.bind(mangaList[position], onItemClick)
        }

        override fun getItemCount(): Int = mangaList.size

        inner class ItemViewHolder(
            itemView: View,
            private val imageView: ShapeableImageView,
            private val titleView: TextView,
            private val subtitleView: TextView,
            private val authorInlineView: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // A null title falls back to a fixed placeholder. The subtitle falls back to its
                // default text both when shortBlurb is null and when it is an empty string.
                titleView.text = mangaItem.manhuaming ?: "未知标题"
                subtitleView.text = mangaItem.shortBlurb?.takeIf { it.isNotEmpty() } ?: "精彩内容正在热映..."

                // 绑定内嵌作者名字
                val authorText = mangaItem.zuozhe ?: ""
                authorInlineView.text = authorText
                // Blank text, including whitespace only, hides the badge with GONE, so the title
                // then starts at the row's left edge.
                authorInlineView.visibility = if (authorText.isNotBlank()) View.VISIBLE else View.GONE

                // Reset before loading because holders are recycled. Without it, a reused cell
                // would show the previous item's cover until the new one arrives.
                imageView.setBackgroundColor(Color.LTGRAY) // 占位背景色
                imageView.setImageDrawable(null)
                AppConfigHelper.getCoverImageUrl(itemView.context)
                // The cover address comes from AppConfigHelper.getPhotoCoverUrl, keyed by manhuaid
                // and using the outer module view's context.
                val coverUrl = AppConfigHelper.getPhotoCoverUrl(this@Grid2x3ModuleView3.context, mangaItem.manhuaid)
                ImageLoader.getInstance(itemView.context).load(coverUrl, imageView, null)

                itemView.setOnClickListener {
                    // adapterPosition is read when the cell is tapped, not when it is bound, so it
                    // gives the holder's position at click time.
                    onItemClick(adapterPosition, mangaItem)
                }
            }
        }
    }

    /**
     * RecyclerView 列间距装饰
     */
    inner class SpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        /**
         * This module passes includeEdge false, so spacing goes only between columns. Example with
         * spacing 27 and 2 spans: column 0 gets left 0 and right 27 - 27/2 = 14, and column 1 gets
         * left 27/2 = 13 and right 27 - 27 = 0, for a 27 px gap between them.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount

            if (includeEdge) {
                // With includeEdge true, the outer edges also get the full spacing. For spacing 27
                // and 2 spans, column 0 gets 27 left and 13 right, and column 1 gets 14 left and
                // 27 right.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                // Both branches set zero vertical offsets, so the space between rows comes from
                // the cells' own padding and margins.
                outRect.top = 0
                outRect.bottom = 0
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }
}
