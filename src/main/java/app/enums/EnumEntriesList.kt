package app.enums

import java.io.Serializable

private class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): T = entries[index]

    override fun contains(element: T): Boolean = ordinalIndexOf(element) >= 0

    override fun indexOf(element: T): Int = ordinalIndexOf(element)

    /**
     * Each constant appears once, so its last index equals its first.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)

    private fun ordinalIndexOf(element: T): Int {
        // An out-of-range ordinal or a constant from another enum class gives -1 rather than
        // throwing.
        val ordinal = element.ordinal
        // Return the ordinal (the index in the entries list) only if the element in the entries array matches,
        // otherwise the element belongs to a different enum class.
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }
}
