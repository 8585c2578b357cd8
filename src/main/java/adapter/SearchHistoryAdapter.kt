/*
 * Displays search history with a delete button per row and keeps the list newest first, with at
 * most 20 entries after each addSearch. The adapter changes the caller's list in place, so that
 * list and the rows stay identical, and each edit is reported with a targeted notify call. Row
 * taps pass the query text outward. Delete taps pass the row's current position to onDeleteClick,
 * and the adapter itself removes nothing there.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmenia.app.R

/**
 * 搜索历史适配器
 *
 * 管理搜索历史的展示和操作
 *
 * 功能特点：
 * 1. 显示搜索历史列表
 * 2. 支持删除单条历史
 * 3. 支持清空所有历史
 * 4. 点击历史条目触发回调
 * 5. 自动限制历史记录数量（最多20条）
 */
class SearchHistoryAdapter(
    private val historyItems: MutableList<String>,
    private val onItemClick: (String) -> Unit,
    private val onDeleteClick: (Int) -> Unit
) : RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder>() {

    class SearchHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.r1)
        val deleteButton: ImageView = view.findViewById(R.id.R0)
    }

    /**
     * 添加搜索历史
     * 会自动去重并添加到开头
     */
    fun addSearch(query: String) {
        // 检查是否已存在，避免重复
        val existingIndex = historyItems.indexOf(query)
        // The match is exact and case-sensitive. A repeated query moves to the top instead of
        // being duplicated, so the size is unchanged and no trimming follows.
        if (existingIndex != -1) {
            historyItems.removeAt(existingIndex)
            notifyItemRemoved(existingIndex)
        }

        // 添加到列表开头
        historyItems.add(0, query)
        notifyItemInserted(0)

        // 限制最多20条
        if (historyItems.size > 20) {
            // For example, 20 entries plus a new query gives 21, so removeCount is 1 and index 20,
            // the oldest, is dropped and reported as a range starting at 20.
            val removeCount = historyItems.size - 20
            for (i in 0 until removeCount) {
                // Removing from the end keeps the indices of the remaining entries unchanged.
                historyItems.removeAt(historyItems.size - 1)
            }
            notifyItemRangeRemoved(20, removeCount)
        }
    }

    /**
     * 清空所有历史
     */
    fun clearHistory() {
        // Every row goes at once, so a full refresh is used instead of a range removal.
        historyItems.clear()
        notifyDataSetChanged()
    }

    /**
     * 删除指定位置的历史记录
     */
    fun removeAt(position: Int) {
        // Out-of-range positions, including -1 (RecyclerView.NO_POSITION), are ignored and trigger
        // no notification.
        if (position in 0 until historyItems.size) {
            historyItems.removeAt(position)
            notifyItemRemoved(position)
            // Rows after the removed one shift up and rebind.
            notifyItemRangeChanged(position, historyItems.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.s0, parent, false)
        return SearchHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchHistoryViewHolder, position: Int) {
        val query = historyItems[position]
        holder.titleView.text = query

        // 点击历史条目触发回调
        holder.itemView.setOnClickListener {
            onItemClick(query)
        }

        // 点击删除按钮
        holder.deleteButton.setOnClickListener {
            // The holder's current position: rows shift without a rebind when addSearch inserts at
            // the top, so the position at bind time can name another entry.
            onDeleteClick(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = historyItems.size
}
