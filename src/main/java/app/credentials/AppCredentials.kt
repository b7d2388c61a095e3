package app.credentials

/**
 * An id with an optional token: the app's key and secret, or a campaign's id and token.
 */
class AppCredentials @JvmOverloads constructor(val id: String, val token: String = "")
