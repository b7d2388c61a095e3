/*
 * Declares what a product store exposes: sku details and entitlements keyed by string, lookups of
 * products, purchases and ownership, merging and filtering of entitlement sets, and applying
 * purchase builders while filling caller-supplied mutable sets of sku ids.
 */
package app.billing

import app.entitlement.Entitlement
import app.model.Purchase
import app.model.SkuDetailsUnit

interface ProductStore {

    fun getType(): String

    fun getSkuDetailsMap(): MutableMap<String, SkuDetailsUnit>

    fun getProductMap(): MutableMap<String, Entitlement>

    fun updateSkuDetails(details: Collection<SkuDetailsUnit>)

    fun hasProduct(sku: String): Boolean

    fun containsProduct(product: Entitlement): Boolean

    fun findPurchase(id: String): Purchase?

    fun mergeProducts(existing: Set<Entitlement>?, incoming: Set<Entitlement>?)

    fun filterProducts(skus: Collection<Entitlement>): List<Entitlement>

    fun refreshPurchases(purchases: Collection<Purchase.Builder>, consumed: MutableSet<String>)

    fun applyPurchase(purchase: Purchase.Builder, activeRenewalSkus: MutableSet<String>)

    fun isOwned(purchase: String?): Boolean
}
