package app.config

import app.model.SettingsBase
import org.json.JSONObject

/**
 * The remote settings' "prefs" as last received; commit() stores them.
 */
class ConfigSnapshot : SettingsBase() {
    private var json = JSONObject()

    init {
        load()
    }

    fun load(prefs: JSONObject?) {
        json = prefs ?: JSONObject()
    }

    fun commit() = save()

    /**
     * The "enabled" pref; false when none was received.
     */
    fun isEnabled(): Boolean = json.optBoolean("enabled")

    override fun readJson(json: JSONObject) {
        this.json = json
    }

    override fun writeJson(json: JSONObject) {
        this.json.keys().forEach { json.put(it, this.json.get(it)) }
    }

    override fun getStorageKey(): String = KEY_PREFIX + "cfg"
}
