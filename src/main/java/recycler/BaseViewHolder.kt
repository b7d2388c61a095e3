package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row holder whose item view reports clicks and long clicks to an [OnItemClickListener] with the
 * row's position; a row no longer in the adapter reports nothing. A null listener removes it.
 */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** Returns this holder as the caller's holder type. */
    @Suppress("UNCHECKED_CAST")
    open fun <VH : BaseViewHolder> withClickListener(listener: OnItemClickListener?): VH {
        itemView.setOnClickListener(listener?.let { l ->
            View.OnClickListener { v -> position()?.let { l.onItemClick(v, it) } }
        })
        return this as VH
    }

    fun withLongClickListener(listener: OnItemClickListener?): BaseViewHolder {
        itemView.setOnLongClickListener(listener?.let { l ->
            View.OnLongClickListener { v -> position()?.let { l.onItemLongClick(v, it) } != null }
        })
        return this
    }

    private fun position(): Int? = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
}
