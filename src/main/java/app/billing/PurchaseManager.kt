package app.billing

import app.model.Placement
import app.model.SkuDetailsUnit

/**
 * The app's purchase state (a PlacementLoader) as the ads, the catalogue and the checks ask it.
 */
interface PurchaseManager {

    /** Whether level [placementId] is owned (2 ad-free, 3 monthly, 4 annual, 6 lifetime premium). */
    fun isEnabled(placementId: Int): Boolean

    fun getKnownSkuDetails(): MutableMap<String, SkuDetailsUnit>

    fun getPlacement(placementId: String): Placement?

    /** Whether the store's product details are known. */
    fun isReady(): Boolean

    /** The owned subscription's period in months; -1 when there is none. */
    fun getProductPeriod(productId: String): Int

    /** The SKU the placement sells now, if any. */
    fun getPlacementSku(placementId: String): String?

    /** The same level query as [isEnabled]. */
    fun isPurchased(level: Int): Boolean = isEnabled(level)

    /** The name of the store behind the purchases. */
    fun getName(): String = javaClass.simpleName
}
