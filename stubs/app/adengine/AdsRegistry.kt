/*
 * Stand-in for the ad engine's registry (the maker's ads SDK, not served): it keeps the app's ad
 * controller; no network ad is ever loaded.
 */
package app.adengine

import android.content.Context
import app.ads.BaseAdController

class AdsRegistry private constructor() {

    @Volatile
    private var controller: BaseAdController? = null

    fun register(context: Context, controller: BaseAdController) {
        this.controller = controller
    }

    fun getController(): BaseAdController? = controller

    companion object {
        private val instance = AdsRegistry()

        @JvmStatic
        fun getInstance(): AdsRegistry = instance
    }
}
