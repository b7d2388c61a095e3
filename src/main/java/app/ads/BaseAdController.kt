package app.ads

import com.fenlavo.ads.model.AdsSettings
import io.reactivex.rxjava3.core.Observable

/**
 * What the ad engine asks of the app (registered with AdsRegistry at start-up): the ad settings,
 * whether ads are bought off, when interstitial and rewarded ads may show, and where ad events
 * are counted.
 */
abstract class BaseAdController {

    abstract fun getAdModel(): AdsSettings

    abstract fun isAdFree(): Boolean

    abstract fun getInterstitialAvailability(): Observable<Boolean>

    abstract fun getRewardedAvailability(): Observable<Boolean>

    abstract fun trackAdEvent(type: String)
}
