package app.storage

import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView

object AndroidIdStore {

    /** Keeps the device's Android id for the support mail. */
    @JvmStatic
    fun save(androidId: String) {
        AppContext.getInstance().getPreferences().putString("android_id", androidId)
    }

    /** Shows [text] in [view]; null shows nothing. */
    @JvmStatic
    fun setText(view: TextView, text: CharSequence?) {
        view.text = text ?: ""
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
