/*
 * Text span helpers. One bolds a substring of a string. The other builds a hanging indent whose
 * width is a number of spaces measured at the indent text size, read from the application context.
 */
package com.fenlavo.billing.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import app.billing.R
import app.storage.AppContext

object SpanHelper {

    @JvmStatic
    fun applyBoldSpan(text: String, subText: String): SpannableString {
        val spannable = SpannableString(text)
        val boldSpan = StyleSpan(Typeface.BOLD)
        val spanStart = text.indexOf(subText)
        val spanEnd = spanStart + subText.length
        // A sub-text that does not occur leaves the text plain.
        if (spanStart >= 0) spannable.setSpan(boldSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    @JvmStatic
    fun createIndentSpan(index: Int): LeadingMarginSpan? {
        if (index <= 0) return null

        return kotlin.runCatching {
            // the margin is as wide as `index` spaces
            var offset = ""

            for (i in 1..index) {
                offset += " "
            }

            val paint = Paint(
                Paint.ANTI_ALIAS_FLAG
            )
            paint.strokeWidth = 5.0f
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize = AppContext.getInstance().context.resources.getDimension(R.dimen.indent_text_size)
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)

            // measureText returns a float, and toInt truncates it, so a width of 17.8 px becomes
            // 17.
            val lineWidth = paint.measureText(offset, 0, offset.length).toInt()
            LeadingMarginSpan.Standard(0, lineWidth)

        }.getOrNull()
    }

}
