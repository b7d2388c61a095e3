package device

import android.content.Context

object DeviceUtils {

    /**
     * A device whose smallest width is 600dp or more.
     */
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600
}
