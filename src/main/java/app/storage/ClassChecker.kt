package app.storage

/**
 * Reports whether a class with the given name can be loaded.
 */
interface ClassChecker {
    fun isClassAvailable(
        className: String
    ): Boolean
}
