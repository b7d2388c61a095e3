/*
 * Reads int and boolean values from a loosely typed map through JsonCodec conversion. The caller's
 * default is returned when the map is empty, the key is absent or the conversion yields null.
 */
package app.config;

import app.storage.MapGuards;

import java.util.Map;

import app.json.JsonCodec;

public abstract class MapValueReader {
    protected int getInt(Map<String, Object> data, String key, int defaultValue) {
        Integer result =
                (MapGuards.isNotEmpty(data)) && data.containsKey(key) ?
                        JsonCodec.toInteger(data.get(key)) : null;
        return result != null ? result : defaultValue;
    }

    protected boolean getBoolean(Map<String, Object> data, String key, boolean defaultValue) {
        Boolean result =
                (MapGuards.isNotEmpty(data)) && data.containsKey(key) ?
                        JsonCodec.toBoolean(data.get(key)) : null;
        return result != null ? result : defaultValue;
    }
}
