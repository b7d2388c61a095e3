package app.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Base of the models kept as JSON: parseJson fills the model from an object, toJson writes it
 * back.
 */
abstract class SerializableItem {

    abstract fun parseJson(json: JSONObject)

    abstract fun toJson(): JSONObject

    fun serialize(): JSONObject = toJson()

    /**
     * Null when the key is absent.
     */
    protected fun optString(json: JSONObject, key: String): String? =
        if (json.has(key) && !json.isNull(key)) json.optString(key) else null

    protected fun optInt(json: JSONObject, key: String): Int = json.optInt(key)

    protected fun optBoolean(json: JSONObject, key: String, defaultValue: Boolean?): Boolean? =
        if (json.has(key)) json.optBoolean(key) else defaultValue

    /**
     * The models of the array under key; null when there is none.
     */
    protected fun <T : SerializableItem> parseList(json: JSONObject, key: String, cls: Class<T>): ModelList<T>? {
        val array = json.optJSONArray(key) ?: return null
        return ModelList<T>().apply { addAll(JsonCodec.fromJsonArray(array, cls)) }
    }

    /**
     * Nothing is written for a null list.
     */
    protected fun putList(json: JSONObject, key: String, list: List<SerializableItem>?) {
        if (list != null) json.put(key, JsonCodec.toJsonArray(list))
    }

    /**
     * Hands a model what it depends on (its settings, services and state).
     */
    fun interface DependencyProvider<out T> {
        fun get(): T
    }

    /**
     * What JsonCodec gives to the one-argument constructor of the models it creates.
     */
    interface Adapter<out T> : DependencyProvider<T>

    /**
     * Passes on what the holder provides.
     */
    open class Builder<out T>(private val holder: DependencyProvider<T>) : Adapter<T> {
        override fun get(): T = holder.get()
    }

    override fun toString(): String = toJson().toString()
}
