package app.billing

import app.entitlement.Entitlement
import app.model.ProductInfo
import app.model.Purchase
import app.model.SkuDetailsUnit

/**
 * Store-level access to sku details, products and purchases, used to answer ownership and product
 * lookups.
 */
interface ProductStore {

    fun getType(): String

    fun getSkuDetailsMap(): MutableMap<String, SkuDetailsUnit>

    fun getProductMap(): MutableMap<String, ProductInfo>

    fun updateSkuDetails(details: Collection<SkuDetailsUnit>)

    fun hasProduct(sku: String): Boolean

    fun containsProduct(product: ProductInfo): Boolean

    fun findPurchase(id: String): Purchase?

    fun mergeProducts(existing: Set<Entitlement>, incoming: Set<Entitlement>)

    fun filterProducts(skus: Collection<ProductInfo>): List<ProductInfo>

    /**
     * Both collections are mutable, so an implementation can update them in place.
     */
    fun refreshPurchases(purchases: MutableCollection<Purchase.Record>, consumed: MutableSet<String>)

    fun applyPurchase(purchase: Purchase.Record, activeRenewalSkus: MutableSet<String>)

    fun isOwned(purchase: String?): Boolean
}
