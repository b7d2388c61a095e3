/*
 * Answers the base ad controller's questions from injected services. Ad settings come from
 * adCallback, ad-free status from purchase and connectivity from network, and ad events are logged
 * to analytics.
 */
package app.ui

import io.reactivex.rxjava3.core.Observable

open class AdController(
   private val network: app.network.AdNetwork,
   private val analytics: Analytics,
   private val purchase: app.billing.PurchaseManager,
   private val adCallback: app.callback.AppState<com.fenlavo.ads.model.AdsSettingsModel>
) : app.ads.BaseAdController() {

   override fun getAdModel(): com.fenlavo.ads.model.AdsSettings = adCallback.call()

   override fun isAdFree(): Boolean = purchase.isPurchased(2)

   /**
    * defer rebuilds the answer on each subscription, so every subscriber sees the current settings
    * and purchase state.
    */
   override fun getInterstitialAvailability(): Observable<Boolean> = Observable.defer { buildInterstitialShow() }

   override fun getRewardedAvailability(): Observable<Boolean> = Observable.defer { buildRewardedShow() }

   override fun trackAdEvent(type: String) {
      analytics.logEvent("ADVERTISE", type)
   }

   private fun buildInterstitialShow(): Observable<Boolean> {
      val noInterstitial = !getAdModel().getInterstitialFormat().isEnabled()
      val adFree = isAdFree()
      val shouldShow = noInterstitial || adFree
      // True only when the interstitial format is enabled and the user is not ad-free.
      return Observable.just(shouldShow.not())
   }

   private fun buildRewardedShow(): Observable<Boolean> {
      val adNotAvailable = !network.isOnline(false)
      val adFree = isAdFree()
      val interstitialDisabled = !getAdModel().getInterstitialFormat().isEnabled()
      // Adds an online check: with the format enabled and the user not ad-free, being offline
      // still gives false.
      val shouldShow = interstitialDisabled || adNotAvailable || adFree
      return Observable.just(shouldShow.not())
   }
}
