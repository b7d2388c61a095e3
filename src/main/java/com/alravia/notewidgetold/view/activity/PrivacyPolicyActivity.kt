/*
 * Onboarding screen shown with the app theme. The style and the core's theme values are applied
 * before super.onCreate so the inherited screen builds with them.
 */
package com.alravia.notewidgetold.view.activity

import android.os.Bundle
import app.core.getAppCore
import com.fenlavo.onboarding.view.GradientOnboardingActivity
import com.alravia.notewidgetold.R

class PrivacyPolicyActivity : GradientOnboardingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        getAppCore().valuesHolder.applyTheme(this)
        super.onCreate(savedInstanceState)
    }
}
