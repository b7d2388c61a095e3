package app.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads and writes models and plain values as JSON. A model is created with its no-argument
 * constructor, or with its one-argument constructor when a dependency is given, then filled by
 * parseJson; a failure gives null.
 */
object JsonCodec {

    @JvmStatic
    fun <T : SerializableItem> fromJson(json: String?, cls: Class<T>): T? =
        toObject(json)?.let { parse(it, cls, null) }

    @JvmStatic
    fun <T : SerializableItem> fromJson(json: String?, cls: Class<T>, adapter: SerializableItem.Adapter<*>): T? =
        toObject(json)?.let { parse(it, cls, adapter) }

    private fun toObject(json: String?): JSONObject? =
        if (json.isNullOrEmpty()) null else runCatching { JSONObject(json) }.getOrNull()

    /**
     * The model under key, or null when the key holds no object.
     */
    @JvmStatic
    fun <T : SerializableItem> readObject(json: JSONObject?, key: String, cls: Class<T>): T? =
        json?.optJSONObject(key)?.let { parse(it, cls, null) }

    @JvmStatic
    fun <T : SerializableItem> parseModel(
        json: JSONObject?, key: String, cls: Class<T>, dependency: SerializableItem.DependencyProvider<*>
    ): T? = json?.optJSONObject(key)?.let { parse(it, cls, dependency) }

    @JvmStatic
    fun <T : SerializableItem> parseModelFrom(
        json: JSONObject?, cls: Class<T>, dependency: SerializableItem.DependencyProvider<*>
    ): T? = json?.let { parse(it, cls, dependency) }

    /**
     * A model of the class with that name; null when either is empty or the class is unknown.
     */
    @JvmStatic
    fun decode(json: String?, className: String?): SerializableItem? {
        if (json.isNullOrEmpty() || className.isNullOrEmpty()) return null
        return try {
            parse(JSONObject(json), Class.forName(className).asSubclass(SerializableItem::class.java), null)
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    /**
     * Entries that are not objects are skipped.
     */
    @JvmStatic
    fun <T : SerializableItem> fromJsonArray(array: JSONArray?, cls: Class<T>): List<T> {
        val result = ArrayList<T>()
        if (array == null) return result
        for (i in 0 until array.length()) {
            array.optJSONObject(i)?.let { parse(it, cls, null) }?.let { result.add(it) }
        }
        return result
    }

    @JvmStatic
    fun toJsonArray(list: List<SerializableItem?>?): JSONArray {
        val array = JSONArray()
        list?.forEach { if (it != null) array.put(it.toJson()) }
        return array
    }

    @JvmStatic
    fun toInteger(value: Any?): Int? = when (value) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull()
        is Boolean -> if (value) 1 else 0
        else -> null
    }

    @JvmStatic
    fun toLong(value: Any?): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull()
        else -> null
    }

    /**
     * Numbers are true when not 0; strings "true"/"false" (any case) and "1"/"0".
     */
    @JvmStatic
    fun toBoolean(value: Any?): Boolean? = when (value) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> when (value.trim().lowercase()) {
            "true", "1" -> true
            "false", "0" -> false
            else -> null
        }
        else -> null
    }

    /**
     * Nested objects and arrays become maps and lists.
     */
    @JvmStatic
    fun toMap(json: JSONObject?): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        json?.keys()?.forEach { key -> map[key] = unwrap(json.opt(key)) }
        return map
    }

    @JvmStatic
    fun toJson(map: Map<String, Any?>?): JSONObject {
        val json = JSONObject()
        map?.forEach { (key, value) -> json.put(key, wrap(value)) }
        return json
    }

    /**
     * Seven flags, Monday first, as a string of 1 and 0.
     */
    @JvmStatic
    fun formatWeekDays(days: List<Boolean>): String = days.joinToString("") { if (it) "1" else "0" }

    /**
     * Null for an empty text.
     */
    @JvmStatic
    fun parseWeekDays(text: String?): List<Boolean>? =
        if (text.isNullOrEmpty()) null else text.map { it == '1' }

    private fun unwrap(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { unwrap(value.opt(it)) }
        else -> value
    }

    private fun wrap(value: Any?): Any? = when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().also { json -> value.forEach { (k, v) -> json.put(k.toString(), wrap(v)) } }
        is Collection<*> -> JSONArray().also { array -> value.forEach { array.put(wrap(it)) } }
        else -> value
    }

    private fun <T : SerializableItem> parse(
        json: JSONObject, cls: Class<T>, dependency: SerializableItem.DependencyProvider<*>?
    ): T? = try {
        val model = if (dependency == null) {
            cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        } else {
            cls.declaredConstructors.first { it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(dependency) }
                .apply { isAccessible = true }.newInstance(dependency) as T
        }
        model.parseJson(json)
        model
    } catch (e: Exception) {
        null
    }
}
