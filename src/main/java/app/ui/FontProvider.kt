package app.ui

import android.graphics.Typeface

object FontProvider {
    /**
     * The typeface of the buttons' labels.
     */
    @JvmStatic
    fun getTypeface(): Typeface = Typeface.DEFAULT_BOLD
}
