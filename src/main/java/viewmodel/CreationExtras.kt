package viewmodel

/**
 * Extra values, looked up by [Key], that a factory can use to create a [ViewModel].
 */
abstract class CreationExtras internal constructor() {

    /**
     * Public and mutable; MutableCreationExtras copies another instance's entries from it.
     */
    val data: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Key of a value stored in [CreationExtras].
     */
    interface Key<T>

    /**
     * Extras that hold no values.
     */
    object EmptyCreationExtras : CreationExtras() {

        @Suppress("UNCHECKED_CAST")
        override fun <T> get(key: Key<T>): T? {
            return null
        }
    }

    abstract operator fun <T> get(key: Key<T>): T?
}
