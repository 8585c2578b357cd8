/*
 * Renders a module as a titled, rounded card holding a two-column RecyclerView of at most six
 * cover cells, each with a title, a blurb and an author badge. createView builds the card and
 * stores the RecyclerView, then calls bindData. bindData trims the data into currentData and
 * either installs a new GridAdapter or clears the adapter. The adapter builds each cell in code,
 * and its ViewHolder fills the text, loads the cover through ImageLoader and forwards taps. A tap
 * both notifies the host listener and opens the detail screen, while SpacingDecoration splits a
 * fixed gap between the two columns.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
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
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData
import app.settings.AppConfigHelper
import app.startup.ImageLoader

/**
 * 2x3网格模块View
 * 适用于 "3行2列" 模块类型，最多显示6个漫画项目
 */
class Grid2x3ModuleView(context: Context) : BaseModuleView(context) {

    companion object {
        private const val TAG = "Grid2x3ModuleView"
        /**
         * Upper bound on cells: in a two-column grid this gives three rows, and bindData drops
         * anything past the sixth item.
         */
        private const val MAX_ITEMS = 6 // 2x3 = 6个项目
    }

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Set in createView. bindData and setupGrid reach the grid only through this field, so they
     * attach nothing until createView has run on this instance.
     */
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: GridAdapter? = null
    /**
     * Holds the trimmed list from the last bindData call. setupGrid hands it to the new adapter,
     * so it must be assigned before setupGrid runs.
     */
    private var currentData: List<MangaItem> = emptyList()

