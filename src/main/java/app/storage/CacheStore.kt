/*
 * Keyed store for serializable items; each read or write chooses whether to also use memory.
 */
package app.storage

import app.json.SerializableItem

interface CacheStore {
    fun <T : SerializableItem> get(
        key: String,
        clazz: Class<T>,
        inMemory: Boolean
    ): T?

    fun <T : SerializableItem> put(
        key: String,
        data: T?,
        inMemory: Boolean
    )

    fun remove(
        key: String
    )
}
