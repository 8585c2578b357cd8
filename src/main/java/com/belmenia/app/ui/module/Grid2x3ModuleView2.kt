/*
 * Renders a content module as a vertical card: a bold title above a two-column RecyclerView grid
 * of at most six items. Each item shows a cover image with the author name laid over it, an
 * icon-led title and a two-line blurb. createView builds the card and grid, stores the
 * RecyclerView in a field, then calls bindData, which trims the module's items and installs a
 * fresh MangaGridAdapter. The adapter builds each cell in code and sizes the cover from the screen
 * width; its view holder fills the texts and starts the image load. A tap goes to the host's
 * listener first, then opens the detail activity for that item.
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
 * 2列3行网格模块
 *
 * 显示漫画封面图列表（最多6个，2列3行），支持标题 + 网格 + 简介
 */
class Grid2x3ModuleView2(context: Context) : BaseModuleView(context) {

    companion object {
                private const val TAG = "Grid2x3ModuleView2"
                /**
                 * Caps the grid at six cells; bindData keeps only the first six items of the
                 * module data, so any further items are never shown.
                 */
                private const val MAX_ITEMS = 6
            }

            /**
             * Set by createView and read by bindData and setupGrid; until createView has run it is
             * null and the safe calls on it do nothing.
             */
            private var recyclerView: RecyclerView? = null
            private var gridAdapter: MangaGridAdapter? = null
            /**
             * The capped list handed to the next adapter built by setupGrid; replaced on every
             * bind.
             */
            private var currentData: List<MangaItem> = emptyList()
            /**
             * Read inside the click lambda at tap time, so a listener set after the grid is bound
             * still receives clicks.
             */
            private var onItemClickListener: BaseModuleView.OnItemClickListener? = null

            /**
             * Fixed label that identifies this module type.
             */
            override fun getModuleType(): String = "3行2列"

