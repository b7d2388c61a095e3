package app.ui

import android.content.Context
import app.storage.AppResources
import tracking.Tracker

/**
 * The ads' analytics: ad events go to the app's tracker.
 */
class AdManager(private val context: Context, private val res: AppResources) : Analytics {
    override fun logEvent(event: String, value: String?) {
        Tracker.getInstance().logEvent(event, value)
    }
}
