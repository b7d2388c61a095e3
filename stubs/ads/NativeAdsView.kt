/*
 * Stand-in for the ad SDK's native ad view (not served): no network gives an ad here, so a load
 * finds none and the view stays gone.
 */
package ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class NativeAdsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        visibility = GONE
    }

    open fun refresh() {
        loadAd(false)
    }

    open fun loadAd(force: Boolean) {
        visibility = GONE
    }
}
