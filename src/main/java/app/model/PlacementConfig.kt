/*
 * Reads one placement from the remote paywall settings and writes it back in the same JSON shape.
 * Keys the object lacks leave the defaults: an "inapp" type, enabled and no SKUs.
 */
package app.model

import app.json.SerializableItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * A placement from the remote paywall settings; it replaces the app's own placement of the same id.
 */
class PlacementConfig : SerializableItem(), Placement {
    private var id = ""
    private var type = "inapp"
    private var skus: List<String> = emptyList()
    private var enabled = true
    private var offerPeriod: String? = null

    override fun id() = id
    override fun skus() = skus
    override fun type() = type
    override val isEnabled get() = enabled
    override val period get() = offerPeriod

    override fun parseJson(json: JSONObject) {
        id = json.optString("id")
        type = json.optString("type", type)
        // Without an "skus" array the list becomes empty, so sku is null for such a placement.
        skus = json.optJSONArray("skus")?.let { a -> List(a.length()) { a.optString(it) } }.orEmpty()
        enabled = json.optBoolean("enabled", true)
        offerPeriod = optString(json, "period")
    }

    override fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", type)
        .put("skus", JSONArray(skus))
        .put("enabled", enabled)
        .putOpt("period", offerPeriod)
}
