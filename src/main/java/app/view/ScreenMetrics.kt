package app.view

import android.content.Context
import android.content.res.Resources

/**
 * Screen sizes in pixels for laying out full-screen content.
 */
object ScreenMetrics {

    private const val MARGIN_DP = 16

    /**
     * The margin kept between full-screen content and the screen's edges: 16 dp.
     */
    @JvmStatic
    fun getMargin(): Int = (MARGIN_DP * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Width and height, in that order, of the display that context shows on.
     */
    @JvmStatic
    fun getScreenSize(context: Context?): IntArray {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}
