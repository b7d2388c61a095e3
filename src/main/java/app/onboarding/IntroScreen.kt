package app.onboarding

import android.app.Activity
import android.graphics.Color
import app.ads.AdRequest
import consent.ConsentResult
import consent.ConsentSettings
import consent.OnboardingPage

/**
 * The app's description of its intro, read by the onboarding screens through
 * ConsentManager.config(): the pages' images, the policy link under the showcase, the consent
 * settings and the screen that follows the intro. Every member has a default, so the base class is
 * an intro without pages or links.
 */
open class IntroScreen {

    /**
     * Raised when the intro changes, so that it is shown again.
     */
    open fun getVersion(): Int = 0

    open fun getPages(): List<OnboardingPage> = emptyList()

    /**
     * Lets the app adjust the ad requests made after the consent is known.
     */
    open fun configureRequest(request: AdRequest) {}

    /**
     * Turns consent settings stored by an older version into a result; null when they are not
     * converted.
     */
    open fun convertSettings(previousSettings: ConsentSettings): ConsentResult? = null

    /**
     * The screen opened after the intro; null when there is none.
     */
    open fun getActivityClass(): Class<out Activity>? = null

    open fun createSettings(): IntroSettings = IntroSettings()

    open fun createLinks(): IntroLinks = IntroLinks()

    /**
     * The pages' images for the pager, or null when there are no pages.
     */
    fun images(): IntArray? =
        getPages().map { it.image }.toIntArray().takeIf { it.isNotEmpty() }

    fun textConfig(): IntroText = IntroText(createLinks())

    /**
     * Start and end colours of the gradient that the gradient variant paints.
     */
    open fun gradient(): IntArray = intArrayOf(Color.rgb(0x3F, 0x51, 0xB5), Color.rgb(0x00, 0x96, 0x88))
}
