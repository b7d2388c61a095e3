/*
 * Stand-in for the ad engine's manager (the maker's ads SDK, not served): only the loading timeout
 * is asked of it, the adLoadingDelay of the registered controller's ad settings, or the default one
 * while none is registered, and that controller itself (adChecker).
 */
package manager

import app.adengine.AdsRegistry
import app.ads.BaseAdController
import com.fenlavo.ads.model.DefaultAdSettings

class AdsManager private constructor() {

    /**
     * In seconds.
     */
    fun getLoadingTimeout(): Int =
        AdsRegistry.getInstance().getController()?.getAdModel()?.getConfig()?.adLoadingDelay
            ?: DefaultAdSettings().adLoadingDelay

    /**
     * The app's ad controller, registered at start-up: the placements' settings and when ads may
     * show. Fails while none is registered.
     */
    val adChecker: BaseAdController
        get() = checkNotNull(AdsRegistry.getInstance().getController()) { "No ad controller is registered" }

    companion object {
        private val instance = AdsManager()

        @JvmStatic
        fun getInstance(): AdsManager = instance
    }
}
