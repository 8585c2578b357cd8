/*
 * Builds a module view: a vertical container holding the module title above a two-column
 * RecyclerView grid of cards, each with a cover image, an overlaid label and a title line.
 * createView builds the views and then calls bindData, which stores the item list and either
 * builds a fresh adapter or clears it when the list is empty. Tapping a card first passes the
 * adapter position and item to the registered listener, then starts the detail screen for that
 * item. A custom item decoration divides the column gap between neighbouring cells and places the
 * row gap above every row after the first.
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
 * 两列网格布局 View
 * CardView + FrameLayout + ShapeableImageView + LinearLayout
 */
class Grid2xallModuleView2(context: Context) : BaseModuleView(context) {

    /**
     * Assigned only in createView; before that, the safe calls in bindData and setupGrid do
     * nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var gridAdapter: MangaAdapter? = null
    /**
     * Replaced on every bind, and the adapter built in setupGrid reads from this list.
     */
    private var currentData: List<MangaItem> = emptyList()
    /**
     * The click lambda reads this field when a tap happens, not when the adapter is built, so a
     * listener set after binding still receives clicks.
     */
    private var onItemClickListener: BaseModuleView.OnItemClickListener? = null

    override fun getModuleType(): String = "3行all列"

    /**
     * Margins convert dp to px and truncate. At density 2.0 the side margin is 18 px, the top 16
     * px and the bottom 4 px. At density 1.5 the side margin is 9 × 1.5 = 13.5, which becomes 13
     * px.
     */
    override fun createView(moduleData: ModuleData, container: ViewGroup?): View {
        val containerLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 添加上下左右间距，Grid 模块周围增加间距
            val vMargin = (2 * context.resources.displayMetrics.density).toInt() // 底部 2dp
val hMargin = (9 * context.resources.displayMetrics.density).toInt() // 左右 9dp
val tMargin = (8 * context.resources.displayMetrics.density).toInt() // 顶部 8dp

layoutParams = LinearLayout.LayoutParams(
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
).apply {
    bottomMargin = vMargin
    leftMargin = hMargin
    rightMargin = hMargin
    topMargin = tMargin
}

            setPadding(0, 0, 0, 0)
            setBackgroundResource(R.drawable.module_background)
        }

