/*
 * Indexes placements by id and sorts their SKUs into a limited set and an unlimited set, while
 * product lookups are delegated to the repository. Defaults are entered first and placements from
 * the paywall source second, so a source entry with the same id replaces the default.
 * initPlacements builds the index once. reload clears and rebuilds it from the stored defaults and
 * the current source placements.
 */
package app.billing

import androidx.collection.ArraySet
import app.billing.model.Paywall
import app.billing.model.PaywallSource
import app.billing.model.SubscriptionSource
import app.model.Placement
import java.util.concurrent.ConcurrentHashMap

abstract class AbstractSubscriptionStore(
    protected val prefs: PaywallSource = PaywallConfig().apply { load() },
    protected val repository: ProductStore = DefaultProductStore(),
) : SubscriptionSource, ProductStore by repository {
    val placementMap = ConcurrentHashMap<String, Placement>()
    val limitedSkus = ArraySet<String>()
    val unlimitedSkus = ArraySet<String>()

    private var defaultPlacements: Array<Placement>? = null

    // A placement that is both unlimited and limited puts its SKUs into both sets. A null map, or
    // a placement with null or empty SKUs, adds nothing.
    private fun indexSkus(map: Map<String, Placement>?) {
        map ?: return
        for ((_, placement) in map) {
            val skus = placement.skus()
            if (skus.isNullOrEmpty()) continue
            if (placement.isUnlimited()) {
                unlimitedSkus.addAll(skus)
            }
            if (placement.isLimited()) {
                limitedSkus.addAll(skus)
            }
        }
    }

    // Only the first call has any effect, because later calls find defaultPlacements already set.
    // Use reload to rebuild the index after that.
    fun initPlacements(defaultPlacements: Array<Placement>) {
        if (this.defaultPlacements == null) {
            this.defaultPlacements = defaultPlacements
            defaultPlacements?.forEach {
                placementMap[it.id()] = it
            }
            prefs.placements?.forEach {
                placementMap[it.id()] = it
            }
            indexSkus(placementMap)
        }
    }

    override val paywall: Paywall? get() = prefs.paywall

    // Comparing to true turns a null from the source into false.
    override fun hidePurchased(): Boolean? {
        return prefs.hidePurchased() == true
    }

    override fun showPercent(): Boolean? {
        return prefs.showPercent() == true
    }

    // All three collections are cleared first, so SKUs of removed placements do not remain. If
    // initPlacements never ran, only the source placements are indexed.
    protected fun reload() {
        placementMap.clear()
        unlimitedSkus.clear()
        limitedSkus.clear()
        defaultPlacements?.forEach {
            placementMap[it.id()] = it
        }
        prefs.placements?.forEach {
            placementMap[it.id()] = it
        }
        indexSkus(placementMap)
    }
}
