package settings

import app.dependency.Dependencies.Values
import app.json.SerializableItem
import app.json.SerializableItem.DependencyProvider
import org.json.JSONObject

/**
 * Parameters from the remote settings, kept as read: toJson writes back what parseJson took, and
 * subclasses read their own keys from the same object.
 *
 * isEnabled() needs "enabled": true, no ad-free purchase (placement 2) and a device that no check
 * flagged. The answer is worked out on first use and kept until refresh(true); while the
 * dependency gives no values it is false and worked out again on the next call.
 */
open class JsonModel(private val dependency: DependencyProvider<Values?>) : SerializableItem() {

    private var json = JSONObject()

    @Volatile
    private var enabled: Boolean? = null

    override fun parseJson(json: JSONObject) {
        this.json = JSONObject(json.toString())
        enabled = null
    }

    override fun toJson(): JSONObject = JSONObject(json.toString())

    fun isEnabled(): Boolean {
        refresh(false)
        return enabled ?: false
    }

    /**
     * Works the enabled state out again when forced, or when it is not known yet.
     */
    fun refresh(force: Boolean) {
        if (force || enabled == null) enabled = evaluate()
    }

    private fun evaluate(): Boolean? {
        if (!json.optBoolean(KEY_ENABLED)) return false
        val values = dependency.get() ?: return null
        return !values.isPurchased(AD_FREE_PLACEMENT) && !values.isDeviceFlagged()
    }

    companion object {
        private const val KEY_ENABLED = "enabled"
        private const val AD_FREE_PLACEMENT = 2
    }
}
