package viewmodel

/**
 * Mutable implementation of [CreationExtras].
 *
 * @param initialExtras The initial extras with which [MutableCreationExtras] should be populated.
 * Defaults to [EmptyCreationExtras].
 */
class MutableCreationExtras @JvmOverloads constructor(
    initialExtras: CreationExtras = CreationExtras.EmptyCreationExtras
) : CreationExtras() {
    init {
        // Copies the entries once, so later changes to initialExtras are not seen here.
        data.putAll(initialExtras.data)
    }

    /**
     * Stores [t] under [key], replacing any value stored before.
     *
     * @param key The key under which the value can be accessed.
     * @param t The value to store.
     */
    operator fun <T> set(key: Key<T>, t: T) {
        data[key] = t
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? {
        // Unchecked cast; a missing key and a stored null both give null.
        return data[key] as? T
    }
}