        TextView(context).apply {
            text = moduleData.title
            setTextSize(18f)
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // There is no gap above the title and an 11dp gap between the title and the grid.
                topMargin = (0 * context.resources.displayMetrics.density).toInt()
                bottomMargin = (11 * context.resources.displayMetrics.density).toInt()
                leftMargin = 0
            }
            containerLayout.addView(this)
        }

        recyclerView = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The span count of 2 must match the decoration's spanCount, or the decoration would
            // compute the wrong column for each position.
            layoutManager = GridLayoutManager(context, 2)
            // spaceX is the total horizontal gap between the two columns. Because includeEdge is
            // false, it is split between neighbouring cells and the outer edges get none.
            val spaceX = (9 * context.resources.displayMetrics.density).toInt()
            val spaceY = (12 * context.resources.displayMetrics.density).toInt()
            addItemDecoration(GridSpacingItemDecoration(2, spaceX, spaceY, false))
            containerLayout.addView(this)
        }

        // Binding here means the grid already has its first adapter when the view is returned.
        bindData(containerLayout, moduleData)
        return containerLayout
    }

    /**
     * The view argument is not read; the work goes through the stored recyclerView.
     */
    override fun bindData(view: View, moduleData: ModuleData) {
        currentData = moduleData.data
        // With empty data the adapter is dropped, so only the title shows. Each non-empty bind
        // builds a new adapter.
        if (currentData.isNotEmpty()) {
            setupGrid()
        } else {
            recyclerView?.adapter = null
        }
    }

    override fun setOnItemClickListener(listener: BaseModuleView.OnItemClickListener?) {
        onItemClickListener = listener
    }

    /**
     * Each call replaces the adapter, so every visible holder is created and bound again.
     */
    private fun setupGrid() {
        // The click reaches the host's listener and opens the detail screen for the item.
        gridAdapter = MangaAdapter(currentData) { position, mangaItem ->
            onItemClickListener?.onItemClick(position, mangaItem)
            // The detail screen opens even when no listener is registered.
            VideoPlayerDetailActivity.start(context, mangaItem)
        }
        recyclerView?.adapter = gridAdapter
    }

    private inner class MangaAdapter(
        private val mangaList: List<MangaItem>,
        private val onItemClick: (Int, MangaItem) -> Unit
    ) : RecyclerView.Adapter<MangaAdapter.MangaViewHolder>() {

        /**
         * Every holder builds its whole view tree in code, with no layout inflation.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            // 创建 CardView
            val cardView = CardView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Card corners are 4dp, converted to px with the screen density.
                radius = 4f * context.resources.displayMetrics.density
               // Both elevations are zero, so the card casts no shadow.
               cardElevation = 0f * parent.context.resources.displayMetrics.density // 阴影
elevation = 0f * parent.context.resources.displayMetrics.density
                // 设置白色背景和圆角
val shape: GradientDrawable =GradientDrawable()

    // This shape replaces the card's background and repeats the 4dp corner radius on a white fill.
    shape.setColor(Color.parseColor("#FFFFFFFF"))
    shape.setStroke(0, Color.parseColor("#CCCCCC"))
    shape.setCornerRadius(4f * parent.getContext().getResources().getDisplayMetrics().density)
    background = shape
}

        // 卡片内部使用普通 LinearLayout 垂直排列
        val linearLayout = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(0, 0, 0, 0)
        }
       // 图片区域 FrameLayout
        val imageLayoutHeight = (parent.context.resources.displayMetrics.widthPixels / 2 - 80) / 3 * 4
        val frameLayout = FrameLayout(parent.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                imageLayoutHeight
            )
        }

        // ShapeableImageView 图片
        val imageView = ShapeableImageView(parent.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(Color.LTGRAY)
            val radiusPx = 6f * parent.context.resources.displayMetrics.density
            // Rounds all four image corners to 6dp, which is larger than the card's 4dp radius.
            shapeAppearanceModel = this.getShapeAppearanceModel()
                .toBuilder()
                .setAllCornerSizes(radiusPx)
                .build()
        }
        frameLayout.addView(imageView)

       // 作者标签（左下角）
val authorTextView = TextView(parent.context).apply {
    layoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        gravity = Gravity.START or Gravity.BOTTOM
        // These margins and the padding below are raw pixels, so they do not scale with density.
        setMargins(36, 0, 8, 20) // 左边距 36px，顶部 0，右边距 8px，底部 20px
    }
    textSize = 12f
    maxLines = 1
    ellipsize = TextUtils.TruncateAt.END
    setTextColor(Color.BLACK)
    setPadding(6, 3, 6, 3)

    // 背景圆角标签
    background = GradientDrawable().apply {
        setColor(0xFFF2D791.toInt()) // 浅黄色背景
        cornerRadius = 6f
    }
}
frameLayout.addView(authorTextView)
        linearLayout.addView(frameLayout)

        // ===== 片名 =====
val titleTextView = TextView(parent.context).apply {
    layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        setMargins(24, 10, 24, 10)
    }
    textSize = 16f
    maxLines = 1
    setTextColor(context.getColor(android.R.color.black))
    gravity = Gravity.START
    setTypeface(null, Typeface.NORMAL)
}
linearLayout.addView(titleTextView)

// ===== 剧集和演员行（未添加到卡片中） =====
val actorLayout = LinearLayout(parent.context).apply {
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

// ===== 剧集标签 =====
val categoryTag = TextView(parent.context).apply {
     text = "剧集"
    textSize = 10f
    setTextColor(Color.WHITE)
    includeFontPadding = false
    // Padding is converted from dp; the left side is 3dp, the right 2dp and the bottom 1dp.
    setPadding((3 * parent.context.resources.displayMetrics.density).toInt(), (0 * parent.context.resources.displayMetrics.density).toInt(), (2 * parent.context.resources.displayMetrics.density).toInt(), (1 * parent.context.resources.displayMetrics.density).toInt())

    background = GradientDrawable().apply {
        setColor(Color.parseColor("#FF6847"))
        cornerRadius = 2f * parent.context.resources.displayMetrics.density
    }

    // ===== 添加图标 =====
    val drawable = ContextCompat.getDrawable(parent.context, R.drawable.ic_category_tag)?.mutate()

    drawable?.let {
        DrawableCompat.setTint(it, Color.WHITE) // 图标白色

        val insetDrawable = InsetDrawable(it, 0, 0, 4, 0) // 右侧 4px padding
        // setCompoundDrawables draws using the bounds already set on the drawable, so these fixed
        // 34×30 px bounds decide the icon's size.
        insetDrawable.setBounds(0, 0, 34, 30)
        setCompoundDrawables(insetDrawable, null, null, null)
    }
    compoundDrawablePadding = 0
}
actorLayout.addView(categoryTag)
// ===== 演员名字 =====
val actorTextView = TextView(parent.context).apply {
    layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        setMargins(12, 0, 0, 0) // 与剧集标签间隔
    }
    text = "沙溢,陈瑾,曹炳"
    textSize = 12f
    setTextColor(Color.GRAY)
    maxLines = 1
    ellipsize = TextUtils.TruncateAt.END
    gravity = Gravity.CENTER_VERTICAL
}

// ===== 最后添加到卡片 =====
cardView.addView(linearLayout)

// The holder keeps direct references to the views so that bind can fill them without looking them
// up.
return MangaViewHolder(
    cardView,
    imageView,
    titleTextView,
    authorTextView,
    categoryTag,
    actorTextView
)


        }
        override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
            // Each bind passes the adapter's own click lambda along with the item.
            holder.bind(mangaList[position], onItemClick)
        }

        override fun getItemCount(): Int = mangaList.size

        inner class MangaViewHolder(
            itemView: View,
            val imageView: ShapeableImageView,
            val titleView: TextView,
            val authorView: TextView,
            val categoryTag: TextView,
                val actorText: TextView
        ) : RecyclerView.ViewHolder(itemView) {
           /**
            * Null fields fall back to default texts. A null author becomes an empty string, so the
            * label shows only its padding and background.
            */
           fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
    // ✅ 设置标题
    titleView.text = mangaItem.manhuaming ?: "未知标题"

    // ✅ 设置分类标签
    categoryTag.text = mangaItem.fenlei ?: "剧集"

    // ✅ 设置演员名字
    actorText.text = mangaItem.actor ?: "佚名"

    // ✅ 设置作者
    authorView.text = mangaItem.zuozhe ?: ""

    // ✅ 图片加载
    imageView.setBackgroundColor(Color.LTGRAY)
    // Clearing the old image first keeps a recycled holder from showing the previous item's cover
    // while the new one loads.
    imageView.setImageDrawable(null)

    val baseUrl = AppConfigHelper.getCoverImageUrl(itemView.context)
    // The cover URL is built from the item's id using the outer module view's context.
    val fullImageUrl = AppConfigHelper.getPhotoCoverUrl(this@Grid2xallModuleView2.context, mangaItem.manhuaid)

    ImageLoader.getInstance(itemView.context)
        .load(fullImageUrl, imageView, null)

    // ✅ 点击事件
    itemView.setOnClickListener { onItemClick(adapterPosition, mangaItem) }
}



        }
    }

    private class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val rowSpacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        /**
         * Each cell gets a share of the horizontal gap based on its column. With spanCount 2,
         * spacing 18 and includeEdge false, column 0 gets left 0 and right 18 − 18/2 = 9, and
         * column 1 gets left 9 and right 0. That puts 18 px between the columns and nothing at the
         * outer edges.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount

            if (includeEdge) {
                // With edges included and spacing 18, column 0 gets left 18 and right 9, and
                // column 1 gets left 9 and right 18. The first row also gets a top gap.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) outRect.top = rowSpacing
                outRect.bottom = rowSpacing
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // The vertical gap goes only above rows after the first, so the first row has
                // nothing above it and the last row has nothing below it.
                outRect.top = if (position >= spanCount) rowSpacing else 0
                outRect.bottom = 0
            }
        }
    }

    companion object {
        private const val MAX_ITEMS = 6
        private const val TAG = "Grid2xallModuleView"
    }
}
