/*
 * Shows notes in a RecyclerView as one text row per note holding its title. setItems swaps in a
 * new list, with null meaning empty, and redraws every row; getItem maps a position back to its
 * Note.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.model.database.Note
import recycler.BaseRecyclerAdapter
import recycler.BaseViewHolder

class TextItemAdapter : BaseRecyclerAdapter<TextItemAdapter.TextItemHolder>() {

    private val items = mutableListOf<Note>()

    fun setItems(value: List<Note>?) {
        items.clear()
        items.addAll(value.orEmpty())
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItem(position: Int) = items[position]

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TextItemHolder, position: Int) {
        // Called for each position as its row becomes visible.
        holder.textView.text = getItem(position).getTitle()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.viewholder_item, parent, false)

        return TextItemHolder(view)
    }

    class TextItemHolder(convertView: View) : BaseViewHolder(convertView) {

        val textView: TextView = convertView.findViewById(R.id.files_text_view)
    }
}
