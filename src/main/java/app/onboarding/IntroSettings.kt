package app.onboarding

/**
 * The app's consent settings for the intro; the base class keeps every default.
 */
open class IntroSettings
