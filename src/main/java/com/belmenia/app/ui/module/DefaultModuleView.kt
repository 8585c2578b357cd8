/*
 * Builds a vertical summary card for a module: its title, module name and item count, then up to
 * three numbered item rows and a line giving how many items remain. createView makes the header
 * views and then calls bindData on the same container, so the item rows are appended below the
 * header. Every click goes through the single listener stored by setOnItemClickListener. That
 * listener is read when the tap happens, so one set after the view is built still receives events.
 */
package com.belmenia.app.ui.module

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData

/**
 * 默认模块View实现
 * 显示基本信息
 */
class DefaultModuleView(context: Context) : BaseModuleView(context) {

    /**
     * Null until setOnItemClickListener is called; the ?. in each handler makes taps do nothing
     * while it is unset.
     */
    private var clickListener: OnItemClickListener? = null

    override fun getModuleType(): String {
        return "default"
    }

    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // These padding values are raw pixels, not dp.
            setPadding(16, 16, 16, 16)
        }

        // 模块标题
        val titleView = TextView(context).apply {
            text = moduleData.title
            textSize = 18f
            setTextColor(context.getColor(android.R.color.black))
            setPadding(0, 0, 0, 8)
        }
        container.addView(titleView)

        // 模块类型信息
        val typeView = TextView(context).apply {
            text = "模块类型: ${moduleData.moduleName}"
            textSize = 14f
            setTextColor(context.getColor(android.R.color.darker_gray))
            setPadding(0, 0, 0, 8)
        }
        container.addView(typeView)

        // 数据信息
        val dataInfoView = TextView(context).apply {
            text = "数据项数量: ${moduleData.data.size}"
            textSize = 14f
            setTextColor(context.getColor(android.R.color.darker_gray))
            setPadding(0, 0, 0, 16)
        }
        container.addView(dataInfoView)

        // 简单的数据列表
        bindData(container, moduleData)

        return container
    }

    /**
     * A tap on the card outside an item row reports onMoreClick with the whole module. Rows are
     * only added when the view is a LinearLayout and the data is not empty.
     */
    override fun bindData(view: View, moduleData: ModuleData) {
        view.setOnClickListener {
            clickListener?.onMoreClick(moduleData)
        }

        // 显示简单的数据列表
        if (view is LinearLayout && moduleData.data.isNotEmpty()) {
            // With 5 items, maxItems is 3, so rows "1." to "3." are added and the line below
            // reports 2 more. With 2 items, only two rows appear and there is no remainder line.
            val maxItems = minOf(3, moduleData.data.size) // 只显示前3项

            for (i in 0 until maxItems) {
                val item = moduleData.data[i]

                val itemView = TextView(context).apply {
                    text = "${i + 1}. $item"
                    textSize = 14f
                    setPadding(16, 4, 0, 4)
                    setOnClickListener {
                        // i and item are captured per iteration, so each row reports its own
                        // zero-based index, while its label starts at 1.
                        clickListener?.onItemClick(i, item)
                    }
                }
                view.addView(itemView)
            }

            // 如果还有更多项，显示剩余数量
            if (moduleData.data.size > maxItems) {
                val moreView = TextView(context).apply {
                    text = "... 还有 ${moduleData.data.size - maxItems} 个项目"
                    textSize = 12f
                    setTextColor(context.getColor(android.R.color.darker_gray))
                    setPadding(16, 4, 0, 8)
                }
                view.addView(moreView)
            }
        }
    }

    override fun setOnItemClickListener(clickListener: OnItemClickListener?) {
        this.clickListener = clickListener
    }
}
