/*
 * Shows a titled module with up to six items in a three-column grid, where each cell has a rounded
 * cover, a tan author tag pinned to the cover's top-right corner and a bold title below.
 * createView builds the container, title and RecyclerView and then calls bindData. bindData trims
 * the data and either builds a new MangaAdapter in setupGrid or removes the adapter when the list
 * is empty. Covers are loaded from a URL derived from each item's id. A tap goes first to the
 * listener stored by setOnItemClickListener and then opens VideoPlayerDetailActivity.
 * GridSpacingDecoration shares a 9dp gutter among the three columns.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData

/**
 * 网格视图模块 (1行3列类型)
 */
class GridModuleView1(context: Context) : BaseModuleView(context) {

    companion object {
        private const val TAG = "GridModuleView"
        /**
         * Caps the grid at two rows of three. bindData cuts longer lists with take, and shorter
         * lists show one cell per item.
         */
        private const val MAX_ITEMS = 6 // 最多显示两行
    }

    private var recyclerView: RecyclerView? = null
    private var gridAdapter: MangaAdapter? = null
    /**
     * The trimmed list from the most recent bind, which setupGrid passes to each new adapter.
     */
    private var currentData: List<MangaItem> = emptyList()
    /**
     * Read only when a cell is tapped, so a listener assigned after binding still takes effect.
     */
    private var onItemClickListener: BaseModuleView.OnItemClickListener? = null

