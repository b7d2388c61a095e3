package app.model

import app.crypto.CampaignStrategy
import app.storage.AppContext
import org.json.JSONException
import org.json.JSONObject

/**
 * A model stored encrypted under its storage key; load() fills it from what is stored (an empty
 * object when nothing is).
 */
abstract class BaseModel {

    @Throws(JSONException::class)
    protected abstract fun readJson(json: JSONObject)

    protected open fun createStrategy(): CampaignStrategy = AppContext.getInstance().encryption.appAES

    protected open fun getStorageKey(): String = SettingsBase.KEY_PREFIX + javaClass.simpleName

    protected fun readStored(): JSONObject? =
        AppContext.getInstance().readEncrypted(createStrategy(), getStorageKey())?.let {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                null
            }
        }

    open fun load() {
        readJson(readStored() ?: JSONObject())
    }
}
