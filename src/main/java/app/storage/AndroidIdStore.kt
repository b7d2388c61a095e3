package app.storage

import android.text.SpannableString
import android.text.Spanned

object AndroidIdStore {

    /** Shows the text; a null text leaves the view as it is. */
    @JvmStatic
    fun setText(view: android.widget.TextView, text: CharSequence?) {
        if (text != null) view.text = text
    }

    /** Keeps the device's Android id for the support mail. */
    @JvmStatic
    fun save(androidId: String) {
        AppContext.getInstance().getPreferences().putString("android_id", androidId)
    }

    /** [text] with a new span from [spanFactory] over each occurrence of [token]. */
    @JvmStatic
    fun replaceSpan(text: String, token: String, spanFactory: () -> Any): SpannableString {
        val spannable = SpannableString(text)
        var start = text.indexOf(token)
        while (token.isNotEmpty() && start >= 0) {
            spannable.setSpan(spanFactory(), start, start + token.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(token, start + token.length)
        }
        return spannable
    }
}
