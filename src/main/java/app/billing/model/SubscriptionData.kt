/*
 * Holds the subscription flags, placements, paywall and the user's purchase and history records
 * read from backend JSON. parseJson fills every field and toJson writes them back under the same
 * short keys, so the two must stay in step. A key that is absent leaves its field null, and the
 * getters hand that null on unchanged.
 */
package app.billing.model

import app.entitlement.Entitlement
import app.json.JsonCodec
import app.json.SerializableItem
import app.model.PaywallItem
import app.model.PaywallSettingsData
import app.model.PlacementConfig
import org.json.JSONObject

/**
 * The subscription part of the backend's settings: the paywall settings and the user's purchase
 * records and history.
 */
class SubscriptionData : SerializableItem(), PaywallSettingsData {
    private var showPercent: Boolean? = null
    private var logFirstPurchase: Boolean? = null
    private var checkFirstPurchase: Boolean? = null
    private var placements: MutableList<PlacementConfig>? = null
    private var paywall: PaywallItem? = null
    private var purchases: Set<Entitlement>? = null
    private var history: Set<Entitlement>? = null

    override fun getShowPercent() = showPercent
    override fun getLogFirstPurchase() = logFirstPurchase
    override fun getCheckFirstPurchase() = checkFirstPurchase
    override fun getPlacements() = placements
    override fun getPaywall() = paywall
    fun purchaseRecords() = purchases
    fun historyRecords() = history

    override fun parseJson(json: JSONObject) {
        // A null default keeps a missing flag null rather than false, so callers can tell "not
        // sent" from "off".
        showPercent = optBoolean(json, "showPercent", null)
        logFirstPurchase = optBoolean(json, "logFP", null)
        checkFirstPurchase = optBoolean(json, "checkFP", null)
        placements = parseList(json, "pls", PlacementConfig::class.java)
        paywall = JsonCodec.readObject(json, "pwl", PaywallItem::class.java)
        // The list is turned into a set. Entitlement as shown defines no equals, so each parsed
        // entry is kept.
        purchases = parseList(json, "purchases", Entitlement::class.java)?.toSet()
        history = parseList(json, "history", Entitlement::class.java)?.toSet()
    }

    /**
     * putOpt skips null values, so a null field writes no key and parses back as null.
     */
    override fun toJson(): JSONObject = JSONObject()
        .putOpt("showPercent", showPercent)
        .putOpt("logFP", logFirstPurchase)
        .putOpt("checkFP", checkFirstPurchase)
        .putOpt("pwl", paywall?.toJson())
        .also {
            putList(it, "pls", placements)
            // The sets go back to lists because putList takes lists.
            putList(it, "purchases", purchases?.toList())
            putList(it, "history", history?.toList())
        }
}
