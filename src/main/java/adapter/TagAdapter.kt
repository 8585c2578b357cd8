/*
 * Shows a strip of tags in which exactly one position is drawn as selected, starting with index 0.
 * Tapping a tag or calling select moves selectedIndex, then re-binds the old and the new row so
 * their styles swap. A tap also reports the tag and its position through onTagSelected; select
 * does not.
 */
package adapter

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmenia.app.R

class TagAdapter(
    private val tags: List<String>,
    private val onTagSelected: (String, Int) -> Unit
) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    /**
     * Starts at 0, so the first tag is drawn as selected before any tap.
     */
    private var selectedIndex = 0

    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tagView: TextView = itemView.findViewById(R.id.b4)

        fun bind(tag: String, position: Int) {
            tagView.text = tag
            
            // Both branches set color, typeface, size and background, because a reused holder may
            // carry the other state.
            if (position == selectedIndex) {
                // 选中状态
                tagView.setTextColor(Color.parseColor("#d23918"))
                tagView.setTypeface(null, Typeface.NORMAL)
                tagView.textSize = 15f
                itemView.setBackgroundResource(R.drawable.t)
            } else {
                // 未选中状态
                tagView.setTextColor(Color.parseColor("#aa333333"))
                tagView.setTypeface(null, Typeface.NORMAL)
                tagView.textSize = 15f
                // Resolves the theme's selectableItemBackground attribute to a drawable resource
                // id, which gives unselected tags the theme's touch feedback.
                val typedValue = TypedValue()
                itemView.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    typedValue,
                    true
                )
                itemView.setBackgroundResource(typedValue.resourceId)
            }
            
            // The position is fixed when the row is bound and is used as the new selected index
            // when tapped.
            itemView.setOnClickListener {
                val oldIndex = selectedIndex
                selectedIndex = position
                // Tapping the already-selected tag notifies the same row twice and still calls
                // onTagSelected.
                notifyItemChanged(oldIndex)
                notifyItemChanged(selectedIndex)
                onTagSelected(tag, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.k0, parent, false)
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(tags[position], position)
    }

    override fun getItemCount(): Int = tags.size

    /**
     * Changes only the highlight; unlike a tap, it does not call onTagSelected.
     */
    fun select(index: Int) {
        val oldIndex = selectedIndex
        selectedIndex = index
        notifyItemChanged(oldIndex)
        notifyItemChanged(selectedIndex)
    }
}
