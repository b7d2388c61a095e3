/*
 * Converts dp to pixels by the context's density, rounded: 16 dp at density 2.0 gives 32.
 */
package app.ui

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

object UiUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).roundToInt()
}
