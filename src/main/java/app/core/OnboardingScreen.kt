/*
 * Configures a one-page introduction screen: version 1, a single image page, no extra ad request
 * setup, no conversion of earlier consent settings, default settings, and links that give a
 * privacy address with no fallback; the help activity is returned as the activity class.
 */
package app.core

import android.app.Activity
import app.ads.AdRequest
import app.onboarding.IntroLinks
import app.onboarding.IntroScreen
import app.onboarding.IntroSettings
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.view.activity.NoteHelpActivity
import consent.ConsentResult
import consent.ConsentSettings
import consent.OnboardingPage

/**
 * Introduction screen with a single onboarding page.
 */
open class OnboardingScreen : IntroScreen() {
    override fun getVersion(): Int = 1

    private val onboardingPages = listOf(
            OnboardingPage(R.drawable.onboarding_3)
    )
    override fun getPages(): List<OnboardingPage> = onboardingPages

    override fun configureRequest(request: AdRequest) {}

    /**
     * Returning null means no result is derived from earlier consent settings.
     */
    override fun convertSettings(previousSettings: ConsentSettings): ConsentResult? = null

    override fun getActivityClass(): Class<out Activity>? = NoteHelpActivity::class.java

    override fun createSettings(): IntroSettings = object : IntroSettings() {}

    override fun createLinks(): IntroLinks = object : IntroLinks() {
        override fun getFallback(): Nothing? = null
        override fun getUrl(): String? = "http://privacy.example/notetodo-lite-pp"
    }

}
