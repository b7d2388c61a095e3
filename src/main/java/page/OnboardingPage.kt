package page

/**
 * A page of the onboarding flow. pageId() is the type code of the request it shows.
 */
interface OnboardingPage {
    fun pageId(): Int

    /**
     * The host's action button was pressed.
     */
    fun onAction()
}
