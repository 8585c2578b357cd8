/*
 * Shows up to six items in a three-column grid under a bold module title, and a tapped cell opens
 * a detail screen. createView builds the outer column, stores the RecyclerView in a field and then
 * calls bindData. bindData trims the data to MAX_ITEMS and hands it to setupGrid through
 * currentData. setupGrid wraps that list in a MangaGridAdapter whose click lambda first notifies
 * the listener from setOnItemClickListener and then starts VideoPlayerDetailActivity. Each cell is
 * a fixed-size cover with an author badge over its bottom-left corner, with a row below holding a
 * small icon and the bold title; GridSpacingDecoration sets the gaps between columns.
 */
package com.belmenia.app.ui.module

import android.content.Context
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
 * 1行3列网格模块视图 - 用于显示3列网格布局的漫画内容
 */
class GridModuleView2(context: Context) : BaseModuleView(context) {

    companion object {
        private const val TAG = "GridModuleView"
        /**
         * take(MAX_ITEMS) in bindData caps the grid, and with three spans this means at most two
         * rows; a list of four fills one row and one cell of the next.
         */
        private const val MAX_ITEMS = 6 // 3列 * 2行 = 6项
    }

    /**
     * Set only by createView. bindData and setupGrid reach the grid through this field, so a bind
     * before createView finds it null and the ?. calls do nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: MangaGridAdapter? = null
    /**
     * Holds the trimmed list from the latest bindData, and setupGrid reads it when it builds the
     * adapter.
     */
    private var currentData: List<MangaItem> = emptyList()
    /**
     * Called by the adapter's click lambda before the detail activity starts; when it is null,
     * only the activity is started.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun getModuleType(): String = "1行3列半"

    /**
     * Order matters here: recyclerView is assigned and added to the container before bindData
     * runs, because bindData fills the grid only through the field.
     */
    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        // 创建主容器
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val displayMetrics = context.resources.displayMetrics
            // 9dp side margins and a 4dp bottom margin; at density 3.0 these become 27px and 12px,
            // with toInt truncating any fraction.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // 添加边距
                bottomMargin = (4 * displayMetrics.density).toInt() // 4dp
                leftMargin = (9 * displayMetrics.density).toInt() // 9dp
                rightMargin = (9 * displayMetrics.density).toInt() // 9dp
            }
            setPadding(0, 0, 0, 0)
            // 设置背景
            setBackgroundResource(R.drawable.module_background)
        }

        // 创建标题视图
        val titleView = TextView(context).apply {
            text = moduleData.title
            textSize = 18f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, Typeface.BOLD)
            val displayMetrics = context.resources.displayMetrics
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (10 * displayMetrics.density).toInt() // 10dp - 标题与内边框顶部的距离
                bottomMargin = (9 * displayMetrics.density).toInt() // 9dp
                leftMargin = 0
            }
        }
        container.addView(titleView)

        // 创建RecyclerView
        recyclerView = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // 设置为3列网格布局
            layoutManager = GridLayoutManager(context, 3)

            // 添加间距
            val displayMetrics = context.resources.displayMetrics
            val spacing = (9 * displayMetrics.density).toInt() // 9dp
            // With includeEdge false the outer columns get no outer gap, and only the gaps between
            // columns are added.
            addItemDecoration(GridSpacingDecoration(3, spacing, false))
        }

        container.addView(recyclerView)

        // 初始化数据
        bindData(container, moduleData)

        return container
    }

    /**
     * The view argument is not read. The grid of the most recent createView is updated through
     * recyclerView.
     */
    override fun bindData(view: View, moduleData: ModuleData) {
        // 限制显示项目数量为6个（3列 * 2行）
        val limitedData = moduleData.data.take(MAX_ITEMS)
        // currentData must be assigned before setupGrid runs, because setupGrid reads the field
        // rather than taking the list as a parameter.
        currentData = limitedData

        // An empty list drops the adapter, so no cells are left from an earlier bind.
        if (limitedData.isNotEmpty()) {
            setupGrid()
        } else {
            recyclerView?.adapter = null
        }
    }

    /**
     * Builds a new adapter over currentData on each call. A tap reaches the host's listener and
     * opens VideoPlayerDetailActivity.start with the tapped item.
     */
    private fun setupGrid() {
        // The adapter keeps the list it is given. A later bindData that replaces currentData
        // affects the grid only through the new adapter this call builds.
        gridAdapter = MangaGridAdapter(currentData) { position, manga ->
            // 点击事件：跳转到视频详情页
            onItemClickListener?.onItemClick(position, manga)
            VideoPlayerDetailActivity.start(context, manga)
        }
        recyclerView?.adapter = gridAdapter
    }

    override fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.onItemClickListener = listener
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
         * Gives every cell the same total horizontal offset, so the three columns stay equal in
         * width. With spacing 27px and includeEdge false, column 0 gets left 0 and right 18,
         * column 1 gets 9 and 9, and column 2 gets 18 and 0, which leaves 27px between neighbours.
         * With includeEdge true the same spacing gives 27/9, 18/18 and 9/27, which adds 27px at
         * both outer edges.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // This works as a column index because no span size lookup is set, so each item spans
            // one column; position 4 falls in column 1.
            val column = position % spanCount

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                // Vertical offsets are zero, so rows are separated only by each cell's own padding
                // and margins.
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

    /**
     * 漫画网格适配器
     */
    inner class MangaGridAdapter(
        private val mangaList: List<MangaItem>,
        private val onItemClick: (Int, MangaItem) -> Unit
    ) : RecyclerView.Adapter<MangaGridAdapter.MangaViewHolder>() {

        /**
         * Builds the whole cell in code. Every cell has the same layout, so viewType is not read.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            // 创建主容器
            val container = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // These 8px are raw pixels and are not scaled by density, unlike the dp values
                // computed elsewhere.
                setPadding(0, 8, 0, 8)
            }

            // 计算图片的宽度和高度
            val screenWidth = parent.context.resources.displayMetrics.widthPixels
            val containerMargin = (9 * context.resources.displayMetrics.density).toInt() // 9dp
            val spacing = (9 * context.resources.displayMetrics.density).toInt() // 9dp
            // Example at 1080px width and density 3.0: containerMargin and spacing are 27px each,
            // so imageWidth = (1080 - 27 - 81) / 3 = 324px.
            val imageWidth = (screenWidth - containerMargin - spacing * 3) / 3 // 3列

            // 计算高度：使用3:4比例
            val imageHeight = imageWidth / 3 * 4

            // 创建图片容器
            val imageContainer = FrameLayout(parent.context).apply {
                // The cover box is fixed at imageWidth by imageHeight. imageHeight divides before
                // it multiplies, so 324 gives 108 * 4 = 432, and 325 also gives 432 because the
                // remainder is dropped.
                layoutParams = LinearLayout.LayoutParams(
                    imageWidth,
                    imageHeight
                ).apply {
                    gravity = android.view.Gravity.CENTER_HORIZONTAL
                }

                // 图片视图
                val coverView = ShapeableImageView(parent.context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // This translucent white lasts only until bind replaces it with the grey
                    // placeholder.
                    setBackgroundColor(0x80FFFFFF.toInt()) // 半透明背景
                    // Copies the view's current shape model and rounds all four corners to 4dp,
                    // which is 12px at density 3.0.
                    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                        .setAllCornerSizes(4f * context.resources.displayMetrics.density)
                        .build()
                }
                // The cover must stay child 0 and the author badge child 1, because the holder is
                // built by fetching them with getChildAt and casting them.
                addView(coverView)

                // 作者视图 - 显示在封面上
                val authorView = TextView(parent.context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.START or Gravity.BOTTOM
                        // Raw pixel margins: the badge sits 36px from the left edge and 24px above
                        // the bottom edge of the cover.
                        setMargins(36, 0, 4, 24)
                    }
                    textSize = 12f
                    setTextColor(0xFFFFFFFF.toInt()) // 白色字体
                    maxLines = 1
                    ellipsize = android.text.TextUtils.TruncateAt.END
                    setPadding(8, 4, 8, 4)
                    // 添加半透明黑色的背景圆角
                    background = android.graphics.drawable.GradientDrawable().apply {
                        setColor(0x80000000.toInt()) // 半透明黑色
                        // An 8px corner radius in raw pixels for the badge background, not scaled
                        // by density.
                        cornerRadius = 8f
                    }
                }
                addView(authorView)
            }
            container.addView(imageContainer)

            // 创建图标和标题的容器 - 独占一行
            val infoContainer = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 8 // 8px 间距
                    bottomMargin = (12 * context.resources.displayMetrics.density).toInt() // 12dp
                    leftMargin = 0
                }
            }

            // 小图标
            val iconView = ImageView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    (14 * context.resources.displayMetrics.density).toInt(), // 14dp
                    (14 * context.resources.displayMetrics.density).toInt()  // 14dp
                ).apply {
                    rightMargin = (3 * context.resources.displayMetrics.density).toInt() // 3dp
                    topMargin = 10 // 10px
                }
                setImageResource(R.drawable.ic_title_prefix)
            }
            infoContainer.addView(iconView)

            // 标题文本
            val titleView = TextView(parent.context).apply {
                // Zero width with weight 1 lets the title take all the width left after the 14dp
                // icon and its 3dp gap.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f // 占用剩余空间
                ).apply {
                    topMargin = (2 * context.resources.displayMetrics.density).toInt() // 2dp
                }
                textSize = 14f
                maxLines = 1
                setTextColor(context.getColor(android.R.color.black))
                setTypeface(null, Typeface.BOLD)
                gravity = Gravity.START
            }
            infoContainer.addView(titleView)

            container.addView(infoContainer)

            // The casts by child index depend on the addView order inside imageContainer. The
            // titleView passed here is the one shown in infoContainer.
            return MangaViewHolder(container, imageContainer.getChildAt(0) as ShapeableImageView, titleView, imageContainer.getChildAt(1) as TextView)
        }

        /**
         * Holders are reused across positions, so bind resets every view it touches each time.
         */
        override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
            val manga = mangaList[position]
            holder.bind(manga, onItemClick)
        }

        override fun getItemCount(): Int = mangaList.size

        /**
         * 漫画ViewHolder
         */
        inner class MangaViewHolder(
            itemView: View,
            private val cover: ShapeableImageView,
            private val titleView: TextView,
            private val authorView: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * A null manhuaming shows 未知标题, and a null zuozhe leaves the badge with empty text
             * instead of a reused cell's old author.
             */
            fun bind(manga: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // 设置标题
                titleView.text = manga.manhuaming ?: "未知标题"

                // 设置作者
                authorView.text = manga.zuozhe ?: ""

                // 设置封面图片
                // 使用默认占位颜色
                cover.setBackgroundColor(0xFFCCCCCC.toInt())
                // 清除旧图片
                cover.setImageDrawable(null)

                // 使用AppConfigHelper获取封面URL
                AppConfigHelper.getCoverImageUrl(itemView.context)
                // The URL is built from manga.manhuaid with the outer view's context. The grey
                // background and cleared drawable above stay visible until the loader sets an
                // image.
                val finalImageUrl = AppConfigHelper.getPhotoCoverUrl(this@GridModuleView2.context, manga.manhuaid)
                ImageLoader.getInstance(itemView.context).load(finalImageUrl, cover, null)

                // 设置点击事件
                itemView.setOnClickListener {
                    // adapterPosition is read when the tap happens, not when bind ran. The lambda
                    // captures the item from this bind, and each bind replaces the listener.
                    onItemClick(adapterPosition, manga)
                }
            }
        }
    }
}
