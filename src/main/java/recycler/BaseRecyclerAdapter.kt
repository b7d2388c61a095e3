package recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose rows report taps to one [OnItemClickListener]: holders take it from
 * [getOnItemClickListener] when they are created, so it is set before the list makes its rows.
 */
abstract class BaseRecyclerAdapter<VH : BaseViewHolder> : RecyclerView.Adapter<VH>() {

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun getOnItemClickListener(): OnItemClickListener? = itemClickListener
}
