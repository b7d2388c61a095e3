/*
 * Starts the given activity class from the given activity, with a plain intent.
 */
package app.navigation

import android.app.Activity
import android.content.Intent

object PrivacyNavigator {
    /**
     * Opens the privacy policy screen.
     */
    @JvmStatic
    fun open(activity: Activity, cls: Class<out Activity>) {
        activity.startActivity(Intent(activity, cls))
    }
}
