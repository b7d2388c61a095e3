package onboarding

import app.onboarding.IntroScreen

/**
 * The onboarding module's entry: the app's intro description and the consent state.
 */
object ConsentManager {

    @Volatile
    private var screen = IntroScreen()

    @Volatile
    private var required = true

    /**
     * Makes screen the intro that the onboarding screens show; until then an intro without pages
     * or links is used.
     */
    fun install(screen: IntroScreen) {
        this.screen = screen
    }

    fun config(): IntroScreen = screen

    /**
     * True until the consent step has answered that no consent is needed.
     */
    fun isRequired(): Boolean = required

    fun setRequired(required: Boolean) {
        this.required = required
    }
}
