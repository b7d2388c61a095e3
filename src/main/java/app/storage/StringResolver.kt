/*
 * Resolves string resources by id, either with format arguments or as a plural.
 */
package app.storage

interface StringResolver {
    fun formatString(
        id: Int,
        vararg formatArgs: Any
    ): String

    fun formatQuantity(
        id: Int,
        number: Int
    ): String

    fun getString(
        id: Int
    ): String
}
