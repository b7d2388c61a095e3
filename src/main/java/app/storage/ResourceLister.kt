/*
 * Queries the app's raw resources, native libraries, assets and packaged entries.
 */
package app.storage

interface ResourceLister {
    fun getRawResourceNames(): List<String>?

    fun getNativeLibFiles(): List<String>?

    fun getAssetFiles(): List<String>?

    fun findMatchingEntry(
        namesSet: Set<String>
    ): String?
}
