package app.remote

import app.json.SerializableItem
import app.promo.Campaign
import org.json.JSONObject

/**
 * The campaign of the remote settings: another app to promote.
 */
class CampaignInfo : SerializableItem() {
    private var json = JSONObject()

    override fun parseJson(json: JSONObject) {
        this.json = json
    }

    override fun toJson(): JSONObject = json

    /**
     * Null when the settings name no campaign link.
     */
    fun toCampaign(): Campaign? {
        val url = json.optString("url").takeIf { it.isNotEmpty() } ?: return null
        return Campaign(json.optString("title"), json.optString("subtitle"), json.optString("image"), url, json.optString("id"))
    }
}
