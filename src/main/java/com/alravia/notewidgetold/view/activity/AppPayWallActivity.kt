package com.alravia.notewidgetold.view.activity

import android.os.Bundle
import app.core.AppCore
import app.kit.CoreKit
import app.paywall.BasePayWallActivity
import app.ui.ThemeManager
import com.alravia.notewidgetold.R

class AppPayWallActivity : BasePayWallActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme is set before super.onCreate so the views the base class inflates pick it up.
        setTheme(R.style.AppTheme_NoActionBar)
        ThemeManager.applyTheme(CoreKit.getCore<AppCore>().getTheme(), this)
        super.onCreate(savedInstanceState)
        // Screen tracking runs only after the base paywall setup has finished.
        CoreKit.getCoreAs(AppCore::class.java).getTracker().trackScreen("PayWall")
    }
}
