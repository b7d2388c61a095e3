/*
 * Builds an alert dialog from string resource ids. Builder collects the settings, build() freezes
 * them into a DialogBuilder, and show() creates the dialog and wires the button clicks to the
 * listener. The companion gives two preset dialogs, a notice and a rating prompt.
 */
package app.dialog

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.alravia.notewidgetold.R

/**
 * An alert with up to three buttons; each button reports to the listener with the dialog's tag
 * and data. Dismissing it reports nothing.
 */
class DialogBuilder private constructor(
    @StringRes private val title: Int,
    private val message: CharSequence?,
    @StringRes private val messageId: Int,
    @StringRes private val positive: Int,
    @StringRes private val negative: Int,
    @StringRes private val neutral: Int,
    private val data: Any?,
) {
    /**
     * The listener is read when a button is clicked, not when show() runs, so a listener set after
     * show() still gets the clicks.
     */
    private var listener: DialogListener? = null

    fun setListener(listener: DialogListener?): DialogBuilder = apply { this.listener = listener }

    fun show(activity: Activity): AlertDialog {
        // The tag passed to the listener is the title text; with no title (0) it is "".
        val tag = if (title != 0) activity.getString(title) else ""
        val builder = AlertDialog.Builder(activity)
        if (title != 0) builder.setTitle(title)
        // A message resource id wins over message text; when neither is set, setMessage(null)
        // leaves the dialog without a message.
        if (messageId != 0) builder.setMessage(messageId) else builder.setMessage(message)
        // A button is added only when its text id is not 0, so unset buttons never appear.
        if (positive != 0) builder.setPositiveButton(positive) { _, _ -> listener?.onPositive(tag, data) }
        if (negative != 0) builder.setNegativeButton(negative) { _, _ -> listener?.onNegative(tag, data) }
        if (neutral != 0) builder.setNeutralButton(neutral) { _, _ -> listener?.onNeutral(tag, data) }
        return builder.show()
    }

    /**
     * What a button does; only the buttons a listener overrides act.
     */
    open class DialogListener {
        open fun onPositive(action: String, data: Any?) {}
        open fun onNegative(action: String, data: Any?) {}
        open fun onNeutral(action: String, data: Any?) {}
    }

    /**
     * Every id starts at 0, meaning "not set"; build() copies the current values into an immutable
     * DialogBuilder.
     */
    class Builder {
        private var title = 0
        private var message: CharSequence? = null
        private var messageId = 0
        private var positive = 0
        private var negative = 0
        private var neutral = 0
        private var data: Any? = null

        fun setTitle(@StringRes title: Int) = apply { this.title = title }
        /**
         * Both message setters are kept, but show() uses the text only while messageId is still 0.
         */
        fun setMessage(@StringRes messageId: Int) = apply { this.messageId = messageId }
        fun setMessage(message: CharSequence?) = apply { this.message = message }
        fun setPositiveButton(@StringRes text: Int) = apply { positive = text }
        fun setNegativeButton(@StringRes text: Int) = apply { negative = text }
        fun setNeutralButton(@StringRes text: Int) = apply { neutral = text }
        fun setData(data: Any?) = apply { this.data = data }
        fun build() = DialogBuilder(title, message, messageId, positive, negative, neutral, data)
    }

    /**
     * Both presets have a title and all three buttons, so their listeners get the title text as
     * the tag.
     */
    companion object {
        /**
         * A notice: OK, Later and Update.
         */
        @JvmStatic
        fun message(text: String): DialogBuilder = Builder().setTitle(R.string.alert_title).setMessage(text)
            .setPositiveButton(android.R.string.ok).setNegativeButton(R.string.later).setNeutralButton(R.string.update).build()

        /**
         * The rating prompt: already rated, no, or rate in the store.
         */
        @JvmStatic
        fun rating(): DialogBuilder = Builder().setTitle(R.string.rate_title).setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_done).setNegativeButton(R.string.rate_no).setNeutralButton(R.string.rate_now).build()
    }
}
