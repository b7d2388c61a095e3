package model

import app.json.SerializableItem
import org.json.JSONObject

/**
 * A remote check parameter: its flag, or null when the payload gives none.
 */
class CheckResult : SerializableItem() {
    private var flag: Boolean? = null

    fun flag(): Boolean? = flag

    override fun parseJson(json: JSONObject) {
        flag = optBoolean(json, "flag", null)
    }

    override fun toJson(): JSONObject = JSONObject().apply { if (flag != null) put("flag", flag) }
}
