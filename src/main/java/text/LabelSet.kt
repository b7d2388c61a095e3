/*
 * All six labels are read from string resources once, in the constructor, so they keep the
 * configuration the given context had then. A later locale change needs a new instance.
 */
package text

import android.content.Context
import com.alravia.notewidgetold.R

/**
 * The labels of the screens' buttons and toggles.
 */
class LabelSet(context: Context) {
    @JvmField val okText: String = context.getString(R.string.label_ok)
    @JvmField val cancelText: String = context.getString(R.string.label_cancel)
    @JvmField val deleteText: String = context.getString(R.string.label_delete)
    @JvmField val checkedLabel: String = context.getString(R.string.label_checked)
    @JvmField val uncheckedLabel: String = context.getString(R.string.label_unchecked)
    @JvmField val resetLabel: String = context.getString(R.string.label_reset)
}
