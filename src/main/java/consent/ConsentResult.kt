package consent

/**
 * The consent outcome that IntroScreen.convertSettings makes from older stored settings.
 */
open class ConsentResult
