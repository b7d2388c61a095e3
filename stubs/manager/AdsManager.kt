/*
 * Stand-in for the ad engine's manager (the maker's ads SDK, not served): only the loading timeout
 * is asked of it, the adLoadingDelay of the registered controller's ad settings, or the default one
 * while none is registered.
 */
package manager

import app.adengine.AdsRegistry
import com.fenlavo.ads.model.DefaultAdSettings

class AdsManager private constructor() {

    /**
     * In seconds.
     */
    fun getLoadingTimeout(): Int =
        AdsRegistry.getInstance().getController()?.getAdModel()?.getConfig()?.adLoadingDelay
            ?: DefaultAdSettings().adLoadingDelay

    companion object {
        private val instance = AdsManager()

        @JvmStatic
        fun getInstance(): AdsManager = instance
    }
}
