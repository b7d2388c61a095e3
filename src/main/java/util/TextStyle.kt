package util

import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Shows text's markup (links, bold) as styled text.
 */
fun TextView.applyStyle(text: String) {
    setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
}
