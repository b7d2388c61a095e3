package app.billing

import app.core.PeriodParser
import app.entitlement.Entitlement
import app.model.Purchase
import app.model.SkuDetailsUnit
import java.util.concurrent.ConcurrentHashMap

/**
 * The in-memory store: the product details and purchases the store reported, and the products the
 * backend reported. A SKU is owned only when the store reported a purchase of it.
 */
class DefaultProductStore : ProductStore {
    private val skuDetails = ConcurrentHashMap<String, SkuDetailsUnit>()
    private val products = ConcurrentHashMap<String, Entitlement>()
    private val purchases = ConcurrentHashMap<String, Purchase>()

    override fun getType(): String = "default"

    override fun getSkuDetailsMap(): MutableMap<String, SkuDetailsUnit> = skuDetails

    override fun getProductMap(): MutableMap<String, Entitlement> = products

    override fun updateSkuDetails(details: Collection<SkuDetailsUnit>) {
        details.forEach { skuDetails[it.sku] = it }
    }

    override fun hasProduct(sku: String): Boolean = skuDetails.containsKey(sku)

    override fun containsProduct(product: Entitlement): Boolean = products.containsKey(product.sku)

    override fun findPurchase(id: String): Purchase? = purchases[id]

    /**
     * Replaces the backend's products: the current records, then history entries for other SKUs.
     */
    override fun mergeProducts(existing: Set<Entitlement>?, incoming: Set<Entitlement>?) {
        products.clear()
        existing?.forEach { products[it.sku] = it }
        incoming?.forEach { products.putIfAbsent(it.sku, it) }
    }

    override fun filterProducts(skus: Collection<Entitlement>): List<Entitlement> = skus.filter(::containsProduct)

    /**
     * The store's full list: purchases missing from it (an expired subscription) are dropped.
     */
    override fun refreshPurchases(purchases: Collection<Purchase.Builder>, consumed: MutableSet<String>) {
        this.purchases.keys.retainAll(purchases.map { it.sku }.toSet())
        purchases.forEach { applyPurchase(it, consumed) }
    }

    /**
     * A subscription (a SKU of [activeRenewalSkus]) gets the period of its details in months.
     */
    override fun applyPurchase(purchase: Purchase.Builder, activeRenewalSkus: MutableSet<String>) {
        val period = if (purchase.sku in activeRenewalSkus) {
            PeriodParser.parse(skuDetails[purchase.sku]?.period)?.months ?: -1
        } else -1
        purchases[purchase.sku] = purchase.build(period)
    }

    override fun isOwned(purchase: String?): Boolean = purchase != null && purchases.containsKey(purchase)
}
