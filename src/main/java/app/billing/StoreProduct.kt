package app.billing

import app.model.Placement

/**
 * One of the app's own placements: a single SKU of [type] "inapp" or "subs". An empty SKU (a key
 * not set in the session) sells nothing.
 */
class StoreProduct(private val key: String, private val type: String, private val productSku: String) : Placement {
    override fun id() = key
    override fun skus() = listOf(productSku).filter { it.isNotEmpty() }
    override fun type() = type
    override val isEnabled get() = true
}
