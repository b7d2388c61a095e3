package onboarding

import app.onboarding.IntroScreen
import app.storage.AppContext

/**
 * The onboarding module's entry: the app's intro description and the consent state.
 */
object ConsentManager {

    @Volatile
    private var screen = IntroScreen()

    /**
     * Makes screen the intro that the onboarding screens show; until then an intro without pages
     * or links is used.
     */
    fun install(screen: IntroScreen) {
        this.screen = screen
    }

    fun config(): IntroScreen = screen

    /**
     * True once the consent step has answered (in the intro or on the privacy policy screen), kept
     * across starts: the consent the app requires is on record. Until then the screens' checks open
     * the privacy policy screen.
     */
    fun isRequired(): Boolean = AppContext.getInstance().tinyDB.contains(KEY_NEEDED)

    /**
     * The consent step's answer: whether the user's own consent is needed (true until it answered).
     */
    fun isConsentNeeded(): Boolean = AppContext.getInstance().tinyDB.getBoolean(KEY_NEEDED, true)

    fun setConsentNeeded(needed: Boolean) {
        AppContext.getInstance().tinyDB.putBoolean(KEY_NEEDED, needed)
    }

    private const val KEY_NEEDED = "consent_needed"
}
