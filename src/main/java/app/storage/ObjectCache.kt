/*
 * Two-level cache of SerializableItem objects: a ConcurrentHashMap in memory and encrypted strings
 * in TinyDB, both under the same prefixed key. A write serializes the item to JSON, encrypts it
 * with a CampaignStrategy and stores it in TinyDB, then may keep the object itself in memory. A
 * read checks memory first, falls back to decrypting and parsing the stored string, and can add
 * the result to memory. Failures in storage reads or writes are swallowed: a read gives null and a
 * write stores nothing.
 */
package app.storage

import app.crypto.CampaignStrategy
import app.json.JsonCodec
import app.json.SerializableItem
import java.util.concurrent.ConcurrentHashMap

/**
 * Objects stored (encrypted) in tinyDB can also be kept in memory,
 * so that repeated reads skip loading from tinyDB and decryption.
 */
class ObjectCache(private val tinyDB: TinyDB,
                  private val encryption: CampaignStrategy,
                  private var res: StringResolver) : CacheStore {

    companion object {
        /**
         * Put before every key in both levels, so key "user" is stored as "cch_tag:user", and
         * remove reaches both copies.
         */
        private const val TAG = "cch_tag:"
    }

    override fun remove(key: String) {
        cache.remove(TAG + key)
        tinyDB.remove(TAG + key)
    }

    override fun <T: SerializableItem> put(key: String, data: T?, inMemory: Boolean) {
        // A null item deletes the key from both levels; the two put helpers below then return
        // early on null.
        if (data == null)
            remove(key)
        //cache it using tiny DB
        putToStorage(key, data)
        //cache it in memory
        if (inMemory)
            putInMemory(key, data)
    }

    override fun <T: SerializableItem> get(
        key: String,
        clazz: Class<T>,
        cacheInMemory: Boolean
    ): T? {
        // The interface's inMemory flag maps to cacheInMemory; the instance's own encryption is
        // used with no adapter.
        return get(key, clazz, cacheInMemory, encryption, null)
    }

    fun <T: SerializableItem> get(
        key: String,
        clazz: Class<T>,
        cacheInMemory: Boolean = false,
        encryption: CampaignStrategy = this.encryption,
        adapter: SerializableItem.Adapter<*>? = null,
    ): T? {
        //instance from cache
        val fromMemory = getFromMemory<T>(key)
        // A memory hit is returned without using clazz, encryption or adapter, so whatever object
        // was cached under the key comes back.
        if (fromMemory != null) {
            return fromMemory
        }
        //if not in ram, try tinyDB
        val dataFromStorage = getFromStorage(key, clazz, encryption, adapter)
        //so lets cache it in memory if needed
        if (dataFromStorage != null && cacheInMemory) {
            putInMemory(key, dataFromStorage)
        }
        return dataFromStorage
    }

    /**
     * Shared by all calls and threads; it holds objects only while this instance lives.
     */
    private val cache: ConcurrentHashMap<String, SerializableItem> = ConcurrentHashMap()

    fun <T: SerializableItem> getFromMemory(
        key: String
    ): T? {
        // The cast is unchecked because of erasure, so a type mismatch only fails where the caller
        // uses the result.
        return cache.get(TAG + key) as T?
    }


    fun <T: SerializableItem> getFromStorage(
        key: String,
        clazz: Class<T>,
        encryption: CampaignStrategy = this.encryption,
        adapter: SerializableItem.Adapter<*>? = null,
    ): T? {
        return try {
            // A missing key yields the default given here, which goes through decryption and
            // parsing like a stored value; any exception on the way gives null.
            val str = tinyDB.getString(
                "$TAG$key",
                ""
            )
            val model: T?
            val decrypt = encryption.decrypt(str)
            // With an adapter, JsonCodec uses it to build the object instead of the plain class
            // mapping.
            if (adapter == null) {
                model = JsonCodec.fromJson(decrypt, clazz)
            } else {
                model = JsonCodec.fromJson(decrypt, clazz, adapter)
            }

            model

        } catch (exc: Throwable) {
            null
        }
    }

    fun <T: SerializableItem> putInMemory(key: String,
                                          data: T?) {
        // null objects are not kept in memory
        if (data == null) {
            return
        }
        // Replaces any object already held under this key.
        cache.put("$TAG$key", data)
    }

    fun <T: SerializableItem> putToStorage(key: String,
                                           data: T?,
                                           encryption: CampaignStrategy = this.encryption) {
        if (data == null) {
            return
        }
        try {
            // The serialized form is turned into text, then encrypted before it is stored.
            val json: String = data.serialize().toString()
            val encrypt = encryption.encrypt(json)
            tinyDBPut("$TAG$key", encrypt)
        } catch (etc: Throwable) {
            // storage failures are ignored
        }
    }

    private fun tinyDBPut(key: String, value: String?) {
        tinyDB.putString(key, value)
    }
}
