/*
 * Holds one ad format's settings: a params model read from "prm" and an ordered queue of ad
 * networks read from "queue". parseJson builds both from a full payload. merge rebuilds them from
 * an AdFormatData that carries the same parts as raw JSON, and both routes pass the queue through
 * parseAdTypes. toJson writes network names back under the payload's keys. A network counts as
 * queued only while the params model reports enabled, so a format without params queues nothing.
 */
package com.fenlavo.ads.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.json.JsonCodec
import app.json.SerializableItem.DependencyProvider
import app.json.Updatable
import settings.JsonModel
import app.dependency.Dependencies.Values

class AdFormat(private val dependency: DependencyProvider<Values?>) : AdBaseModel(),
    Updatable<AdFormatData> {
    private var params: JsonModel? = null
    private var queue = emptyList<AdNetwork>()

    fun isEnabled(): Boolean {
        return if (params != null) params!!.isEnabled() else false
    }

    /**
     * Names for which optType returns null are skipped. A JSONException ends the loop and keeps
     * the networks read before it.
     */
    private fun parseAdTypes(queueObject: JSONArray?): List<AdNetwork> {
        val adTypes: MutableList<AdNetwork> = ArrayList<AdNetwork>()
        try {
            if (queueObject != null && queueObject.length() != 0) {
                val count = queueObject.length()
                for (i in 0 until count) {
                    val type = AdNetwork.optType(queueObject.getString(i))
                    if (type != null) adTypes.add(type)
                }
            }
        } catch (e: JSONException) {
        }
        return adTypes
    }

    override fun parseJson(json: JSONObject) {
        params = JsonCodec.parseModel<JsonModel>(
            json,
            "prm",
            JsonModel::class.java,
            dependency
        )
        queue = parseAdTypes(json.optJSONArray("queue"))
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            val paramsObject = params
            if (paramsObject != null) {
                json.put("prm", paramsObject.toJson())
            }
            var queueModel: JSONArray? = null
            if (queue.isNotEmpty()) {
                queueModel = JSONArray()
                for (adType in queue) {
                    queueModel.put(adType.name)
                }
            }
            // An empty queue leaves queueModel null, and org.json removes a key that is put with
            // null, so "queue" is then left out.
            json.put("queue", queueModel)
        } catch (ignored: Throwable) {
        }
        return json
    }

    fun isAdTypeQueued(adType: AdNetwork): Boolean {
        return if (isEnabled()) queue.contains(adType) else false
    }

    /**
     * Replaces params and queue from the other object rather than combining them. A null other
     * leaves this format unchanged.
     */
    override fun merge(other: AdFormatData?) {
        other ?: return
        val paramsObject = other.getParams()
        params = JsonCodec.parseModelFrom<JsonModel>(
            paramsObject,
            JsonModel::class.java,
            dependency
        )
        queue = parseAdTypes(other.getQueue())
    }

    fun getQueue(): List<AdNetwork> {
        return queue
    }
}
