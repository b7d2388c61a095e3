package app.json

import org.json.JSONObject

object ModelMapCodec {

    /**
     * Puts a model for every object entry of json into map under its key and returns map.
     */
    @JvmStatic
    fun <T : SerializableItem> parseMap(
        json: JSONObject?, cls: Class<T>, map: MutableMap<String, T>, dependency: SerializableItem.DependencyProvider<*>
    ): MutableMap<String, T> {
        json?.keys()?.forEach { key ->
            JsonCodec.parseModelFrom(json.optJSONObject(key), cls, dependency)?.let { map[key] = it }
        }
        return map
    }
}