    override fun getModuleType(): String = "3行2列"

    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Margins are dp values multiplied by display density; 9 dp at density 3 becomes
                // 27 px.
                bottomMargin = (12 * context.resources.displayMetrics.density).toInt()
                leftMargin = (9 * context.resources.displayMetrics.density).toInt()
                rightMargin = (9 * context.resources.displayMetrics.density).toInt()
            }
            setPadding(0, 0, 0, 0)
            setBackgroundResource(R.drawable.K) // 设置圆弧形背景
        }

        // 模块标题
        val titleView = TextView(context).apply {
            text = moduleData.title
            textSize = 18f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, android.graphics.Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (12 * context.resources.displayMetrics.density).toInt()
                bottomMargin = (9 * context.resources.displayMetrics.density).toInt()
                leftMargin = (5 * context.resources.displayMetrics.density).toInt()
            }
        }
        container.addView(titleView)

        // 创建RecyclerView容器
        val gridView = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutManager = GridLayoutManager(context, 2) // 2列

            // 设置间距
            val spacing = (9 * context.resources.displayMetrics.density).toInt()
            // includeEdge is false, so only the gap between the two columns gets spacing and the
            // outer edges get none. The card's own side margins supply the outer inset.
            addItemDecoration(SpacingDecoration(2, spacing, false))
        }
        recyclerView = gridView
        container.addView(gridView)

        // 设置数据
        bindData(container, moduleData)

        return container
    }

    /**
     * The view argument is not used; the data goes to the RecyclerView stored by createView. Each
     * call replaces the adapter instead of updating it, and empty data sets the adapter to null,
     * which removes any earlier cells.
     */
    override fun bindData(view: View, moduleData: ModuleData) {
        // 限制最多显示6个项目
        currentData = moduleData.data.take(MAX_ITEMS)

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
     * 设置网格数据
     */
    private fun setupGrid() {
        // Taps reach the host's listener and open VideoPlayerDetailActivity.start with the tapped
        // item.
        gridAdapter = GridAdapter(currentData) { position, mangaItem ->
            // 处理点击事件 - 使用静态方法
            onItemClickListener?.onItemClick(position, mangaItem)
            // Runs whether or not a host listener is set, so the detail screen opens on every tap.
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
    ) : RecyclerView.Adapter<GridAdapter.MangaViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            // 创建漫画项目View (纵向布局)
            val itemView = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(0, 8, 0, 8)
            }
            //计算图片高度
            val width = (parent.context.resources.displayMetrics.widthPixels - (9 * context.resources.displayMetrics.density).toInt() * 3) / 2
            // The width is divided by 3 as a float, truncated, then doubled, giving roughly a 3:2
            // width-to-height shape. For 499 this is 166 * 2 = 332 px.
            val imageHeight = (width * 1f / 3).toInt() * 2
            // 封面图片容器（用于放置图片和左下角文字）
            val imageContainer = FrameLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    width,
                    imageHeight - 30
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }

            // 图片封面 - 使用ShapeableImageView实现弧形效果
            val imageView = ShapeableImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                // This translucent white shows only until the first bind, which replaces it with
                // light gray.
                setBackgroundColor(0x80FFFFFF.toInt()) // 占位背景色

                // 设置图片圆角
                shapeAppearanceModel = shapeAppearanceModel
                    .toBuilder()
                    .setAllCornerSizes(4 * context.resources.displayMetrics.density)
                    .build()
            }
            imageContainer.addView(imageView)

            // 左下角白色文字（作者）
            val lastChapterText = TextView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.START or Gravity.BOTTOM
                    // These margins and the padding below are raw pixels. They inset the badge
                    // from the cover's lower-left corner.
                    setMargins(36, 0, 4, 24)
                }
                textSize = 12f
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(0xFFFFFFFF.toInt()) // 白色文字
                setPadding(8, 4, 8, 4)
                
                // 设置半透明黑色背景
                background = GradientDrawable().apply {
                    setColor(0x80000000.toInt())
                    cornerRadius = 8f
                }
            }
            imageContainer.addView(lastChapterText)

            itemView.addView(imageContainer)

            // 标题
            val titleView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 16
                    bottomMargin = (0 * context.resources.displayMetrics.density).toInt()
                    leftMargin = (0 * context.resources.displayMetrics.density).toInt()
                }
                textSize = 14f
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(parent.context.getColor(android.R.color.black))
                gravity = Gravity.START
                setTypeface(null, android.graphics.Typeface.BOLD)
            }
            itemView.addView(titleView)

            // 描述
            val subtitleView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = (0 * context.resources.displayMetrics.density).toInt()
                    bottomMargin = (5 * context.resources.displayMetrics.density).toInt()
                    leftMargin = (0 * context.resources.displayMetrics.density).toInt()
                }
                textSize = 12f
                maxLines = 2
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(Color.parseColor("#666666")) // 仅在此处使用特定颜色
                gravity = Gravity.START
                setTypeface(null, android.graphics.Typeface.NORMAL)
            }
            itemView.addView(subtitleView)

            // The holder keeps direct references to the child views, so bind never searches the
            // hierarchy. The overlay label is passed in as the holder's authorView.
            return MangaViewHolder(itemView, imageView, titleView, subtitleView, lastChapterText)
        }

        override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
            val mangaItem = mangaList[position]
            holder.bind(mangaItem, onItemClick)
        }

        /**
         * At most MAX_ITEMS, since bindData has already trimmed the list handed in.
         */
        override fun getItemCount(): Int = mangaList.size

        /**
         * 漫画项目ViewHolder
         */
        inner class MangaViewHolder(
            itemView: View,
            private val imageView: ShapeableImageView,
            private val titleView: TextView,
            private val subtitleView: TextView,
            private val authorView: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * A missing title, or an empty or missing blurb, falls back to fixed placeholder text,
             * and a missing author leaves the badge empty. Each bind overwrites all three, so
             * recycled cells show no stale text.
             */
            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // 设置标题
                titleView.text = mangaItem.manhuaming ?: "未知标题"

                // 设置描述
                subtitleView.text = mangaItem.shortBlurb?.takeIf { it.isNotEmpty() } ?: "精彩内容正在热映..."

                // 设置作者
                authorView.text = mangaItem.zuozhe?: ""

                // 清除旧图片、显示占位
                imageView.setImageDrawable(null)
                // Clearing the drawable first keeps a recycled cell from showing the previous
                // cover while the new one loads.
                imageView.setBackgroundColor(Color.LTGRAY)

                // 获取封面图片地址
                AppConfigHelper.getCoverImageUrl(itemView.context)
                // The cover address comes from the item's manhuaid through AppConfigHelper. It
                // goes straight to ImageLoader with a null third argument.
                val photoCoverUrl = AppConfigHelper.getPhotoCoverUrl(context, mangaItem.manhuaid)

                // 使用ImageLoader加载
                ImageLoader.getInstance(itemView.context).load(photoCoverUrl, imageView, null)

                // 设置点击事件
                itemView.setOnClickListener {
                    // adapterPosition is read when the tap happens, not when bind ran, so the
                    // reported index follows the holder's current place in the list.
                    onItemClick(adapterPosition, mangaItem)
                }
            }
        }
    }

    /**
     * 间距装饰器
     */
    inner class SpacingDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Offsets depend only on the column, which is the adapter position modulo spanCount.
            // Top and bottom are always zero, so rows are separated only by each cell's own
            // padding.
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column

            if (includeEdge) {
                // This branch also pads the outer edges. With spanCount 2 and spacing 27, column 0
                // gets left 27 and right 13, and column 1 gets left 14 and right 27. This view
                // passes false, so the branch does not run here.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                outRect.top = 0
                outRect.bottom = 0
            } else {
                // With spanCount 2 and spacing 27, column 0 gets left 0 and right 27 - 13 = 14,
                // and column 1 gets left 13 and right 0. The gap between columns is 27, and the
                // outer edges stay flush.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount

                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }
}
