/*
 * Decides whether a named banner ad may be shown. A flag that a background task refreshes on each
 * resume is combined with that banner's own enabled and session-cap settings.
 */
package com.fenlavo.common.view.viewmodel

import app.ads.AdsSetup
import app.base.AppInitializer
import manager.AdsManager
import app.task.CoroutineTask

class AdViewModel : LifecycleViewModel() {

    /**
     * Written by the background task and read by canShowAd, hence volatile. It stays false until
     * the first refresh completes.
     */
    @Volatile
    private var adEnabled: Boolean = false

    private fun isAdAvailable(name: String): Boolean {
        val timerConfig = AdsManager.getInstance().adChecker.getAdModel().getBanner("iTimer")
        // A missing timer entry counts as a passed timeout.
        val timerOK = timerConfig == null || timerConfig.isTimeoutPassed()
        val adConfig = AdsManager.getInstance().adChecker.getAdModel().getBanner(name)
        return adConfig != null && adConfig.isEnabled() && adConfig.isSessionCapAllowed(timerOK)
    }

    fun canShowAd(name: String): Boolean {
        return adEnabled && isAdAvailable(name)
    }

    fun refreshAdEnabled() {
        AppInitializer.getCore<AdsSetup>().taskManager.execute(object : CoroutineTask<Unit>() {
            private val tag: String = "prmTask"

            override fun getTag(): String {
                return tag
            }

            override suspend fun doInBackground() {
                AdsManager.getInstance().adChecker.getAdModel().resetBanners()
                // Banners are reset first. blockingFirst then waits on the background task for the
                // first availability value.
                adEnabled = AdsManager.getInstance().adChecker.getInterstitialAvailability().blockingFirst() as Boolean
            }
        })
    }

    override fun onResume() {
        refreshAdEnabled()
    }
}
