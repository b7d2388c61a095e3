package com.fenlavo.common.view.viewmodel

import app.adcore.AdManager
import app.base.AppInitializer
import app.task.CoroutineTask

class AdViewModel : LifecycleViewModel() {

    /**
     * This stays false until the first background refresh completes, so canShowAd returns false
     * before then.
     */
    private var adEnabled: Boolean = false

    private fun isAdAvailable(name: String): Boolean {
        val timerConfig = AdManager.getInstance().adChecker.configs.find("iTimer")
        // A missing "iTimer" config counts as the timeout having passed.
        val timerOK = timerConfig == null || timerConfig.isTimeoutPassed()
        val adConfig = AdManager.getInstance().adChecker.configs.find(name)
        // A missing config for the given name means the ad is unavailable.
        return adConfig != null && adConfig.isEnabled() && adConfig.isSessionCapAllowed(timerOK)
    }

    fun canShowAd(name: String): Boolean {
        return adEnabled && isAdAvailable(name)
    }

    fun refreshAdEnabled() {
        AppInitializer.getCore().taskRunner.execute(object : CoroutineTask<Unit>() {
            private val tag: String = "prmTask"

            override fun getTag(): String {
                return tag
            }

            override suspend fun doInBackground() {
                AdManager.getInstance().adChecker.configs.refresh()
                // This is written from the background task and read by canShowAd.
                adEnabled = AdManager.getInstance().adChecker.enabledState.blockingFirst() as Boolean
            }
        })
    }

    override fun onResume() {
        refreshAdEnabled()
    }
}
