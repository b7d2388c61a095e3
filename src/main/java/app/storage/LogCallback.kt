package app.storage

/**
 * Receiver of what ErrorLogger records (CrashlyticsLogger is the one the app sets).
 */
interface LogCallback {

    fun sendUnsentReports()

    fun isReady(): Boolean

    fun setCollectionEnabled(e: Boolean?)

    fun log(message: String)

    fun recordException(throwable: Throwable)
}
