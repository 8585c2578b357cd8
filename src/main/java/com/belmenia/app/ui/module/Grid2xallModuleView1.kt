/*
 * Builds a titled two-column card grid for one module from a ModuleData list. createView assembles
 * a vertical container holding a title and a RecyclerView with a two-span GridLayoutManager and a
 * spacing decoration, then hands off to bindData. bindData either gives the grid a fresh
 * MangaAdapter or clears it when the list is empty. The adapter builds each card in code: a cover
 * with an overlaid badge, a title line, and a tag plus actor line. Its view holder fills those
 * views per item and loads the cover through ImageLoader. A card tap first notifies the listener
 * from setOnItemClickListener, then opens VideoPlayerDetailActivity; the listener is read at tap
 * time, so it can be set before or after the grid is built.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData
import app.settings.AppConfigHelper
import app.startup.ImageLoader

class Grid2xallModuleView1(context: Context) : BaseModuleView(context) {
    companion object {
        private const val TAG = "Grid2xallModuleView"
        private const val MAX_ITEMS = 6
    }

    /**
     * Set in createView and null until then; before that, bindData's adapter changes do nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: MangaAdapter? = null
    /**
     * Snapshot of the last bound list; setupGrid hands this same list to the adapter.
     */
    private var currentData: List<MangaItem> = emptyList()
    private var onItemClickListener: BaseModuleView.OnItemClickListener? = null


    override fun getModuleType(): String = "3行all列"

    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {

                // Margins are given in dp and scaled by density; at density 3 the container gets
                // 27 px left and right, 24 px top and 6 px bottom.
                bottomMargin = (2 * resources.displayMetrics.density).toInt()
                leftMargin = (9 * resources.displayMetrics.density).toInt()
                rightMargin = (9 * resources.displayMetrics.density).toInt()
                topMargin = (8 * resources.displayMetrics.density).toInt()
            }
            // This bottom padding is raw pixels, not scaled by density.
            setPadding(0, 0, 0, 24)

            setBackgroundResource(R.drawable.K)
        }

        val titleView = TextView(context).apply {
            text = moduleData.title
            textSize = 18f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (0 * resources.displayMetrics.density).toInt()
                bottomMargin = (11 * resources.displayMetrics.density).toInt()
                leftMargin = 0 // 左边距为0
            }
        }
        container.addView(titleView)

        // 创建 RecyclerView
        val recyclerView = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Two spans here must match the spanCount passed to the decoration, which derives each
            // item's column as position modulo that count.
            layoutManager = GridLayoutManager(context, 2)

            val spacing = (9 * resources.displayMetrics.density).toInt()
            val edgeSpacing = (14 * resources.displayMetrics.density).toInt()

            // With includeEdge false, only the gaps between columns and between rows get offsets;
            // the outer left and right edges get none.
            addItemDecoration(
                GridSpacingItemDecoration(
                    2,
                    spacing,
                    edgeSpacing,
                    false
                )
            )

            // Turning off clipping lets items and their card shadows draw into the bottom padding
            // instead of being cut off there.
            clipToPadding = false
            // Bottom padding is edgeSpacing plus 8 dp; at density 3 that is 42 + 24 = 66 px.
            setPadding(
                0, 0, 0,

                edgeSpacing + (8 * resources.displayMetrics.density).toInt()
            )
        }

        // Must be stored before bindData runs, because setupGrid sets the adapter through this
        // field; in the other order the first bind would find null and show no items.
        this.recyclerView = recyclerView
        container.addView(recyclerView)

        // 绑定数据
        bindData(container, moduleData)

        return container
    }

    override fun bindData(view: View, moduleData: ModuleData) {

        // When the list is empty no adapter is set up, and the grid drops any adapter it already
        // had.
        currentData = moduleData.data
        if (currentData.isNotEmpty()) {
            setupGrid()
        } else {
            recyclerView?.adapter = null
        }
    }

    /**
     * A new adapter is built on every non-empty bind instead of updating the old one, so each
     * rebind replaces the grid's whole content.
     */
    private fun setupGrid() {
        gridAdapter = MangaAdapter(currentData) { position, item ->
            // 跳转到详情页
            onItemClickListener?.onItemClick(position, item)
            // For every tap, the external listener is notified before the detail screen is
            // started.
            VideoPlayerDetailActivity.start(context, item)
        }

        recyclerView?.adapter = gridAdapter
    }

    override fun setOnItemClickListener(listener: BaseModuleView.OnItemClickListener?) {
        this.onItemClickListener = listener
    }


    /**
     * Splits the spacing between neighbours in a row so that every column keeps the same content
     * width.
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val edgeSpacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // The column comes from the adapter position, which holds only while every item spans
            // one column.
            val column = position % spanCount

            if (includeEdge) {
                // With spacing 27 and two columns, column 0 gets left 27 and right 13, and column
                // 1 gets left 14 and right 27, so the middle gap is 13 + 14 = 27 px.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) outRect.top = edgeSpacing
                outRect.bottom = edgeSpacing
            } else {
                // With spacing 27, column 0 gets left 0 and right 27 − 13 = 14, and column 1 gets
                // left 13 and right 0, so the middle gap is 27 px and the outer edges get nothing.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // Only rows after the first get edgeSpacing above them, so the first row sits
                // directly under the title.
                outRect.top = if (position >= spanCount) edgeSpacing else 0
                outRect.bottom = 0
            }
        }
    }

    /**
     * Keeps the list given at construction and never changes it; showing a different list goes
     * through a new adapter from setupGrid.
     */
    inner class MangaAdapter(
        private val mangaList: List<MangaItem>,
        private val onItemClick: (Int, MangaItem) -> Unit
    ) : RecyclerView.Adapter<MangaAdapter.MangaViewHolder>() {

        /**
         * Builds the whole card tree in code and passes its child views to the holder, so bind
         * never has to look them up.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {

            val cardView = CardView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                radius = 4 * resources.displayMetrics.density  //圆角半径
                cardElevation = 8 * resources.displayMetrics.density // 添加阴影效果

                this.elevation = 8 * resources.displayMetrics.density
                // Compat padding reserves room inside the card for its shadow, so the elevation
                // set above is not clipped by neighbouring cells.
                useCompatPadding = true



                val background = GradientDrawable().apply {
                    setColor(Color.parseColor("#fffffeee")) // 白色背景
                    setStroke(0, Color.parseColor("#a0cccccc")) // 浅灰色边框
                    cornerRadius = 4 * resources.displayMetrics.density // 背景圆角
                }
                this.background = background
            }

            val contentLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(0, 0, 0, 0) // 内部内容内边距
            }

            // 3:4 比例 (宽:高 = 3:4)
            val imageWidth = parent.context.resources.displayMetrics.widthPixels / 2 - 80 // 两列，减去边距
            val coverHeight = (imageWidth / 3) * 4 // 3:4 比例高度
            val coverContainer = FrameLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    coverHeight
                )
            }

            val cover = ShapeableImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(0xFFCCCCCC.toInt())
            }
            coverContainer.addView(cover)

            // Added after the cover, so it is drawn on top of the image at its bottom-start
            // corner; its margins and padding are raw pixels.
            val author = TextView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.START or Gravity.BOTTOM
                    setMargins(
                        36, // 左边距
                        0,  // 上边距
                        8, // 右边距
                        20  // 下边距
                    )
                }
                textSize = 12f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(0xFFFFFFFF.toInt())
                setPadding(6, 3, 6, 3)

                // The semi-transparent dark backing keeps the white badge text readable over any
                // cover.
                val background = GradientDrawable().apply {
                    setColor(0x80000000.toInt())
                    cornerRadius = 6f // 圆角半径
                }
                this.background = background
            }
            coverContainer.addView(author)

            contentLayout.addView(coverContainer)

            val title = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(24, 24, 28, 10)
                }
                textSize = 16f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(context.getColor(android.R.color.black))
                gravity = Gravity.START
                setTypeface(null, Typeface.BOLD)
            }
            contentLayout.addView(title)

            val authorLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(24, 0, 28, 36)
                }
                clipToPadding = false
                clipChildren = false
            }

            // Coloured tag label; the text set here is a default that bind replaces with the
            // item's category.
            val category = TextView(parent.context).apply {
                text = "剧集"
                textSize = 10f
                setTextColor(Color.WHITE)
                includeFontPadding = false

                val paddingH = (4 * parent.context.resources.displayMetrics.density).toInt()
                val paddingV = (1 * parent.context.resources.displayMetrics.density).toInt()
                setPadding(paddingH, paddingV, paddingH, paddingV)

                val drawable = GradientDrawable().apply {
                    setColor(Color.parseColor("#FF6847"))
                    cornerRadius = 2 * parent.context.resources.displayMetrics.density
                }
                background = drawable

                // 添加左侧图标
                val spacingDp = 0
                val pixels = (spacingDp * parent.context.resources.displayMetrics.density).toInt()
                val tagIcon = androidx.core.content.ContextCompat.getDrawable(
                    parent.context,
                    R.drawable.M
                )
                // mutate gives this view its own drawable state, so tinting it white does not
                // change other users of the same resource.
                tagIcon?.mutate()?.let { wrappedDrawable ->
                    androidx.core.graphics.drawable.DrawableCompat.setTint(
                        wrappedDrawable,
                        android.graphics.Color.WHITE
                    )

                    val insetDrawable = android.graphics.drawable.InsetDrawable(
                        wrappedDrawable,
                        pixels, // left
                        0,      // top
                        pixels, // right
                        0       // bottom
                    )

                    // setCompoundDrawables draws the drawable within its current bounds, so they
                    // must be set here; with empty bounds the icon would not appear.
                    insetDrawable.setBounds(0, 0, insetDrawable.intrinsicWidth, insetDrawable.intrinsicHeight)

                    setCompoundDrawables(insetDrawable, null, null, null)
                }
                compoundDrawablePadding = 0
            }
            authorLayout.addView(category)

            // 添加 actor 文本
            val actor = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftMargin = 12 // 与分类标签的间距
                    topMargin = 3
                }
                // Placeholder only; bind always overwrites it.
                text = "沙溢,陈瑾,曹炳" // 示例文本，将在 onBindViewHolder 中覆盖
                textSize = 13f
                setTextColor(android.graphics.Color.GRAY)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_VERTICAL
            }
            authorLayout.addView(actor)

            contentLayout.addView(authorLayout)

            cardView.addView(contentLayout)

            return MangaViewHolder(cardView, cover, title, author, category, actor)
        }

        override fun getItemCount(): Int {
            return mangaList.size
        }

        override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
            val item = mangaList[position]
            holder.bind(item) { itemPosition, mangaItem ->
                onItemClick(itemPosition, mangaItem)
            }
        }

        inner class MangaViewHolder(
            itemView: View,
            private val cover: ShapeableImageView,
            private val title: TextView,
            private val author: TextView,
            private val category: TextView,
            private val actor: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // Each text field falls back to a default when the item's value is null, so a
                // recycled holder never keeps text from the previous item.
                title.text = mangaItem.manhuaming ?: "未知标题" //漫画名

                // 设置分类标签
                category.text = mangaItem.fenlei ?: "剧集"

                // 设置 actor 文本
                actor.text = mangaItem.actor ?: "佚名"

                // 设置 author/zuozhe 文本
                author.text = mangaItem.zuozhe ?: ""

                // Clearing the image before the load keeps a recycled card from showing the
                // previous item's cover while the new one arrives.
                cover.setBackgroundColor(0xFFCCCCCC.toInt())
                cover.setImageDrawable(null)//仅仅清空封面图片

                AppConfigHelper.getCoverImageUrl(itemView.context)
                // The cover URL is built from the item's manhuaid rather than read from the item
                // directly.
                val coverUrl = AppConfigHelper.getPhotoCoverUrl(
                    this@Grid2xallModuleView1.context,
                    mangaItem.manhuaid
                )

                ImageLoader.getInstance(itemView.context).load(
                    coverUrl,
                    cover,
                    null
                )

                // 设置点击事件
                itemView.setOnClickListener {
                    // adapterPosition is read when the tap happens, so the reported position is
                    // where the item sits at that moment, not where it was when bound.
                    onItemClick(adapterPosition, mangaItem)
                }
            }
        }
    }
}
