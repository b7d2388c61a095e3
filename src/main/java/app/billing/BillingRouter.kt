package app.billing

import android.util.SparseArray
import app.ads.Binder
import app.billing.model.Product

/**
 * The paywall's view of billing: the offered sections, the status title and the level queries,
 * all answered from the loaded purchase manager.
 */
abstract class BillingRouter : Binder<PlacementLoader>() {

    protected val provider: PurchaseManager get() = purchaseManager()

    fun hasLevel(level: Int): Boolean = provider.isEnabled(level)

    abstract fun isDonationSku(sku: String): Boolean

    abstract val title: String

    abstract val sections: SparseArray<Product>

    abstract val secondarySections: SparseArray<Product>

    abstract fun resolvePremiumSku(defaultSku: String): String

    fun getSubsProducts(): SparseArray<Product> = sections

    fun getInAppProducts(): SparseArray<Product> = secondarySections

    /** A subscription may replace the premium SKU the user holds; a one-time product is itself. */
    fun resolveSku(sku: String, subs: Boolean): String = if (subs) resolvePremiumSku(sku) else sku

    fun getStatusName(): String = title
}
