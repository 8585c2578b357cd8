/*
 * Builds a titled module that shows up to six items in a three-column grid, where each cell has a
 * rounded cover, an author badge over the cover's bottom-left corner and a bold title below it.
 * createView assembles the container, title and RecyclerView, then calls bindData. bindData trims
 * the data and either installs a fresh MangaAdapter through setupGrid or removes the adapter when
 * nothing is left. Each holder loads its cover from a URL built from the item id. A tap first
 * reaches the listener stored by setOnItemClickListener and then opens VideoPlayerDetailActivity.
 * GridSpacingDecoration divides a 9dp gutter among the three columns.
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
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData

/**
 * 网格视图模块 (1行3列)
 */
class GridModuleView(context: Context) : BaseModuleView(context) {

    companion object {
        private const val TAG = "GridModuleView"
        /**
         * Caps the grid at two full rows of three. bindData cuts longer lists with take, and
         * shorter lists show one cell per item.
         */
        private const val MAX_ITEMS = 6 // 最多显示两行
    }

    private var recyclerView: RecyclerView? = null
    private var gridAdapter: MangaAdapter? = null
    /**
     * Holds the trimmed list from the latest bind, and setupGrid hands it to each new adapter.
     */
    private var currentData: List<MangaItem> = emptyList()
    /**
     * Read only at tap time inside the adapter's lambda, so a listener set after binding still
     * receives later taps.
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
                // Each dp value is converted to pixels by multiplying by the screen density and
                // truncating; at density 3 the 9dp side margins become 27px.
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
            // With includeEdge false the gutter goes only between columns, never on the outer
            // edges, and no vertical gap is added.
            addItemDecoration(GridSpacingDecoration(3, spacing, false))
        }
        
        container.addView(recyclerView)
        
        // This call must come after recyclerView is assigned, because setupGrid reaches the grid
        // through the nullable field and would quietly skip installing the adapter if the field
        // were still null.
        bindData(container, moduleData)
        return container
    }

    override fun bindData(view: View, moduleData: ModuleData) {
        // 限制最多显示6个
        currentData = moduleData.data.take(MAX_ITEMS)
        
        if (currentData.isNotEmpty()) {
            setupGrid()
        } else {
            // With no items the adapter is removed, so only the title shows above an empty grid.
            recyclerView?.adapter = null
        }
    }

    /**
     * 设置网格视图
     */
    private fun setupGrid() {
        // A new adapter is built on every bind. A tap reaches the host's listener and opens the
        // detail screen with the tapped item.
        gridAdapter = MangaAdapter(currentData) { position, mangaItem ->
            onItemClickListener?.onItemClick(position, mangaItem)
            // Runs on every tap after the host listener returns, whether or not a listener was
            // set.
            com.belmenia.app.VideoPlayerDetailActivity.start(context, mangaItem)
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
         * Keeps direct references to the views built in onCreateViewHolder so that bind can fill
         * them without lookups.
         */
        inner class MangaViewHolder(
            itemView: View,
            val coverImage: ShapeableImageView,
            val titleText: TextView,
            val authorText: TextView
        ) : RecyclerView.ViewHolder(itemView) {
            
            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // A null title falls back to a placeholder string, and a null author falls back to
                // empty badge text.
                titleText.text = mangaItem.manhuaming ?: "未知标题"
                authorText.text = mangaItem.zuozhe ?: ""
                
                // 设置封面图片
                coverImage.setBackgroundColor(0xFFCCCCCC.toInt())
                // Clears the cover left over from the holder's previous item and shows grey until
                // the loader supplies the new image.
                coverImage.setImageDrawable(null)
                
                app.settings.AppConfigHelper.getCoverImageUrl(itemView.context)
                // The cover URL is derived only from the item's manhuaid through AppConfigHelper.
                val fullUrl = app.settings.AppConfigHelper.getPhotoCoverUrl(this@GridModuleView.context, mangaItem.manhuaid)
                app.startup.ImageLoader.getInstance(itemView.context).load(fullUrl, coverImage, null)
                
                itemView.setOnClickListener {
                    // adapterPosition is read when the tap happens, not when the holder is bound,
                    // so it reflects the holder's current place in the list.
                    onItemClick(adapterPosition, mangaItem)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            val displayMetrics = parent.context.resources.displayMetrics
            // Subtracts four 9dp gaps from the screen width, namely the container's two side
            // margins and the two gaps the decoration spreads over each row, then splits the rest
            // three ways; at 1080px and density 3 this gives (1080 - 27*4) / 3 = 324.
            val coverWidth = (displayMetrics.widthPixels - (9 * context.resources.displayMetrics.density).toInt() * 4) / 3
            // The integer division runs before the multiply, so 324 gives 432 and 325 also gives
            // 432. The cover is therefore four thirds as tall as it is wide.
            val coverHeight = coverWidth / 3 * 4  // 4:3比例
            
            val itemLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // This padding is in raw pixels, not dp.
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
                // bind replaces this translucent white with grey each time a holder is filled.
                setBackgroundColor(0x80FFFFFF.toInt())
                
                // 设置圆角效果
                shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                    .setAllCornerSizes(4f * resources.displayMetrics.density)
                    .build()
            }
            coverContainer.addView(coverImage)
            
            // 创建作者文字视图（放在封面左下角，使用半透明黑色背景和圆角）
            val authorText = TextView(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = android.view.Gravity.START or android.view.Gravity.BOTTOM
                    // These margins and the padding below are raw pixels, so the badge sits closer
                    // to the corner on denser screens.
                    setMargins(36, 0, 4, 24)
                }
                textSize = 12f
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(0xFFFFFFFF.toInt())
                setPadding(8, 4, 8, 4)
                
                // 创建圆角背景
                val backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                    setColor(0x80000000.toInt()) // 半透明黑色
                    // The corner radius is also in raw pixels.
                    cornerRadius = 8f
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
                    // The top margin is raw pixels, while the bottom margin is scaled by density.
                    topMargin = 16
                    bottomMargin = (5 * context.resources.displayMetrics.density).toInt()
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
            // Each bind also replaces the holder's click listener, so a recycled holder never
            // opens the item it showed before.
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
         * Sets only the horizontal offsets. For every column the left and right offsets sum to two
         * thirds of spacing, so all cells lose the same width.
         */
        override fun getItemOffsets(
            outRect: android.graphics.Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Positions 0, 1 and 2 map to columns 0 to 2, and position 3 starts column 0 again.
            val column = position % spanCount

            if (includeEdge) {
                // Here the outer edges also get spacing. With spacing 27, column 0 gets left 27
                // and right 9, and column 2 gets left 9 and right 27.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                outRect.top = 0
                outRect.bottom = 0
            } else {
                // With spacing 27 and three columns, column 0 gets left 0 and right 18, column 1
                // gets 9 and 9, and column 2 gets 18 and 0. Adjacent cells therefore sit 27px
                // apart and the outer edges stay flush.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }
}
