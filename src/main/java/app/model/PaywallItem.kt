package app.model

import app.billing.model.Paywall
import app.json.SerializableItem
import org.json.JSONObject

/**
 * The remote paywall: its animation and whether it is meant for the show-only checks.
 */
class PaywallItem : SerializableItem(), Paywall {
    private var url: String? = null
    private var showOnly = false

    override fun animationUrl() = url

    override fun matches(showOnly: Boolean) = this.showOnly == showOnly

    override fun parseJson(json: JSONObject) {
        url = optString(json, "url")
        showOnly = json.optBoolean("showOnly")
    }

    override fun toJson(): JSONObject = JSONObject().putOpt("url", url).put("showOnly", showOnly)
}
