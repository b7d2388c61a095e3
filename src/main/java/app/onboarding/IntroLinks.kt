package app.onboarding

/**
 * The policy links shown with the intro: the privacy policy URL and a fallback used when there is
 * no URL. Both are null in the base class.
 */
open class IntroLinks {

    open fun getFallback(): String? = null

    open fun getUrl(): String? = null
}
