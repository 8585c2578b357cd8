/*
 * Renders a titled grid module with two columns of cover cards, filled from the items in a
 * ModuleData. createView builds a vertical container with a bold title and a RecyclerView, then
 * hands off to bindData. bindData stores the item list and either clears the grid or calls
 * setupGrid, which attaches a new MangaAdapter. That adapter builds every card in code. Each card
 * is a cover image with a dark overlay label, a one-line title, and a row holding an orange
 * category tag and a grey actor line. A click on a card first goes to the externally set listener
 * and then opens VideoPlayerDetailActivity for that item.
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
 * 2列漫画网格模块视图
 * 卡片样式：内边距0，圆角半径4dp，底部居左半透明黑色区域（字体白色单行省略），中间间距9dp
 */
class Grid2xallModuleView(context: Context) : BaseModuleView(context) {

    /**
     * Set only by createView, so bindData and setupGrid do nothing to the grid if createView has
     * not run on this instance.
     */
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: MangaAdapter? = null
    /**
     * Replaced on every bindData call; setupGrid passes this same list to each new adapter.
     */
    private var currentData: List<MangaItem> = emptyList()
    /**
     * Read when a card is clicked, not when the adapter is built, so a listener set after bindData
     * still receives clicks.
     */
    private var onItemClickListener: BaseModuleView.OnItemClickListener? = null

    companion object {
        private const val TAG = "Grid2xallModuleView"
        private const val MAX_ITEMS = 6
    }

