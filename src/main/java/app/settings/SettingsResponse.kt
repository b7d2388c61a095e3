/*
 * Keeps the backend's answer object and parses only its payload in parseJson. The key settings are
 * read from it on each access, and toJson returns the object unchanged.
 */
package app.settings

import app.json.JsonCodec
import app.json.SerializableItem
import app.remote.SettingsPayload
import org.json.JSONObject

/**
 * The backend's answer: the settings payload and the session's key settings.
 */
class SettingsResponse : SerializableItem() {
    private var json = JSONObject()

    var payload: SettingsPayload? = null
        private set

    val keys: JSONObject? get() = json.optJSONObject("keys")

    override fun parseJson(json: JSONObject) {
        this.json = json
        payload = JsonCodec.readObject(json, "payload", SettingsPayload::class.java)
    }

    override fun toJson(): JSONObject = json
}
