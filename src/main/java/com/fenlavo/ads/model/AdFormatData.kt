/*
 * Keeps a format update's "prm" object and "queue" array as raw JSON for AdFormat.merge to parse.
 * merge here copies references, so both instances share the same JSON objects.
 */
package com.fenlavo.ads.model

import org.json.JSONArray
import org.json.JSONObject
import app.json.Updatable

class AdFormatData : AdBaseModel(), Updatable<AdFormatData> {
    private var params: JSONObject? = null
    private var queue: JSONArray? = null

    override fun parseJson(json: JSONObject) {
        params = json.optJSONObject("prm")
        queue = json.optJSONArray("queue")
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            // putOpt skips null values, so a part that was never received is not written.
            json.putOpt("prm", params)
            json.putOpt("queue", queue)
        } catch (ignored: Throwable) {
        }
        return json
    }

    override fun merge(other: AdFormatData?) {
        if (other == null) return
        params = other.getParams()
        queue = other.getQueue()
    }

    fun getParams(): JSONObject? {
        return params
    }

    fun getQueue(): JSONArray? {
        return queue
    }
}
