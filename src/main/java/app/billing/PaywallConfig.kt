/*
 * Holds paywall settings (three flags, an optional placement list and an optional paywall item)
 * and moves them between JSON, another PaywallSettingsData and storage through SettingsBase.
 * readJson and writeJson must agree on the short keys showPercent, logFP, checkFP, pls and pwl,
 * and readJson falls back to the same defaults the constructor sets. copyFrom replaces every field
 * at once, either from a source or back to the defaults, and then calls save.
 */
package app.billing

import app.billing.model.PaywallSource
import app.json.JsonCodec
import app.model.PaywallItem
import app.model.PaywallSettingsData
import app.model.PlacementConfig
import app.model.SettingsBase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PaywallConfig : SettingsBase(), PaywallSource {

    /**
     * Null until readJson finds a pls array or copyFrom supplies a list; getPlacements returns
     * whatever is stored here, including null.
     */
    private var placements: MutableList<PlacementConfig>? = null
    private var paywall: PaywallItem? = null
    private var showPercent: Boolean? = null
    private var logFirstPurchase: Boolean? = null
    private var checkFirstPurchase: Boolean? = null

    init {
        // applyDefaults runs first, and the assignments below then override whatever it set for
        // these three flags.
        applyDefaults()

        // default values
        showPercent = true
        logFirstPurchase = false
        checkFirstPurchase = false
    }

    /**
     * Every instance returns the same key: SettingsBase.KEY_PREFIX followed by a fixed suffix.
     */
    override fun getStorageKey(): String = "${SettingsBase.KEY_PREFIX}y9wycLU7Sn"

    @Throws(IllegalAccessException::class, InstantiationException::class, JSONException::class)
    override fun readJson(json: JSONObject) {
        // Missing keys give the constructor's defaults: true for showPercent and false for the
        // other two flags.
        showPercent = json.optBoolean("showPercent", true)
        logFirstPurchase = json.optBoolean("logFP", false)
        checkFirstPurchase = json.optBoolean("checkFP", false)

        val plArr: JSONArray? = json.optJSONArray("pls")
        placements = if (plArr != null) JsonCodec.fromJsonArray(plArr, PlacementConfig::class.java).toMutableList() else null
        paywall = JsonCodec.readObject(json, "pwl", PaywallItem::class.java)
    }

    @Throws(JSONException::class)
    override fun writeJson(json: JSONObject) {
        json.put("showPercent", getShowPercent())
        json.put("logFP", getLogFirstPurchase())
        json.put("checkFP", getCheckFirstPurchase())

        val plArray = JsonCodec.toJsonArray(getPlacements())
        // An empty array is left out, so reading this JSON back with readJson sets placements to
        // null rather than to an empty list.
        if (plArray.length() > 0) json.put("pls", plArray)
        val pwl = getPaywall()
        if (pwl != null) json.put("pwl", pwl.toJson())
    }

    override fun copyFrom(source: PaywallSettingsData?) {
        // A null source restores the constructor's defaults and clears the list and paywall item,
        // so no old values remain.
        if (source == null) {
            showPercent = true
            logFirstPurchase = false
            checkFirstPurchase = false
            placements = null
            paywall = null
        } else {
            showPercent = source.getShowPercent()
            logFirstPurchase = source.getLogFirstPurchase()
            checkFirstPurchase = source.getCheckFirstPurchase()
            placements = source.getPlacements()
            paywall = source.getPaywall()
        }

        // Saved only after every field has been assigned.
        save()
    }

    override fun getPlacements(): MutableList<PlacementConfig>? = placements

    override fun getPaywall(): PaywallItem? = paywall

    override fun getShowPercent(): Boolean? = showPercent

    override fun getLogFirstPurchase(): Boolean? = logFirstPurchase

    override fun getCheckFirstPurchase(): Boolean? = checkFirstPurchase
}
