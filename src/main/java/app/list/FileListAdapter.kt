/*
 * Shows files in a RecyclerView, one row per file, labelled with its last-modified date and time
 * in the default locale's short format rather than its name. setFiles replaces the whole list and
 * redraws, and getFile maps an adapter position back to its file. Row taps, long taps and taps on
 * the row's menu button all reach the adapter's item click listener; a menu tap passes the button
 * as the view, so the listener can tell it from a row tap.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.alravia.notewidgetold.R
import java.io.File
import java.text.DateFormat
import java.util.Locale
import recycler.BaseRecyclerAdapter
import recycler.BaseViewHolder
import recycler.OnItemClickListener

/**
 * Relative to [RecyclerView] items representative of [File]
 */
class FileListAdapter : BaseRecyclerAdapter<FileListAdapter.FileHolder>() {

    private val files = mutableListOf<File>()

    /**
     * Null clears the list.
     */
    fun setFiles(value: List<File>?) {
        files.clear()
        files.addAll(value.orEmpty())
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getFile(position: Int) = files[position]

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        val file = getFile(position)
        // A file that does not exist has lastModified 0, so its row shows the start of the epoch.
        holder.fileNameView.text = DateFormat.getDateTimeInstance(
            DateFormat.SHORT,
            DateFormat.SHORT,
            Locale.getDefault()
        ).format(file.lastModified())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = inflater.inflate(R.layout.viewholder_file, parent, false)

        // Clicks and long clicks on the row both go to the one listener from
        // getOnItemClickListener().
        return FileHolder(view).withClickListener<FileHolder>(getOnItemClickListener())
            .withLongClickListener(getOnItemClickListener()) as FileHolder
    }

    class FileHolder(convertView: View) : BaseViewHolder(convertView) {

        val fileNameView: TextView = convertView.findViewById(R.id.file_text_view)
        private val menuButton: ImageButton = convertView.findViewById(R.id.file_image_button)

        override fun <VH : BaseViewHolder> withClickListener(listener: OnItemClickListener?): VH {
            // The listener is captured when this is called; with null, a menu tap does nothing.
            menuButton.setOnClickListener { handleMenuClick(listener, this, it) }
            return super.withClickListener<VH>(listener)
        }

        private fun handleMenuClick(listener: OnItemClickListener?, holder: FileHolder, v: View) {
            // getAdapterPosition can be NO_POSITION (-1) while the row is being removed, and that
            // value is passed on unchanged.
            listener?.onItemClick(holder.menuButton, holder.getAdapterPosition())
        }
    }
}
