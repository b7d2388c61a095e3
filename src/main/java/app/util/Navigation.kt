package app.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object Navigation {
    /**
     * Starts the screen; with singleTop an open one is brought back instead of a new one.
     */
    @JvmStatic
    fun open(activity: Activity, cls: Class<out Activity>, singleTop: Boolean, extras: Bundle?) {
        val intent = Intent(activity, cls)
        if (singleTop) intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        extras?.let { intent.putExtras(it) }
        activity.startActivity(intent)
    }
}
