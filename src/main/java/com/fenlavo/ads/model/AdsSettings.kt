/*
 * Read access to the ad settings: the config, three formats and named banner configs. A network
 * counts as enabled when the banner, interstitial or native format queues it, and a format queues
 * only while it is enabled.
 */
package com.fenlavo.ads.model

import android.content.Context
import app.json.ModelList

interface AdsSettings {

    fun getConfig(): AdConfig

    fun getBannerFormat(): AdFormat

    fun getInterstitialFormat(): AdFormat

    fun getNativeFormat(): AdFormat

    fun getBanners(): Map<String, BannerConfig>

    fun getBanner(name: String): BannerConfig? {
        return getBanners()[name]
    }

    fun isAdTypeEnabled(adType: AdNetwork): Boolean {
        return (getBannerFormat().isAdTypeQueued(adType)
                || getInterstitialFormat().isAdTypeQueued(adType)
                || getNativeFormat().isAdTypeQueued(adType))
    }

    fun getFilteredBanners(context: Context): ModelList<BannerAd>
    fun resetBanners()
}
