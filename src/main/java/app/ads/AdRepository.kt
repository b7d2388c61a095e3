/*
 * Keeps one ad settings model under the "ad" key. It prefers the memory copy, then the stored
 * copy, then a new model reset to defaults. Fetched config is merged into it and then written to
 * both layers.
 */
package app.ads

import app.dependency.Dependencies
import app.json.SerializableItem
import app.storage.ObjectCache
import com.fenlavo.ads.model.AdConfigResponse
import com.fenlavo.ads.model.AdsSettingsModel
import java.lang.reflect.InvocationTargetException
import org.json.JSONException

class AdRepository(
    val cache: ObjectCache,
    val dependency: SerializableItem.Builder<Dependencies.Values>,
) {

    /**
     * Double-checked locking on the dependency builder: concurrent first callers wait, and the
     * re-check inside the lock returns the model that the first caller put in memory. A defaulted
     * model is persisted before it is cached in memory.
     */
    fun getAdModel(): AdsSettingsModel =
        (cache.getFromMemory("ad") as AdsSettingsModel?) ?: synchronized(dependency) {
            (cache.getFromMemory("ad") as AdsSettingsModel?) ?: run {
                val model: AdsSettingsModel = (cache.get("ad", AdsSettingsModel::class.java, adapter = dependency) as AdsSettingsModel?)
                    ?: AdsSettingsModel(dependency).also {
                        it.resetToDefaults()
                        cache.put("ad", it, false)
                    }
                cache.putInMemory("ad", model)
                model
            }
        }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
        JSONException::class,
    )
    fun updateAdModel(config: AdConfigResponse?) {
        // A null config leaves both the stored and the in-memory model untouched.
        config ?: return
        val model = getAdModel().apply { merge(config) }
        cache.put("ad", model, false)
        cache.putInMemory("ad", model)
    }
}
