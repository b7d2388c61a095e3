/*
 * Keeps the whole remote settings object and reads most values from it on each call. parseJson
 * turns only the subscription data, check parameters and ad settings into models. toJson returns
 * that same object, and the getters give their empty defaults until parseJson has run.
 */
package app.remote

import app.billing.model.SubscriptionData
import app.json.JsonCodec
import app.json.SerializableItem
import com.fenlavo.ads.model.AdConfigResponse
import model.CheckResult
import org.json.JSONObject

/**
 * The remote settings: the app settings' fields, the subscription data, the config snapshot
 * ("prefs"), the check parameters ("cache") and the ad settings ("ads").
 */
class SettingsPayload : SerializableItem() {
    private var json = JSONObject()

    var subscriptions: SubscriptionData? = null
        private set
    var cacheParams: CacheParams? = null
        private set
    var configValues: AdConfigResponse? = null
        private set

    /**
     * Read on each access; null when "prefs" is absent or is not an object.
     */
    val prefs: JSONObject? get() = json.optJSONObject("prefs")

    override fun parseJson(json: JSONObject) {
        this.json = json
        subscriptions = JsonCodec.readObject(json, "subscriptions", SubscriptionData::class.java)
        cacheParams = JsonCodec.readObject(json, "cache", CacheParams::class.java)
        configValues = JsonCodec.readObject(json, "ads", AdConfigResponse::class.java)
    }

    override fun toJson(): JSONObject = json

    /** 0 when not set. */
    fun getAppVersion(): Int = json.optInt("appVersion")
    fun getAppVersionMin(): Int = json.optInt("appVersionMin")
    fun getBackendDataVersion(): Int = json.optInt("backendDataVersion")
    fun getBackendDataVersionMin(): Int = json.optInt("backendDataVersionMin")
    /**
     * A new CampaignInfo is parsed on every call.
     */
    fun getCampaign(): CampaignInfo? = JsonCodec.readObject(json, "campaign", CampaignInfo::class.java)
    /**
     * Null only when the key is absent; a present key always yields true or false.
     */
    fun getPayment(): Boolean? = optBoolean(json, "payment", null)
    fun getAnalytic(): Boolean? = optBoolean(json, "analytic", null)
    /**
     * Null for an absent key or a JSON null, where json.optString would give an empty string.
     */
    fun getPrivacyPolicy(): String? = optString(json, "privacyPolicy")
    fun getTos(): String? = optString(json, "tos")
    fun getBackgroundConsent(): String? = optString(json, "bkgConsent")
    fun getForegroundConsent(): String? = optString(json, "frgConsent")
    fun getConsent(): String? = optString(json, "consent")
    fun getEmail(): String? = optString(json, "email")
    fun getWebsite(): String? = optString(json, "website")
    fun getDevPage(): String? = optString(json, "devPage")
    fun getPackageName(): String? = optString(json, "packageName")

    /** -1 when not set. */
    fun getRatingType(): Int = json.optInt("ratingType", -1)
    fun getValues(): Map<String, Any?> = JsonCodec.toMap(json.optJSONObject("values"))

    /**
     * The check parameters kept in the cache under their keys.
     */
    class CacheParams : SerializableItem() {
        private var json = JSONObject()
        // Each of these properties parses its CheckResult again from the stored object on every
        // read.
        val mdsValue get() = param("mds")
        val mnPrmValue get() = param("mnPrm")
        val infPrmValue get() = param("infPrm")
        val jkPrmValue get() = param("jkPrm")
        val lgPrmValue get() = param("lgPrm")
        val blnPrmValue get() = param("blnPrm")

        private fun param(key: String): CheckResult? = JsonCodec.readObject(json, key, CheckResult::class.java)

        // Only keeps the object; nothing is parsed until a property is read.
        override fun parseJson(json: JSONObject) {
            this.json = json
        }

        override fun toJson(): JSONObject = json
    }
}