            override fun createView(moduleData: ModuleData, group: ViewGroup?): View {
                // Sizes here are given in dp and turned into pixels by multiplying by the screen
                // density and truncating, e.g. 9dp at density 2.75 is 24.75, stored as 24 px.
                val mainLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = (0 * context.resources.displayMetrics.density).toInt()
                        leftMargin = (9 * context.resources.displayMetrics.density).toInt()
                        rightMargin = (9 * context.resources.displayMetrics.density).toInt()
                    }
                    setPadding(
                        (0 * context.resources.displayMetrics.density).toInt(),
                        (0 * context.resources.displayMetrics.density).toInt(),
                        (0 * context.resources.displayMetrics.density).toInt(),
                        (0 * context.resources.displayMetrics.density).toInt()
                    )
                    setBackgroundResource(R.drawable.module_background)
                }

                // 标题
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
                        leftMargin = (0 * context.resources.displayMetrics.density).toInt()
                    }
                }
                mainLayout.addView(titleView)

                // 2列3行网格
                val recycler = RecyclerView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Two spans give the two columns and rows grow as needed, so six items make
                    // three rows and an odd count leaves the last row half filled.
                    layoutManager = GridLayoutManager(context, 2)
                    // includeEdge is false, so the 9dp spacing goes only between the two columns
                    // and not at the outer edges.
                    addItemDecoration(SpacingItemDecoration(2, (9 * context.resources.displayMetrics.density).toInt(), false))
                }
                // Stored before bindData runs, because bindData reaches the grid through this
                // field rather than through the view it is given.
                recyclerView = recycler
                mainLayout.addView(recycler)

                // 绑定数据
                bindData(mainLayout, moduleData)

                return mainLayout
            }

            override fun bindData(view: View, moduleData: ModuleData) {
                val mangaList = moduleData.data
                // take does not fail on shorter lists: three items give three cells and an empty
                // list gives none.
                currentData = mangaList.take(MAX_ITEMS)
                // An empty list attaches no adapter and drops an earlier one, so the grid is empty.
                if (currentData.isNotEmpty()) {
                    setupGrid()
                } else {
                    recyclerView?.adapter = null
                }
            }

            /**
             * 配置网格
             */
            private fun setupGrid() {
                // A new adapter is built on every bind. The click reaches the host's listener and
                // opens the detail screen.
                gridAdapter = MangaGridAdapter(currentData) { position, mangaItem ->
                    // 点击跳转到详情页
                    onItemClickListener?.onItemClick(position, mangaItem)
                    // Runs after the host listener on every tap; the start call uses this module
                    // view's context.
                    VideoPlayerDetailActivity.start(context, mangaItem)
                }
                // Setting a new adapter makes the RecyclerView discard the old cells and lay out
                // the new list.
                recyclerView?.adapter = gridAdapter
            }

            override fun setOnItemClickListener(onItemClickListener: BaseModuleView.OnItemClickListener?) {
                this.onItemClickListener = onItemClickListener
            }

            /**
             * 漫画网格适配器
             */
            inner class MangaGridAdapter(
                private val mangaList: List<MangaItem>,
                private val onItemClick: (position: Int, mangaItem: MangaItem) -> Unit
            ) : RecyclerView.Adapter<MangaGridAdapter.MangaViewHolder>() {

                /**
                 * Each call builds one cell tree in code and hands its inner views to the view
                 * holder, so bind does not have to look them up.
                 */
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
                    // 创建每项的布局
                    val itemLayout = LinearLayout(parent.context).apply {
                        orientation = LinearLayout.VERTICAL
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // This padding, like the overlay margins and padding below, is in raw
                        // pixels rather than dp.
                        setPadding(0, 8, 0, 8)
                    }

                    // 计算每个图片的宽度
                    val screenWidth = parent.context.resources.displayMetrics.widthPixels
                    // The two side margins plus the middle gap, 3 × 9dp, are taken off the screen
                    // width and the rest split in two. E.g. a 1080 px screen at density 3: 9dp =
                    // 27 px, spacing = 81, itemWidth = 999 / 2 = 499, itemHeight = 499 / 3 * 2 -
                    // 30 = 166 * 2 - 30 = 302; the integer division by 3 happens before the
                    // doubling.
                    val spacing = (9 * context.resources.displayMetrics.density).toInt() * 3
                    val itemWidth = (screenWidth - spacing) / 2
                    val itemHeight = itemWidth / 3 * 2 - 30 // 固定宽高比例

                    // 创建图片容器（用于添加特效文字）
                    val imageContainer = FrameLayout(parent.context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            itemWidth,
                            itemHeight
                        ).apply {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                    }

                    // 封面图片
                    val imageView = ShapeableImageView(parent.context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        // Placeholder tint that bind later replaces with a grey background.
                        setBackgroundColor(0x80FFFFFF.toInt()) // 半透明白色
                        // Copies the default shape model with every corner set to 4dp, so the
                        // cover is clipped to rounded corners.
                        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                            .setAllCornerSizes(4 * context.resources.displayMetrics.density) // 4dp圆角
                            .build()
                    }
                    imageContainer.addView(imageView)

                    // 添加特效文字（左下角）
                    val effectText = TextView(parent.context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Pinned to the cover's bottom-start corner; bind fills it with the
                            // author name, or an empty string when there is none.
                            gravity = Gravity.BOTTOM or Gravity.START
                            setMargins(36, 0, 4, 24)
                        }
                        textSize = 12f
                        maxLines = 1
                        // One line only; long text is cut with an ellipsis at the end.
                        ellipsize = TextUtils.TruncateAt.END
                        setTextColor(Color.WHITE)
                        setPadding(8, 4, 8, 4)
                        // 添加半透明背景
                        background = GradientDrawable().apply {
                            setColor(0x80000000.toInt())
                            cornerRadius = 8f
                        }
                    }
                    imageContainer.addView(effectText)

                    // 添加图片容器到itemLayout
                    itemLayout.addView(imageContainer)

                    // 标题文字（加粗）
                    val titleView = TextView(parent.context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        textSize = 14f
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        setTextColor(context.getColor(android.R.color.black))
                        gravity = Gravity.START
                        // 设置为加粗
                        setTypeface(null, android.graphics.Typeface.BOLD)
                    }

                    // 创建横向布局用于标题和图标
                    val titleLayout = LinearLayout(parent.context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = (6 * context.resources.displayMetrics.density).toInt()
                            bottomMargin = (0 * context.resources.displayMetrics.density).toInt()
                            leftMargin = (0 * context.resources.displayMetrics.density).toInt()
                        }
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    // 添加图标
                    val iconView = ImageView(parent.context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            (14 * context.resources.displayMetrics.density).toInt(),
                            (14 * context.resources.displayMetrics.density).toInt()
                        ).apply {
                            rightMargin = (3 * context.resources.displayMetrics.density).toInt()
                            topMargin = 4
                        }
                        // 设置图标
                        setImageResource(R.drawable.title_icon)
                    }

                    // 将图标添加到横向布局
                    titleLayout.addView(iconView)

                    // 修改titleView的layoutParams为weight=1，使其占据剩余空间但支持省略号功能
                    titleView.layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        weight = 1f
                    }

                    // Added after the icon, so the icon sits at the start of the row and the title
                    // takes the remaining width.
                    titleLayout.addView(titleView)

                    // 添加标题部分到itemLayout
                    itemLayout.addView(titleLayout)

                    // 简介文字
                    val subtitleView = TextView(parent.context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = (3 * context.resources.displayMetrics.density).toInt()
                            bottomMargin = (10 * context.resources.displayMetrics.density).toInt()
                            leftMargin = (0 * context.resources.displayMetrics.density).toInt()
                        }
                        textSize = 11f
                        // The blurb shows up to two lines and is ellipsized after that.
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        setTextColor(Color.parseColor("#666666"))
                        gravity = Gravity.START
                        // 设置为常规字体
                        setTypeface(null, android.graphics.Typeface.NORMAL)

                    }
                    itemLayout.addView(subtitleView)

                    // effectText is passed in the authorView slot, which is how the author name
                    // reaches the overlay on the cover.
                    return MangaViewHolder(itemLayout, imageView, titleView, subtitleView, effectText)
                }

                override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
                    // mangaList is the list captured when this adapter was built; a later bind
                    // builds a new adapter rather than changing this one.
                    holder.bind(mangaList[position], onItemClick)
                }

                override fun getItemCount(): Int {
                    // At most six, because bindData caps the list before the adapter is built.
                    return mangaList.size
                }

                inner class MangaViewHolder(
                    itemView: View,
                    private val imageView: ShapeableImageView,
                    private val titleView: TextView,
                    private val subtitleView: TextView,
                    private val authorView: TextView
                ) : RecyclerView.ViewHolder(itemView) {

                    /**
                     * Holders are recycled between positions, so every view is set on each bind,
                     * including the image reset, to keep an earlier item's content from showing
                     * under a new one.
                     */
                    fun bind(mangaItem: MangaItem, onItemClick: (position: Int, mangaItem: MangaItem) -> Unit) {
                        // 设置漫画名（标题文字）
                        titleView.text = mangaItem.manhuaming ?: "未知标题"

                        // 设置简介
                        val introText = mangaItem.shortBlurb?.takeIf { it.isNotEmpty() }
                            ?:"精彩内容正在热映..."


                        // The blurb falls back to a fixed phrase when shortBlurb is null or empty,
                        // while the title falls back only when manhuaming is null, so an empty
                        // title stays empty.
                        subtitleView.text = introText

                        // 设置特效文字（左下角的作者名）
                        authorView.text = mangaItem.zuozhe?:""

                        // 重置图片状态
                        imageView.setBackgroundColor(0xFFCCCCCC.toInt())
                        // Clearing the drawable removes the previous item's cover until the new
                        // load finishes.
                        imageView.setImageDrawable(null)

                        // 加载封面图
                        AppConfigHelper.getCoverImageUrl(itemView.context)
                        // The cover URL is built from the item's manhuaid via AppConfigHelper and
                        // loaded into this holder's image view through the instance returned by
                        // ImageLoader.getInstance.
                        val photoCoverUrl = AppConfigHelper.getPhotoCoverUrl(context, mangaItem.manhuaid)
                        ImageLoader.getInstance(itemView.context).load(photoCoverUrl, imageView, null)

                        // 设置点击监听器
                        itemView.setOnClickListener {
                            // adapterPosition is read when the tap happens, not at bind time, so
                            // it reflects the holder's position then; the item passed is the one
                            // captured in this bind.
                            onItemClick(adapterPosition, mangaItem)
                        }
                    }
                }
            }

            /**
             * 网格间距装饰器
             */
            inner class SpacingItemDecoration(
                private val spanCount: Int,
                private val spacing: Int,
                private val includeEdge: Boolean
            ) : RecyclerView.ItemDecoration() {
                /**
                 * Only left and right offsets are set and top and bottom stay zero, so the
                 * vertical gaps come from the cells' own padding and margins.
                 */
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val position = parent.getChildAdapterPosition(view)
                    // The column is the adapter position modulo the span count, so position 3 in
                    // two columns is column 1.
                    val column = position % spanCount

                    if (includeEdge) {
                        // With edges, the outer sides also get the full spacing: for spacing 27,
                        // column 0 gets left 27 and right 13, column 1 gets left 14 and right 27.
                        outRect.left = spacing - column * spacing / spanCount
                        outRect.right = (column + 1) * spacing / spanCount
                        outRect.top = 0
                        outRect.bottom = 0
                    } else {
                        // Without edges, the columns share the middle gap so the two sides add up
                        // to spacing. With spacing 27 and two columns, column 0 gets left 0 and
                        // right 27 - 13 = 14, column 1 gets left 13 and right 0, and the gap is 14
                        // + 13 = 27.
                        outRect.left = column * spacing / spanCount
                        outRect.right = spacing - (column + 1) * spacing / spanCount
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                }
            }
        }
