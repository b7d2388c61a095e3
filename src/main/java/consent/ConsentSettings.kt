package consent

/**
 * Consent settings stored by an older version of the app, handed to IntroScreen.convertSettings.
 */
open class ConsentSettings
