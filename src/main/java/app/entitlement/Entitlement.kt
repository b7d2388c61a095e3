package app.entitlement

import app.json.SerializableItem
import org.json.JSONObject

/**
 * A product the backend reports for the user (its purchase records and history).
 */
class Entitlement : SerializableItem() {
    var sku: String = ""
        private set

    override fun parseJson(json: JSONObject) {
        sku = json.optString("sku")
    }

    override fun toJson(): JSONObject = JSONObject().put("sku", sku)
}
