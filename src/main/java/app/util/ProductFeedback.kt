package app.util

import android.view.View

/**
 * How a product button answers a tap that buys nothing new: an owned product shows as activated,
 * one without a price is disabled.
 */
object ProductFeedback {
    @JvmStatic
    fun markPurchased(view: View) {
        view.isActivated = true
    }

    @JvmStatic
    fun markUnavailable(view: View) {
        view.isEnabled = false
    }
}
