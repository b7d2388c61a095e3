/*
 * Stand-in for the maker's banner view, which shows the ad networks' banners (not served): with
 * nothing to show it stays gone.
 */
package com.fenlavo.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BannerAds(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        visibility = GONE
    }

    /**
     * The height in pixels a shown banner takes.
     */
    fun setHeight(height: Int) {
        layoutParams = (layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
            .also { it.height = height }
    }
}
