/*
 * A singleton store that answers placement and SKU questions from the indexed placements and the
 * delegated product store. A SKU counts as available when its product is known and, if purchased
 * products are hidden, it is not owned. updateFrom merges purchase and history records into the
 * repository, copies settings into the source, then reloads. Purchase builders go to the
 * repository together with the unlimited SKU set.
 */
package app.billing

import app.billing.model.SubscriptionData
import app.model.Purchase

object SubscriptionManager : AbstractSubscriptionStore() {

    /**
     * Returns null for an id that was never indexed.
     */
    fun getPlacement(id: String) = placementMap[id]

    /** Ready once the store's product details are known. */
    fun isReady(): Boolean = getSkuDetailsMap().isNotEmpty()

    /**
     * Follows the order of the placement's SKU list. Returns null for an unknown placement or when
     * no SKU is available.
     */
    fun findPlacementSku(placementId: String): String? {
        val placement = getPlacement(placementId) ?: return null
        placement.skus()?.forEach { sku ->
            if (isSkuAvailable(sku)) return sku
        }
        return null
    }

    /**
     * Limited SKUs are checked before unlimited ones. Returns false when both sets are empty or
     * nothing is owned.
     */
    fun hasActiveSku(): Boolean {
        var valid = false
        for (sku in limitedSkus) {
            valid = isOwned(sku)
            if (valid) return true
        }
        for (sku in unlimitedSkus) {
            valid = isOwned(sku)
            if (valid) return true
        }
        return valid
    }

    /**
     * The comparison ignores case, so "Unlimited" also matches.
     */
    fun isUnlimited(): Boolean {
        return repository.getType().equals("unlimited", true)
    }

    fun hasPlacementSku(placementId: String): Boolean {
        return !findPlacementSku(placementId).isNullOrEmpty()
    }

    fun isSkuAvailable(sku: String): Boolean {
        var ready = hasProduct(sku)
        // When purchased products are hidden, an owned SKU no longer counts as available.
        if (hidePurchased() == true) {
            val active = isOwned(sku)
            ready = ready && !active
        }
        return ready
    }

    fun addBuilder(builder: Purchase.Builder) {
        repository.applyPurchase(builder, unlimitedSkus)
    }

    fun addBuilders(builders: List<Purchase.Builder>) {
        repository.refreshPurchases(builders, unlimitedSkus)
    }

    /**
     * reload must run after copyFrom so the index uses the updated source placements. A null
     * source passes null records.
     */
    fun updateFrom(source: SubscriptionData?) {
        repository.mergeProducts(source?.purchaseRecords(), source?.historyRecords())
        prefs.copyFrom(source)
        reload()
    }

}
