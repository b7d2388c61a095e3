package recycler

import android.view.View

/**
 * Hears the taps on a [BaseRecyclerAdapter]'s rows with the view tapped and the row's position. A
 * long press is ignored unless [onItemLongClick] is overridden.
 */
interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)

    fun onItemLongClick(view: View, position: Int) {}
}
