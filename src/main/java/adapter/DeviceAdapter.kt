/*
 * Shows device entries as single text rows that combine the device code and the recommendation
 * time. Callers replace the whole list through setItems. That call copies the entries into the
 * adapter's private list and redraws every row, and binding then reads that list by position.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmenia.app.R

class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    data class Item(val deviceCode: String, val recommendAt: String)

    private val items = mutableListOf<Item>()

    /**
     * Clearing before adding makes each call a full replacement rather than an append, and later
     * changes to newItems do not reach the rows.
     */
    fun setItems(newItems: List<Item>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.U4)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.r0, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = "设备码：${item.deviceCode}  时间：${item.recommendAt}"
    }

    override fun getItemCount(): Int = items.size
}
