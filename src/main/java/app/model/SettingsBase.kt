package app.model

import app.storage.AppContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Settings saved as encrypted JSON. load() reads them, or applies the defaults when nothing is
 * stored; save() writes them back.
 */
abstract class SettingsBase : BaseModel() {

    protected open fun applyDefaults() {}

    @Throws(JSONException::class)
    protected abstract fun writeJson(json: JSONObject)

    override fun load() {
        val stored = readStored()
        if (stored == null) applyDefaults() else readJson(stored)
    }

    fun save() {
        val json = JSONObject()
        writeJson(json)
        AppContext.getInstance().writeEncrypted(createStrategy(), getStorageKey(), json.toString())
    }

    companion object {
        /**
         * The prefix of every stored settings and cache key.
         */
        const val KEY_PREFIX = "cch_tag:"
    }
}
