/*
 * Builds a card module that shows a titled vertical list of up to five manga items, each row
 * holding a cover image beside four lines of text. createView assembles the card and its
 * RecyclerView, stores the list in recyclerView, then calls bindData, which trims the module data
 * and either installs a fresh ImageTextAdapter or clears the adapter. The adapter builds each row
 * in code, and its holder fills the texts and loads the cover through ImageLoader using a
 * configured base address. Taps go to the external listener and also open
 * VideoPlayerDetailActivity.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.belmenia.app.R
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData
import app.settings.AppConfigHelper
import app.startup.ImageLoader

class ImageTextRowModuleView(context: Context) : BaseModuleView(context) {

    /**
     * Set only by createView; bindData and setupImageTextList reach the list through this field,
     * so they do nothing visible until createView has run.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Read when a row is tapped, not when the adapter is built, so a listener set after binding
     * still receives clicks.
     */
    private var onItemClickListener: BaseModuleView.OnItemClickListener? = null
    /**
     * Holds at most MAX_ITEMS entries. Each bindData call replaces it and it is then handed to a
     * new adapter.
     */
    private var currentData: List<MangaItem> = emptyList()
    private var imageTextAdapter: ImageTextAdapter? = null

    companion object {
        private const val TAG = "ImageTextRowModuleView"
        private const val MAX_ITEMS = 5
    }

    override fun createView(moduleData: ModuleData, group: ViewGroup?): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Converts 12 dp to pixels. For example, at density 2.75 this gives 33 px.
                bottomMargin = (12 * context.resources.displayMetrics.density).toInt()
            }
            // These padding values are raw pixels and are not scaled by density, unlike the bottom
            // margin above.
            setPadding(36, 28, 12, 16)
            setBackgroundResource(R.drawable.bg_module_card)
        }

        val titleView = TextView(context).apply {
            text = moduleData.title
            textSize = 22f
            setTextColor(context.getColor(android.R.color.black))
            setTypeface(null, android.graphics.Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = 12
                topMargin = 0
                bottomMargin = 12
            }
        }
        container.addView(titleView)

        val list = RecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        recyclerView = list
        container.addView(list)

        // Must run after recyclerView is assigned; otherwise setupImageTextList would attach the
        // adapter to null and the list would stay empty.
        bindData(container, moduleData)
        return container
    }

    override fun bindData(view: View, moduleData: ModuleData) {
        // take keeps the first five items, or fewer if the data is shorter.
        currentData = moduleData.data.take(MAX_ITEMS)
        if (currentData.isNotEmpty()) {
            setupImageTextList()
        } else {
            // Clears any adapter left from an earlier bind so stale rows are not shown for an
            // empty module.
            recyclerView?.adapter = null
        }
    }

    override fun setOnItemClickListener(onItemClickListener: BaseModuleView.OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    private fun setupImageTextList() {
        // A new adapter is built on every bind rather than updating the old one, so each bind
        // rebuilds all rows.
        val adapter = ImageTextAdapter(currentData) { position, item ->
            onItemClickListener?.onItemClick(position, item)
            // Runs after the listener and whether or not a listener was set, so every tap opens
            // the detail screen.
            VideoPlayerDetailActivity.start(context, item)
        }
        imageTextAdapter = adapter
        recyclerView?.adapter = adapter
    }

    override fun getModuleType(): String {
        // Returns a fixed type label for this module.
        return "图文行"
    }

    inner class ImageTextAdapter(
        val mangaList: List<MangaItem>,
        val onItemClick: (Int, MangaItem) -> Unit
    ) : RecyclerView.Adapter<ImageTextAdapter.MangaViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
            val context = parent.context
            val cardView = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(10, 12, 10, 12)
            }
            val ivCover = ShapeableImageView(context).apply {
                // Width is about 27/80 of the screen width with a 3:4 width-to-height ratio, using
                // integer division. For example, at 1080 px: 1080/80 = 13, times 27 gives 351 px
                // wide; 351/3 = 117, times 4 gives 468 px tall.
                val screenWidth = context.resources.displayMetrics.widthPixels
                val widthPx = screenWidth / 80 * 27
                val heightPx = (widthPx / 3) * 4
                layoutParams = LinearLayout.LayoutParams(widthPx, heightPx).apply {
                    rightMargin = 24
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Placeholder background seen before bind runs. bind then replaces it with an
                // opaque grey.
                setBackgroundColor(0x80FFFFFF.toInt())
            }
            cardView.addView(ivCover)

            val textContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // Zero width with weight 1 lets the text column take whatever width remains beside
                // the cover and its margin.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
            }

            val tvTitle = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = 16
                }
                textSize = 18f
                // Title, author and description lines are cut with an ellipsis. The category line
                // sets no maxLines, so it may wrap.
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(context.getColor(android.R.color.black))
            }
            textContainer.addView(tvTitle)

            val tvAuthor = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = 16
                }
                textSize = 13f
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(context.getColor(android.R.color.darker_gray))
            }
            textContainer.addView(tvAuthor)

            val tvCategory = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = 16
                }
                textSize = 13f
                setTextColor(context.getColor(android.R.color.darker_gray))
            }
            textContainer.addView(tvCategory)

            val tvDescription = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = 16
                }
                textSize = 13f
                maxLines = 6
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextColor(context.getColor(android.R.color.darker_gray))
            }
            textContainer.addView(tvDescription)
            cardView.addView(textContainer)
            // The holder keeps direct references to the child views, so bind needs no findViewById
            // lookups.
            return MangaViewHolder(cardView, ivCover, tvTitle, tvAuthor, tvCategory, tvDescription)
        }

        override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
            holder.bind(mangaList[position], onItemClick)
        }

        override fun getItemCount(): Int = mangaList.size

        inner class MangaViewHolder(
            itemView: View,
            val ivCover: ShapeableImageView,
            val tvTitle: TextView,
            val tvAuthor: TextView,
            val tvCategory: TextView,
            val tvDescription: TextView
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(mangaItem: MangaItem, onItemClick: (Int, MangaItem) -> Unit) {
                // Each missing field falls back to fixed placeholder text, so a row never shows a
                // blank line for null data.
                tvTitle.text = mangaItem.manhuaming ?: "未知标题"
                tvAuthor.text = "地区：${mangaItem.zuozhe ?: "佚名"}"
                tvCategory.text = "分类：${mangaItem.fenlei ?: "其他"}"
                tvDescription.text = "简介：${mangaItem.description ?: "暂无详细简介"}"
                // Resets the background and clears the image before loading, so a recycled holder
                // does not briefly show the previous item's cover.
                ivCover.setBackgroundColor(0xFFCCCCCC.toInt())
                ivCover.setImageDrawable(null)
                val baseUrl = AppConfigHelper.getCoverImageUrl(itemView.context)
                val cover = mangaItem.fengmiantu ?: ""
                // Prefix the configured base address only when both parts are present
                val coverImageUrl = if (baseUrl.isNotEmpty() && cover.isNotEmpty()) "$baseUrl/$cover" else cover
                // Gets its URL from the rule above. With base "B" and cover "c.jpg" it loads
                // "B/c.jpg". With an empty base it loads "c.jpg" alone. With a null cover it
                // receives an empty string.
                ImageLoader.getInstance(itemView.context).load(coverImageUrl, ivCover, null)
                // adapterPosition is read at tap time, so the reported index follows the row's
                // current place in the adapter rather than the position it was bound at.
                itemView.setOnClickListener { onItemClick(adapterPosition, mangaItem) }
            }
        }
    }
}
