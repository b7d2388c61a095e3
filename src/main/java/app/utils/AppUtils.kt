package app.utils

import android.app.Activity

object AppUtils {

    /**
     * True for an activity that exists and is neither finishing nor destroyed.
     */
    @JvmStatic
    fun isAlive(activity: Activity?): Boolean = activity != null && !isClosing(activity)

    /**
     * True for a missing activity or one that is finishing or destroyed.
     */
    @JvmStatic
    fun isClosing(activity: Activity?): Boolean = activity == null || activity.isFinishing || activity.isDestroyed
}
