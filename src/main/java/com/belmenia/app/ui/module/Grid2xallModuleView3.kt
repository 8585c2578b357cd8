/*
 * Builds a titled two-column grid of cards for one module: createView lays out a vertical
 * container holding a bold title and a RecyclerView, then hands the module data to bindData.
 * bindData keeps the item list and either builds a fresh GridAdapter over it or clears the adapter
 * when the list is empty. The adapter builds each card entirely in code: a cover image with a row
 * of overlaid tags, and a title line. The holder fills those views with fallback texts and loads
 * the cover through ImageLoader. A tap goes first to the host's listener and then to
 * VideoPlayerDetailActivity. setupGrid reaches the grid through recyclerView, so an adapter is
 * only attached once createView has stored that field.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData
import app.settings.AppConfigHelper
import app.startup.ImageLoader

/**
 * 网格模块View，两列展示
 * 对应API中的 "3行all列" moduleType
 */
class Grid2xallModuleView3(context: Context) : BaseModuleView(context) {

    companion object {
        private const val MAX_ITEMS = 6
        private const val TAG = "Grid2xallModuleView"
    }

    /**
     * Stays null until createView runs; setupGrid and bindData go through it null-safely, so a
     * bind before createView attaches nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: GridAdapter? = null

    override fun getModuleType(): String {
        return "3行all列"
    }

    /**
     * May stay null; taps then still open the detail screen, they just skip this callback.
     */
    private var onItemClickListener: BaseModuleView.OnItemClickListener? = null
    /**
     * Starts empty and is replaced wholesale on every bindData; GridAdapter keeps the list it was
     * built with, not this field.
     */
    private var currentData: List<MangaItem> = emptyList()

    override fun setOnItemClickListener(listener: BaseModuleView.OnItemClickListener?) {
        this.onItemClickListener = listener
    }

