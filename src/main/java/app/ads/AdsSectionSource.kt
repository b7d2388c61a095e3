/*
 * Supplies an ad-backed product catalog. Placements come from getItems through a ProviderLoader,
 * and the three section properties map to banner, native and interstitial adapters. The formatter
 * adds privacy and terms links taken from the current consent.
 */
package app.ads

import app.billing.PlacementLoader
import app.billing.ProductCatalogBase
import app.billing.ProductSummaryFormatter
import app.billing.model.Product
import app.billing.task.ProviderLoader
import app.consent.ConsentHolder
import app.consent.PolicyStrings
import app.model.Placement
import app.storage.AppContext
import app.storage.AppResources

open class AdsSectionSource : ProductCatalogBase() {

    private class PolicyLinks(res: AppResources) : ProductSummaryFormatter(res) {
        /**
         * Rebuilds the anchor tags from the consent's policy URLs on every read. A null or empty
         * URL drops its link, so the list holds zero to two entries.
         */
        override val extraLines: List<String> get() {
            val summary = ArrayList<String>()
            val consent = ConsentHolder.instance.getConsent()
            val policies = consent.getPolicies()
            val t1 = AppContext.get().res.getString(PolicyStrings.privacyLabel)
            val t2 = AppContext.get().res.getString(PolicyStrings.termsLabel)
            val u1 = policies.privacyUrl
            val u2 = policies.termsUrl
            if (!u1.isNullOrEmpty()) {
                summary += "<a href=\"$u1\">$t1</a>"
            }
            if (!u2.isNullOrEmpty()) {
                summary += "<a href=\"$u2\">$t2</a>"
            }
            return summary
        }
    }

    protected open val source: ProductSummaryFormatter = PolicyLinks(AppContext.get().res)

    override fun createLoader(): PlacementLoader =
        ProviderLoader { getItems() }

    /**
     * The base version throws, so a subclass has to override it before the loader's lambda invokes
     * it.
     */
    open fun getItems(): Array<Placement> = throw NullPointerException()

    protected open fun createBannerAdapter(): Product? {
        throw AbstractMethodError()
    }

    protected open fun createNativeAdapter(): Product? {
        throw AbstractMethodError()
    }

    protected open fun createInterstitialAdapter(): Product? {
        throw AbstractMethodError()
    }

    /**
     * Each read calls the factory again rather than caching an adapter.
     */
    override val adFreeSection get() = createBannerAdapter()
    override val premiumSection get() = createNativeAdapter()
    override val upgradeSection get() = createInterstitialAdapter()
}
