/*
 * Shows up to six items in a three-column grid under a bold module title, and a tapped cell opens
 * a detail screen. createView builds the outer column, keeps the RecyclerView in a field and calls
 * bindData, which trims the data and passes it through currentData to setupGrid. Each visible cell
 * is only a cover with the item's name in a label over its bottom-left corner. The holder also
 * owns a title TextView that is never added to the cell. GridSpacingDecoration splits the gaps
 * between columns and puts a 16px bottom offset under every cell.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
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
class GridModuleView3(context: Context) : BaseModuleView(context) {

    companion object {
        private const val TAG = "GridModuleView"
        /**
         * take(MAX_ITEMS) caps the grid at six cells, which is two full rows across three spans;
         * shorter lists leave the last row partly filled.
         */
        private const val MAX_ITEMS = 6 // 3列 * 2行 = 6项
    }

    /**
     * Assigned only in createView. bindData and setupGrid use it through ?. calls, so they change
     * nothing before createView has run.
     */
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: MangaGridAdapter? = null
    /**
     * The trimmed list from the latest bindData, which setupGrid reads when it builds a new
     * adapter.
     */
    private var currentData: List<MangaItem> = emptyList()
    /**
     * Notified first on a tap, before VideoPlayerDetailActivity starts; a null listener is
     * skipped.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun getModuleType(): String = "1行3列半"

    /**
     * recyclerView has to be set and attached before bindData runs, since the grid is reached only
     * through that field.
     */
    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        // 创建主容器
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val displayMetrics = context.resources.displayMetrics
            // Side margins of 9dp and a bottom margin of 4dp, which are 27px and 12px at density
            // 3.0.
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
            // includeEdge false keeps the outer edges flush and spreads the gaps between columns
            // only.
            addItemDecoration(GridSpacingDecoration(3, spacing, false))
        }

        container.addView(recyclerView)

        // 初始化数据
        bindData(container, moduleData)

        return container
    }

    /**
     * The view argument is not read. The grid of the latest createView is updated through the
     * recyclerView field, with at most six items kept. An empty list drops any earlier adapter.
     */
    override fun bindData(view: View, moduleData: ModuleData) {
        // 限制显示项目数量为6个（3列 * 2行）
        val limitedData = moduleData.data.take(MAX_ITEMS)
        // Set before setupGrid, which builds its adapter from this field.
        currentData = limitedData

        if (limitedData.isNotEmpty()) {
            setupGrid()
        } else {
            recyclerView?.adapter = null
        }
    }

    /**
     * A tap reaches the host's listener and opens VideoPlayerDetailActivity.start with the
     * tapped item.
     */
    private fun setupGrid() {
        // Each call builds a fresh adapter over the current list, so replacing currentData alone
        // does not change a grid that is already showing.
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
         * Equal total horizontal offset per cell keeps the columns equal in width. With spacing
         * 27px, columns 0, 1 and 2 get left/right offsets of 0/18, 9/9 and 18/0 when includeEdge
         * is false, and 27/9, 18/18 and 9/27 when it is true.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Without a span size lookup each item spans one column, so position 5 lands in column
            // 2.
            val column = position % spanCount

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                outRect.top = 0
                // Both branches add the same 16 raw pixels below each cell, which separates the
                // two rows; this value is not scaled by density.
                outRect.bottom = 16 // 卡片之间的上下间距16px
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount

                outRect.top = 0
                outRect.bottom = 16 // 卡片之间的上下间距16px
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
         * One layout serves every cell, so viewType is not read.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            // 创建主容器
            val container = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Padding of 8 raw pixels above and below, not converted from dp.
                setPadding(0, 8, 0, 8)
            }

            // 计算图片的宽度和高度
            val screenWidth = parent.context.resources.displayMetrics.widthPixels
            val containerMargin = (9 * context.resources.displayMetrics.density).toInt() // 9dp
            val spacing = (9 * context.resources.displayMetrics.density).toInt() // 9dp
            // At 1080px width and density 3.0: (1080 - 27 - 27 * 3) / 3 = 324px wide.
            val imageWidth = (screenWidth - containerMargin - spacing * 3) / 3 // 3列

            // 计算高度：使用3:4比例
            val imageHeight = imageWidth / 3 * 4

            // 创建图片容器
            val imageContainer = FrameLayout(parent.context).apply {
                // The height is imageWidth / 3 * 4 in integer steps, so 324 gives 432, and widths
                // 324 to 326 all give 432.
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
                    // The translucent white shows only until bind sets the grey placeholder.
                    setBackgroundColor(0x80FFFFFF.toInt()) // 半透明背景
                    // 设置图片圆角（只影响图片）
                    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                        .setAllCornerSizes(4f * context.resources.displayMetrics.density)
                        .build()
                }
                // Child 0 is the cover and child 1 the label, and the holder is built by fetching
                // them with getChildAt in that order.
                addView(coverView)

                // 标题视图 - 显示在封面上
                val coverLabel = TextView(parent.context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.START or Gravity.BOTTOM
                        // Zero margins put the label flush with the bottom-left corner of the
                        // cover.
                        setMargins(0, 0, 0, 0) // 左下右边距为0，贴近图片下方
                    }
                    textSize = 13f // 字体大小为13sp
                    maxLines = 1
                    setTextColor(0xFFFFFFFF.toInt()) // 白色字体
                    // Raw pixel padding, 16 to the sides and 8 above and below, around the label
                    // text inside its drawable background.
                    setPadding(16, 8, 16, 8) // 内边距
                    // 设置背景 - 放在图片上
                    background = parent.context.getDrawable(R.drawable.bg_cover_label)
                }
                addView(coverLabel)
            }
            container.addView(imageContainer)

            // 创建独立的标题文本视图 - 宽度为网格宽度（未加入容器，仅由ViewHolder持有）
            val titleView = TextView(parent.context).apply {
                // This view is never added to container or imageContainer, so the text that bind
                // sets on it is not drawn.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 8 // 8px 间距
                    bottomMargin = (12 * context.resources.displayMetrics.density).toInt() // 12dp
                    leftMargin = 0
                }
                textSize = 14f
                maxLines = 1
                setTextColor(context.getColor(android.R.color.black))
                setTypeface(null, Typeface.BOLD)
                gravity = Gravity.START
            }

            // The detached TextView becomes titleView and the cover label becomes coverLabel. Only
            // the text that bind sets on coverLabel is shown.
            return MangaViewHolder(container, imageContainer.getChildAt(0) as ShapeableImageView, titleView, imageContainer.getChildAt(1) as TextView)
        }

        /**
         * Holders are recycled, so bind must rewrite the cover, texts and click listener for the
         * new position.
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
            private val coverLabel: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * Resets a possibly reused cell. The placeholder colour and cleared drawable keep the
             * previous item's cover from showing while the new one loads.
             */
            fun bind(manga: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // 设置标题
                titleView.text = manga.manhuaming ?: "未知标题"

                // 封面上的文本同样显示漫画名，为空时显示空格
                val labelText = if (manga.manhuaming != null) manga.manhuaming else "                    "
                // coverLabel is the label on the cover. When manhuaming is null it shows twenty
                // spaces, which still give the label width over its background.
                coverLabel.text = labelText

                // 设置封面图片
                // 使用默认占位颜色
                cover.setBackgroundColor(0xFFCCCCCC.toInt())
                // 清除旧图片
                cover.setImageDrawable(null)

                // 使用AppConfigHelper获取封面URL
                AppConfigHelper.getCoverImageUrl(itemView.context)
                // Builds the URL from manga.manhuaid using the outer view's context, then loads it
                // into cover.
                val finalImageUrl = AppConfigHelper.getPhotoCoverUrl(this@GridModuleView3.context, manga.manhuaid)
                ImageLoader.getInstance(itemView.context).load(finalImageUrl, cover, null)

                // 设置点击事件
                itemView.setOnClickListener {
                    // adapterPosition is taken at tap time, and manga is the item captured by the
                    // latest bind, because each bind replaces the listener.
                    onItemClick(adapterPosition, manga)
                }
            }
        }
    }
}
