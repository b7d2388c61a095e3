/*
 * Shows the paywall with the app theme. The style and the core's theme values are applied before
 * super.onCreate so the inherited setup uses them, and a PayWall screen view is tracked on each
 * creation.
 */
package com.alravia.notewidgetold.view.activity

import android.os.Bundle
import app.core.AppCore
import app.base.AppInitializer
import app.paywall.BasePayWallActivity
import com.alravia.notewidgetold.R

class AppPayWallActivity : BasePayWallActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        AppInitializer.getCoreAs(AppCore::class.java).valuesHolder.applyTheme(this)
        super.onCreate(savedInstanceState)
        AppInitializer.getCoreAs(AppCore::class.java).data.getAnalytics().trackScreen("PayWall")
    }
}