    /**
     * 设置网格布局
     */
    private fun setupGrid() {
        // Every grid click reaches the host's listener and opens the detail screen for the tapped
        // item through start.
        gridAdapter = GridAdapter(currentData) { position, item ->
            onItemClickListener?.onItemClick(position, item)
            VideoPlayerDetailActivity.start(context, item)
        }

        // Each call installs a new adapter, so the grid rebinds every holder rather than updating
        // items one by one.
        recyclerView?.adapter = gridAdapter
    }

    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        // 顶层容器
        val rootContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // dp values are scaled by density and truncated by toInt, e.g. 9dp at density 2.75
                // gives 24.75, stored as 24 px.
                bottomMargin = (2 * context.resources.displayMetrics.density).toInt()
                leftMargin = (9 * context.resources.displayMetrics.density).toInt()
                rightMargin = (9 * context.resources.displayMetrics.density).toInt()
                topMargin = (8 * context.resources.displayMetrics.density).toInt()
            }
            setPadding(0,0,0,0)
            setBackgroundResource(R.drawable.K)
        }

        // 标题
        val titleTextView = TextView(context).apply {
            text = moduleData.title
            textSize = 18f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, android.graphics.Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (0 * context.resources.displayMetrics.density).toInt()
                bottomMargin = (11 * context.resources.displayMetrics.density).toInt()
                leftMargin = 0
            }
        }
        rootContainer.addView(titleTextView)

        // 网格列表：两列，横向间距9dp，纵向间距12dp
        val recyclerViewInstance = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT // 高度自适应
            )
            // The span count of 2 must match the spanCount given to SpaceItemDecoration, or the
            // column found by position % spanCount no longer matches the real column.
            layoutManager = GridLayoutManager(context, 2)
            // With includeEdge false, gaps appear only between cells, never on the grid's outer
            // edges; at density 3 that is 27 px between columns and 36 px between rows.
            addItemDecoration(SpaceItemDecoration(2, (9 * context.resources.displayMetrics.density).toInt(), (12 * context.resources.displayMetrics.density).toInt(), false))
        }

        // 更新类成员引用
        this.recyclerView = recyclerViewInstance
        // recyclerView must be stored before bindData runs below, since setupGrid attaches the
        // adapter only through that field.
        rootContainer.addView(recyclerViewInstance)

        // 绑定数据（数据非空时 bindData 内会调用 setupGrid）
        bindData(rootContainer, moduleData)

        return rootContainer
    }

    override fun bindData(view: View, moduleData: ModuleData) {
        // currentData must be set before setupGrid, because the new adapter captures this list
        // when it is built. An empty list skips setup and drops any earlier adapter.
        currentData = moduleData.data
        if (currentData.isNotEmpty()) {
            setupGrid()
        } else {
            recyclerView?.adapter = null
        }
    }

    /**
     * 网格适配器
     */
    private inner class GridAdapter(
        private val mangaList: List<MangaItem>,
        private val onItemClick: (Int, MangaItem) -> Unit
    ) : RecyclerView.Adapter<GridAdapter.MangaViewHolder>() {

        /**
         * Every item shares one view type, so each holder is built by this same code path with no
         * layout inflation.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            val cardView = CardView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The 4dp card radius is drawn again by the GradientDrawable background below, so
                // both corner values need to change together.
                radius = 4 * parent.context.resources.displayMetrics.density
                cardElevation = 0 * parent.context.resources.displayMetrics.density
                elevation = 0 * parent.context.resources.displayMetrics.density
                val cardBackground = GradientDrawable()
                cardBackground.setColor(Color.parseColor("#FFFFFFFF"))
                cardBackground.setStroke(0, Color.parseColor("#CCCCCC"))
                cardBackground.cornerRadius = 4 * parent.context.resources.displayMetrics.density
                background = cardBackground
            }

            // 容器布局
            val containerLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(0,0,0,0)
            }

            // 封面图 FrameLayout + 标签 overlay
            val screenWidth = parent.context.resources.displayMetrics.widthPixels
            // Calculate the height of the cover image based on the number of columns and aspect ratio
            val coverHeight = (screenWidth / 2- 80) / 3 * 4
            val coverFrame = FrameLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    coverHeight
                )
            }
            val imageViewCover = ShapeableImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                // CENTER_CROP fills the fixed-height frame and crops whatever overflows, so covers
                // with other proportions never stretch.
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(Color.LTGRAY)
                // The cover corners are 6dp, against 4dp for the card around it.
                val radius = 6 * parent.context.resources.displayMetrics.density
                shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                    .setAllCornerSizes(radius)
                    .build()
            }
            // The image is added first, so the tag row added to the same FrameLayout later is
            // drawn on top of it.
            coverFrame.addView(imageViewCover)

            // 封面底部标签栏 overlay (bottom-start)
            val authorTagOverlay = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The tags sit on the cover's bottom-start corner. These margins are raw
                    // pixels, not dp, so their physical size changes with screen density.
                    gravity = Gravity.BOTTOM or Gravity.START
                    setMargins(36, 0, 8, 20)
                }
            }
            val authorTagTextView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    this.rightMargin = 12
                    this.bottomMargin = 12
                }
                textSize = 12f
                // A single line with an end ellipsis keeps long tag text from wrapping and growing
                // the overlay's height.
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(Color.BLACK)
                setPadding(16, 6, 16, 6)
                val background = GradientDrawable()
                background.setColor(Color.parseColor("#F2D791"))
                background.cornerRadius = 6f
                setBackground(background)
            }
            authorTagOverlay.addView(authorTagTextView)

            // 类型覆盖标签
            val typeTagTextView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    this.rightMargin = 12
                }
                textSize = 12f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(Color.WHITE)
                setPadding(16, 6, 16, 6)
                val background = GradientDrawable()
                background.setColor(Color.parseColor("#EE3962"))
                background.cornerRadius = 6f
                setBackground(background)
            }
            // The three tags line up left to right in the order they are added: author, then type,
            // then region.
            authorTagOverlay.addView(typeTagTextView)

            // 地区覆盖标签
            val regionTagTextView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    // The region tag is last in the row, so it needs no gap on its right.
                    this.rightMargin = 0
                }
                textSize = 12f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(Color.parseColor("#A42227"))
                setPadding(16, 6, 16, 6)
                val background = GradientDrawable()
                background.setColor(Color.parseColor("#FED6B8"))
                background.cornerRadius = 6f
                setBackground(background)
            }
            authorTagOverlay.addView(regionTagTextView)

            // 将标签容器添加到FrameLayout
            coverFrame.addView(authorTagOverlay)

            containerLayout.addView(coverFrame)

            // 标题
            val titleTextView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Raw pixel margins, unlike the density-scaled values used for the module
                    // container.
                    setMargins(24, 10, 24, 10)
                }
                textSize = 16f
                maxLines = 1
                setTextColor(context.getColor(android.R.color.black))
                gravity = Gravity.START
                setTypeface(null, Typeface.NORMAL)
            }
            containerLayout.addView(titleTextView)

            // 演员容器（未加入卡片布局）
            val actorContainer = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(24, 0, 28, 36)
                }
                clipToPadding = false
                clipChildren = false
            }

            val categoryTag = TextView(parent.context).apply {
                // This text is only a starting value; bind overwrites it from fenlei or its
                // fallback.
                text = "剧集"
                textSize = 10f
                setTextColor(Color.WHITE)
                includeFontPadding = false
                // Padding is 3dp left, 0 top, 2dp right and 1dp bottom, scaled by density and
                // truncated.
                setPadding((3 * context.resources.displayMetrics.density).toInt(), (0 * context.resources.displayMetrics.density).toInt(), (2 * context.resources.displayMetrics.density).toInt(), (1 * context.resources.displayMetrics.density).toInt())
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(Color.parseColor("#FF6847"))
                gradientDrawable.cornerRadius = 2 * context.resources.displayMetrics.density
                background = gradientDrawable
                compoundDrawablePadding = 0

                // Load custom icon
                val drawable = ContextCompat.getDrawable(context, R.drawable.M)
                drawable?.let { d ->
                    val mutableDrawable = d.mutate()

                    DrawableCompat.setTint(mutableDrawable, Color.WHITE)
                    val drawableWidth = 34
                    val drawableHeight = 30
                    val drawableLeft = 0
                    val drawableTop = 0
                    val drawableRight = drawableWidth + drawableLeft // Assuming drawableLeft is 0
                    val drawableBottom = drawableHeight + drawableTop // Assuming drawableTop is 0

                    // Bounds are 34x30 px and the inset takes 4 px on the right, so the icon
                    // itself is drawn in the left 30x30 px area.
                    val insetDrawable = InsetDrawable(mutableDrawable, drawableLeft, drawableTop, 4, 0) // Apply horizontal shift
                    insetDrawable.setBounds(0, 0, drawableRight, drawableBottom)
                    // setCompoundDrawables uses the bounds already set on the drawable rather than
                    // its intrinsic size, so setBounds has to come first.
                    setCompoundDrawables(insetDrawable, null, null, null)
                }
            }
            actorContainer.addView(categoryTag)

            val textActor = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    this.leftMargin = 12
                }
                // A starting value only; bind replaces it with actor or the fallback text.
                text = "沙溢,陈瑾,曹炳"
                textSize = 12f
                setTextColor(Color.GRAY)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_VERTICAL
            }

            // Add containerLayout to cardView
            cardView.addView(containerLayout)

            // The holder keeps direct references to the views it fills, so bind never needs to
            // look them up again.
            return MangaViewHolder(
                cardView,
                imageViewCover,
                titleTextView,
                authorTagTextView,
                categoryTag,
                textActor,
                typeTagTextView,
                regionTagTextView
            )
        }

        override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
            // mangaList is fixed when the adapter is built; showing new data takes a new adapter
            // through bindData.
            holder.bind(mangaList[position], onItemClick)
        }

        override fun getItemCount(): Int = mangaList.size

        /**
         * ViewHolder类
         */
        inner class MangaViewHolder(
            itemView: View,
            private val imageView: ShapeableImageView,
            private val titleView: TextView,
            private val authorView: TextView,
            private val categoryTag: TextView,
            private val actorText: TextView,
            private val typeOverlayTag: TextView,
            private val regionOverlayTag: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // Elvis fallbacks only replace null fields; an empty string from the data is shown
                // as it is.
                titleView.text = mangaItem.manhuaming ?: "未知标题"
                categoryTag.text = mangaItem.fenlei ?: "剧集"
                actorText.text = mangaItem.actor ?: "佚名"
                authorView.text = mangaItem.zuozhe ?: ""
                // The type overlay and the category tag both read fenlei and share the same
                // fallback.
                typeOverlayTag.text = mangaItem.fenlei ?: "剧集"
                regionOverlayTag.text = mangaItem.region ?: "大陆"

                // The fallbacks are never empty, so a tag is hidden only when its field is a
                // non-null empty string, e.g. fenlei = "" hides the type tag, while fenlei = null
                // shows the fallback text.
                typeOverlayTag.visibility = if (typeOverlayTag.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                regionOverlayTag.visibility = if (regionOverlayTag.text.isNullOrEmpty()) View.GONE else View.VISIBLE

                // A recycled holder is reset to grey with no image, so the previous item's cover
                // does not show while the new one loads.
                imageView.setBackgroundColor(Color.LTGRAY)
                imageView.setImageDrawable(null)

                val imgHost = AppConfigHelper.getCoverImageUrl(itemView.context)
                // The cover address is derived from manhuaid through AppConfigHelper.
                val imgUrl = AppConfigHelper.getPhotoCoverUrl(this@Grid2xallModuleView3.context, mangaItem.manhuaid)

                ImageLoader.getInstance(itemView.context).load(imgUrl, imageView, null)

                // adapterPosition is read when the tap happens, not when the holder is bound, so
                // it follows later moves of the item.
                itemView.setOnClickListener { onItemClick(adapterPosition, mangaItem) }
            }
        }
    }

    /**
     * 间距装饰器
     */
    private inner class SpaceItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val verticalSpacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Offsets depend only on the adapter position, so every cell in a column gets the same
            // side insets.
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount

            if (includeEdge) {
                // When includeEdge is true and spacing is 27 with 2 spans, column 0 gets left 27
                // and right 13 while column 1 gets left 14 and right 27, giving full outer edges
                // and a 27 px middle gap.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                // Only the first row gets a top inset here; each row then adds its own bottom
                // inset.
                if (position < spanCount) {
                    outRect.top = verticalSpacing
                }
                outRect.bottom = verticalSpacing
            } else {
                // When includeEdge is false and spacing is 27, column 0 gets left 0 and right 27 -
                // 13 = 14, while column 1 gets left 13 and right 27 - 27 = 0, so the middle gap
                // adds up to 27 px and the outer edges get none.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // The first row gets no top inset and later rows get verticalSpacing, so the gap
                // between rows is verticalSpacing and there is none above or below the grid.
                outRect.top = if (position >= spanCount) verticalSpacing else 0
                outRect.bottom = 0
            }
        }
    }
}