    /**
     * Every call builds a fresh container and replaces the recyclerView reference, so only the
     * most recently created view is updated by later bindData calls.
     */
    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        // 创建容器布局
        val containerView = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Dp values are turned into pixels by multiplying by density and truncating; at
                // density 2.0 this gives 18 px side margins, 16 px top and 4 px bottom.
                val horizontalPadding = (9 * context.resources.displayMetrics.density).toInt()
                setMargins(horizontalPadding, (8 * context.resources.displayMetrics.density).toInt(), horizontalPadding, (2 * context.resources.displayMetrics.density).toInt())
            }
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, 0)   // 移除容器主体内边距，让模块贴边显示
            setBackgroundResource(R.drawable.module_background)
        }

        // 创建标题
        val titleTextView = TextView(context).apply {
            text = moduleData.title
            textSize = 18f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, android.graphics.Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Leaves 11 dp between the title and the first row of cards.
                setMargins(0, (0 * context.resources.displayMetrics.density).toInt(), 0, (11 * context.resources.displayMetrics.density).toInt())
            }
        }
        containerView.addView(titleTextView)

        // 创建2列网格 RecyclerView
        val gridView = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Items are placed left to right and wrap every two items, so item n sits in column n
            // % 2.
            layoutManager = GridLayoutManager(context, 2)
            // 添加网格间距装饰器 - 卡片间距9dp，行间距12dp
            val horizontalSpacing = (9 * context.resources.displayMetrics.density).toInt()  // 卡片左右间距9dp
            val verticalSpacing = (12 * context.resources.displayMetrics.density).toInt()   // 卡片上下间距12dp
            // The 12 dp value is passed as rowSpacing, and with includeEdge false it is applied
            // as the top offset of every row after the first.
            addItemDecoration(GridSpacingItemDecoration(2, horizontalSpacing, verticalSpacing, false))
        }
        // Keeps the grid so bindData and setupGrid can swap its adapter later.
        recyclerView = gridView
        containerView.addView(gridView)

        // 设置数据
        bindData(containerView, moduleData)

        return containerView
    }

    /**
     * The view argument is not used; every update goes through the stored recyclerView.
     */
    override fun bindData(view: View, moduleData: ModuleData) {
        currentData = moduleData.data

        // Empty data returns before setupGrid and drops any adapter already set, so the grid
        // shows no stale items. On the first bind the grid simply has no adapter.
        if (currentData.isEmpty()) {
            recyclerView?.adapter = null
            return
        }

        // 设置2列网格适配器
        setupGrid()
    }

    /**
     * 设置2列漫画网格
     */
    private fun setupGrid(){
        // Clicks reach onItemClickListener and open the detail screen.
        gridAdapter = MangaAdapter(currentData) { position, mangaItem ->
            onItemClickListener?.onItemClick(position, mangaItem)
            // Runs after the module listener on every click, so the detail screen opens even if no
            // listener was set.
            VideoPlayerDetailActivity.start(context, mangaItem)
        }
        // Setting a new adapter discards all recycled holders, so cards are rebuilt on every bind.
        recyclerView?.adapter = gridAdapter
    }
    /**
     * 网格间距装饰类
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val rowSpacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        /**
         * Spreads the column gap so the cards in each row share the width equally. In the branch
         * used here the top row gets no top offset and later rows are pushed down by rowSpacing.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Returns the holder's current adapter position.
            val position = parent.getChildAdapterPosition(view)
            // Column index is position % spanCount, e.g. item 3 with 2 spans lands in column 1.
            val column = position % spanCount

            // This class is only built with includeEdge false, so only the else branch runs for
            // this grid.
            if (includeEdge) {
                // 包含边缘间距的计算
                outRect.left = spacing - column * spacing / spanCount
                // Edge variant: with spacing 18 and 2 spans, column 0 gets left 18 and right 9,
                // and column 1 gets left 9 and right 18.
                outRect.right = (column + 1) * spacing / spanCount

                if (position < spanCount) { // 第一行
                    outRect.top = rowSpacing
                }
                outRect.bottom = rowSpacing // 底部间距
            } else {
                // 不包含边缘间距的计算
                outRect.left = column * spacing / spanCount
                // With spacing 18 and 2 spans, column 0 gets left 0 and right 9, and column 1 gets
                // left 9 and right 0, so adjacent cards end up 18 px apart with nothing at the
                // outer edges.
                outRect.right = spacing - (column + 1) * spacing / spanCount

                // Positions 0 and 1 form the first row and get no top offset; every later item
                // gets 12 dp above it.
                outRect.top = if (position >= spanCount) rowSpacing else 0 // 行间距
                outRect.bottom = 0
            }
        }
    }

    /**
     * 设置点击监听
     */
    override fun setOnItemClickListener(onItemClickListener: BaseModuleView.OnItemClickListener?) {
        // Stored only; the click lambda in setupGrid reads it at click time.
        this.onItemClickListener = onItemClickListener
    }

    override fun getModuleType(): String {
        return "3行all列"
    }

    /**
     * 漫画适配器
     */
    inner class MangaAdapter(
        private val mangaList: List<MangaItem>,
        private val onItemClick: (Int, MangaItem) -> Unit
    ) : RecyclerView.Adapter<MangaAdapter.MangaViewHolder>() {

        /**
         * Holds direct references to the views built in onCreateViewHolder, so bind does no view
         * lookups.
         */
        inner class MangaViewHolder(
            itemView: View,
            val imageView: ShapeableImageView,
            val titleView: TextView,
            val authorView: TextView,
            val categoryTag: TextView,
            val actorText: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * Called for every position, including reused holders, so each field is reset to the
             * item value or a fallback text.
             */
            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // 设置漫画标题
                titleView.text = mangaItem.manhuaming ?: "未知标题"
                // 设置分类标签
                categoryTag.text = mangaItem.fenlei ?: "剧集"
                // 设置演员文字
                actorText.text = mangaItem.actor ?: "佚名"
                // The overlay label on the cover shows this value and becomes an empty string when
                // zuozhe is null.
                authorView.text = mangaItem.zuozhe ?: ""

                // 加载封面
                imageView.setBackgroundColor(Color.LTGRAY) // 设置默认背景色
                // Clears the image a reused holder showed for an earlier item, so it does not
                // flash before the new cover loads.
                imageView.setImageDrawable(null) // 清除任何现有图像

                AppConfigHelper.getCoverImageUrl(itemView.context)

                // The cover URL is built from the item's manhuaid through AppConfigHelper.
                val photoCoverUrl = AppConfigHelper.getPhotoCoverUrl(this@Grid2xallModuleView.context, mangaItem.manhuaid)

                // The load is handed to the shared ImageLoader instance with the image view as its
                // target.
                ImageLoader.getInstance(itemView.context).load(photoCoverUrl, imageView, null)

                // 设置点击监听
                itemView.setOnClickListener {
                    // adapterPosition is read when the click happens, not when bind runs, so it
                    // reflects the holder's position at that moment.
                    onItemClick(adapterPosition, mangaItem)
                }
            }
        }

        /**
         * Builds the whole card in code. The card is white, has a 4 dp corner radius and a 1 px
         * light grey border, and has no elevation.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            // 使用CardView作为容器，设置圆角
            val cardView = CardView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                radius = (4 * parent.context.resources.displayMetrics.density)  // 卡片圆角4dp
                cardElevation = (0 * parent.context.resources.displayMetrics.density)  // 阴影已设为0

                // 白色背景加灰色边框
                val background = GradientDrawable().apply {
                    setColor(Color.parseColor("#FFFFFFFF"))  // 不透明白色
                    // The stroke width is in raw pixels, so the border stays 1 px on every
                    // density.
                    setStroke(1, Color.parseColor("#CCCCCC"))  // 浅灰色边框
                    cornerRadius = (4 * parent.context.resources.displayMetrics.density)  // 边框圆角半径
                }
                this.background = background

                // 确保阴影效果也是一致的
                elevation = (0 * parent.context.resources.displayMetrics.density)  // 阴影已设为0
            }

            // 创建内部内容布局：上方图片，下方标题
            val contentLayout = LinearLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.VERTICAL
                setPadding(0, 0, 0, 0)  // 移除所有内边距
            }
            
            // 创建包含封面和底部容器的容器
            val imageContainer = FrameLayout(parent.context).apply {
                // 计算图片高度：(屏幕宽度 / 列数 - 间距) / 3 * 4
                val screenWidth = parent.context.resources.displayMetrics.widthPixels
                val columnCount = 2  // 2列
                val spacingPx = 80  // 间距(像素)
                // The card width comes from the screen width, not the RecyclerView, minus a fixed
                // 80 px.
                val imageWidth = (screenWidth / columnCount) - spacingPx
                // Integer division runs before the multiply, so the height can be a few pixels
                // short of an exact 3:4 ratio. For example, a 1080 px screen gives 540 - 80 = 460,
                // then 460 / 3 = 153, then 153 * 4 = 612 px.
                val imageHeight = (imageWidth / 3) * 4  // 宽高比3:4
                
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    imageHeight
                )
            }

            // 创建封面图片 - 支持圆角
            val imageView = ShapeableImageView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(Color.LTGRAY) // 设置默认背景色
            }
            imageContainer.addView(imageView)
            
            // 创建左下角文字标签（使用图层叠加在图片上）
            val authorTag = TextView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.START
                    // Margins and padding here are raw pixels, not dp, so the label's offset from
                    // the corner changes visually across densities.
                    setMargins(36, 0, 8, 20)  // 距离左边36px，距离底部20px，右边距8px
                }
                textSize = 12f
                setMaxLines(1)  // 限制只显示一行
                ellipsize = TextUtils.TruncateAt.END  // 超出部分用省略号显示
                setTextColor(Color.WHITE)  // 白色文字
                setPadding(6, 3, 6, 3)  // 内部padding
                
                // 设置半透明黑色圆角背景
                val tagBackground = GradientDrawable().apply {
                    // The Long literal is narrowed to Int to get ARGB with alpha 0x80, so the
                    // black is about half transparent.
                    setColor(0x80000000.toInt())  // 半透明黑色
                    cornerRadius = 6f
                }
                background = tagBackground
            }
            imageContainer.addView(authorTag)
            
            contentLayout.addView(imageContainer)
            
            // 创建标题视图
            val titleView = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(24, 24, 28, 10)  // 左边距24px，顶部24px，右边距28px，底部10px
                }
                textSize = 16f
                setMaxLines(1)  // 限制标题为一行
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(parent.context.getColor(android.R.color.black))
                gravity = Gravity.START
                setTypeface(null, android.graphics.Typeface.BOLD)  // 设置字体加粗
            }
            contentLayout.addView(titleView)
            
            // 创建分类标签和演员容器（水平布局）
            val bottomLayout = LinearLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(24, 0, 28, 36)  // 左边距24px，右边距28px，底部36px
                }
                orientation = LinearLayout.HORIZONTAL
                // With clipping turned off, the category icon and text can draw past the row's
                // bounds instead of being cut off.
                clipToPadding = false
                clipChildren = false   // 防止子元素被裁剪
            }
            
            // 创建分类标签
            val categoryTag = TextView(parent.context).apply {
                text = "剧集"
                textSize = 10f
                setTextColor(Color.WHITE)
                includeFontPadding = false  // 移除字体内边距
                // 设置内边距
                setPadding(
                    (3 * parent.context.resources.displayMetrics.density).toInt(),   // left: 3dp
                    (0 * parent.context.resources.displayMetrics.density).toInt(),   // top: 0dp
                    (2 * parent.context.resources.displayMetrics.density).toInt(),   // right: 2dp
                    (1 * parent.context.resources.displayMetrics.density).toInt()    // bottom: 1dp
                )
                // 设置圆角橙色背景
                val cornerRadius = 2 * parent.context.resources.displayMetrics.density // 2dp圆角
                val background = GradientDrawable().apply {
                    setColor(Color.parseColor("#FF6847"))
                    this.cornerRadius = cornerRadius  // 统一的圆角，不是分别的圆角
                }
                this.background = background
            }
            
            // 设置分类标签左侧图标
            val iconSize = 30
            // mutate gives this card its own drawable state, so the white tint does not change
            // other users of the same resource.
            val arrowDrawable = ContextCompat.getDrawable(parent.context, R.drawable.ic_category_tag)?.mutate()
            arrowDrawable?.let {
                DrawableCompat.setTint(it, Color.WHITE)
                // 使用InsetDrawable增加右侧间距
                val spacing = 4
                val insetDrawable = android.graphics.drawable.InsetDrawable(it, 0, 0, spacing, 0)
                // setCompoundDrawables uses these bounds as they are, so the 4 px inset widens the
                // icon box to 34 x 30 px with the gap on its right side.
                insetDrawable.setBounds(0, 0, iconSize + spacing, iconSize)
                // If the resource cannot be loaded, the tag is shown as text without an icon.
                categoryTag.setCompoundDrawables(insetDrawable, null, null, null)
            }
            
            // 移除间距
            categoryTag.setCompoundDrawablePadding(0)
            
            bottomLayout.addView(categoryTag)
            
            // 创建演员文字
            val actorText = TextView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // These margins are in raw pixels and put the actor line slightly lower than
                    // and to the right of the category tag.
                    leftMargin = 12
                    topMargin = 3
                }
                text = "沙溢,陈瑾,曹炳"
                textSize = 12f
                setTextColor(Color.GRAY)
                setMaxLines(1)  // 限制只显示一行
                ellipsize = TextUtils.TruncateAt.END  // 超出部分用省略号显示
                gravity = Gravity.CENTER_VERTICAL  // 垂直居中对齐
            }
            bottomLayout.addView(actorText)
            
            contentLayout.addView(bottomLayout)
            cardView.addView(contentLayout)

            // The overlay label created as authorTag is passed as authorView, so bind writes
            // zuozhe into it.
            return MangaViewHolder(cardView, imageView, titleView, authorTag, categoryTag, actorText)
        }

        override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
            // mangaList is the list passed to the adapter when setupGrid built it.
            val mangaItem = mangaList[position]
            holder.bind(mangaItem, onItemClick)
        }

        override fun getItemCount(): Int {
            // The item count follows the list size with no cap, so every item in the module data
            // gets a card.
            return mangaList.size
        }
    }
}
