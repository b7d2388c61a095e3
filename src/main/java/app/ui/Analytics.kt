package app.ui

/**
 * Where the app's events go.
 */
interface Analytics {
    fun logEvent(event: String, value: String?)
}
