package com.alravia.notewidgetold.view.activity

import android.content.Intent
import android.os.Bundle
import app.core.getAppCore
import app.storage.AppContext
import com.alravia.notewidgetold.R
import com.fenlavo.onboarding.view.GradientOnboardingActivity
import onboarding.ConsentManager
import steps.ConsentStep

/**
 * The app's first screen. It runs the intro (the start-up installs OnboardingScreen) until the
 * intro's current version has been finished once, and after that only the consent step; when
 * either ends it opens the screen the intro names (the help screen).
 */
class LauncherActivity : GradientOnboardingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        getAppCore().valuesHolder.applyTheme(this)
        super.onCreate(savedInstanceState)
    }

    override fun registerRequests() {
        if (isIntroSeen()) {
            requestRegistry.init(this, null, listOf(ConsentStep()))
        } else {
            super.registerRequests()
        }
    }

    override fun onFinish() {
        val intro = ConsentManager.config()
        AppContext.getInstance().tinyDB.putInt(KEY_INTRO_VERSION, intro.getVersion())
        intro.getActivityClass()?.let { startActivity(Intent(this, it)) }
        super.onFinish()
    }

    private fun isIntroSeen(): Boolean =
        AppContext.getInstance().tinyDB.getInt(KEY_INTRO_VERSION, -1) >= ConsentManager.config().getVersion()

    private companion object {
        const val KEY_INTRO_VERSION = "intro_version"
    }
}