    override fun getModuleType(): String = "1行3列半"

    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Each dp value is multiplied by density and truncated to pixels; at density 2.75
                // the 9dp side margins become 24px.
                bottomMargin = (4 * context.resources.displayMetrics.density).toInt()
                leftMargin = (9 * context.resources.displayMetrics.density).toInt()
                rightMargin = (9 * context.resources.displayMetrics.density).toInt()
            }
            setPadding(0, 0, 0, 0)
            setBackgroundResource(R.drawable.tu_kuang_bu_jupiao)
        }

        // 添加标题
        val titleTextView = TextView(context).apply {
            text = moduleData.title
            textSize = 18f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, android.graphics.Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (10 * context.resources.displayMetrics.density).toInt()
                bottomMargin = (9 * context.resources.displayMetrics.density).toInt()
                leftMargin = 0
            }
        }
        container.addView(titleTextView)

        // 创建RecyclerView
        recyclerView = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutManager = GridLayoutManager(context, 3)
            
            // 添加间距装饰器
            val spacing = (9 * context.resources.displayMetrics.density).toInt()
            // includeEdge false keeps the gutter between columns only, with nothing on the outer
            // edges and no vertical gap.
            addItemDecoration(GridSpacingDecoration(3, spacing, false))
        }
        
        container.addView(recyclerView)
        
        // recyclerView must already be assigned at this point, because setupGrid sets the adapter
        // through the nullable field and would do nothing if it were null.
        bindData(container, moduleData)
        return container
    }

    override fun bindData(view: View, moduleData: ModuleData) {
        // 限制最多显示6个
        currentData = moduleData.data.take(MAX_ITEMS)
        
        if (currentData.isNotEmpty()) {
            setupGrid()
        } else {
            // An empty list removes the adapter, leaving only the title visible.
            recyclerView?.adapter = null
        }

    }

    /**
     * 设置网格视图
     */
    private fun setupGrid() {
        // Each bind builds a fresh adapter. A tap reaches the host's listener and starts the detail
        // screen for that item.
        gridAdapter = MangaAdapter(currentData) { position, mangaItem ->
            onItemClickListener?.onItemClick(position, mangaItem)
            // Runs after the host listener on every tap, even when no listener was set.
            VideoPlayerDetailActivity.start(context, mangaItem)
        }
        
        recyclerView?.adapter = gridAdapter
    }

    override fun setOnItemClickListener(listener: BaseModuleView.OnItemClickListener?) {
        this.onItemClickListener = listener
    }

    /**
     * 漫画列表适配器
     */
    inner class MangaAdapter(
        private val mangaList: List<MangaItem>,
        private val onItemClick: (Int, MangaItem) -> Unit
    ) : RecyclerView.Adapter<MangaAdapter.MangaViewHolder>() {

        /**
         * Holds the views created in onCreateViewHolder so bind can set them directly.
         */
        inner class MangaViewHolder(
            itemView: View,
            val coverImage: ShapeableImageView,
            val titleText: TextView,
            val authorText: TextView
        ) : RecyclerView.ViewHolder(itemView) {
            
            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // A missing title shows a placeholder, and a missing author leaves the tag's text
                // empty.
                titleText.text = mangaItem.manhuaming ?: "未知标题"
                authorText.text = mangaItem.zuozhe ?: ""
                
                // 设置封面图片
                coverImage.setBackgroundColor(0xFFCCCCCC.toInt())
                // Drops the image from the holder's previous item and shows grey while the new
                // cover loads.
                coverImage.setImageDrawable(null)
                
                app.settings.AppConfigHelper.getCoverImageUrl(itemView.context)
                // The URL depends only on the item's manhuaid, passed through AppConfigHelper.
                val fullUrl = app.settings.AppConfigHelper.getPhotoCoverUrl(this@GridModuleView1.context, mangaItem.manhuaid)
                app.startup.ImageLoader.getInstance(itemView.context).load(fullUrl, coverImage, null)
                
                itemView.setOnClickListener {
                    // adapterPosition is taken at tap time, so it matches the holder's current
                    // position rather than the one it had when bound.
                    onItemClick(adapterPosition, mangaItem)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            val displayMetrics = parent.context.resources.displayMetrics
            // Screen width minus four 9dp gaps (two container side margins and the two
            // inter-column gaps the decoration spreads per row), shared by three; at 1080px and
            // density 3 that is (1080 - 108) / 3 = 324.
            val coverWidth = (displayMetrics.widthPixels - (9 * context.resources.displayMetrics.density).toInt() * 4) / 3
            // Dividing first drops any remainder, so 324 and 325 both give a height of 432, four
            // thirds of the width.
            val coverHeight = coverWidth / 3 * 4  // 4:3比例
            
            val itemLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Raw pixel padding, not scaled by density.
                setPadding(0, 8, 0, 8)
            }
            
            // 封面与作者容器
            val coverContainer = FrameLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(coverWidth, coverHeight).apply {
                    gravity = android.view.Gravity.CENTER_HORIZONTAL
                }
            }
            
            // 创建封面图片（使用圆角）
            val coverImage = ShapeableImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                // bind overwrites this translucent white background with grey each time a holder
                // is filled.
                setBackgroundColor(0x80FFFFFF.toInt())
                
                // 设置圆角效果
                shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                    .setAllCornerSizes(4f * resources.displayMetrics.density)
                    .build()
            }
            coverContainer.addView(coverImage)
            
            // 创建作者文字视图（放在封面右上角，使用浅色背景和圆角）
            val authorText = TextView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = android.view.Gravity.END or android.view.Gravity.TOP
                    // Zero margins pin the tag flush into the cover's top-right corner; its
                    // padding below is raw pixels.
                    setMargins(0, 0, 0, 0)
                }
                textSize = 11f
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(0xFF000000.toInt())
                setPadding(8, 4, 8, 4)
                
                // 创建右上角与左下角为圆角的背景
                val backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                    setColor(0xFFF2D791.toInt())
                    // The radii come in x,y pairs per corner, and these values are raw pixels
                    // rather than dp.
                    cornerRadii = floatArrayOf(
                        0f, 0f,  // 上左：直角
                        8f, 8f,  // 上右：圆角
                        0f, 0f,  // 下右：直角
                        8f, 8f   // 下左：圆角
                    )
                }
                background = backgroundDrawable
            }
            coverContainer.addView(authorText)
            
            itemLayout.addView(coverContainer)
            
            // 创建标题文字视图（放在图片下方，不占用图片空间）
            val titleText = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The top margin is raw pixels, while the bottom margin of 12dp is
                    // density-scaled.
                    topMargin = 16
                    bottomMargin = (12 * context.resources.displayMetrics.density).toInt()
                    leftMargin = 0
                }
                textSize = 14f
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(context.getColor(android.R.color.black))
                setTypeface(null, android.graphics.Typeface.BOLD)
                gravity = android.view.Gravity.START
            }
            itemLayout.addView(titleText)
            
            return MangaViewHolder(itemLayout, coverImage, titleText, authorText)
        }

        override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
            // Binding also resets the click listener, so a recycled holder opens its current item
            // and not an earlier one.
            holder.bind(mangaList[position], onItemClick)
        }

        override fun getItemCount(): Int = mangaList.size
    }

    /**
     * 网格间距装饰器
     */
    inner class GridSpacingDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        /**
         * Sets only left and right offsets. Each column's two offsets add up to two thirds of
         * spacing, so all cells shrink by the same width.
         */
        override fun getItemOffsets(
            outRect: android.graphics.Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Positions 0 to 2 fall in columns 0 to 2, and position 4 falls in column 1.
            val column = position % spanCount

            if (includeEdge) {
                // This branch also pads the outer edges. For spacing 27, column 1 gets left 18 and
                // right 18.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                outRect.top = 0
                outRect.bottom = 0
            } else {
                // For spacing 27, column 0 gets left 0 and right 18, column 1 gets 9 and 9, and
                // column 2 gets 18 and 0. Neighbours end up 27px apart with no outer inset.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }
}
