package app.billing

import app.model.Placement
import app.model.SkuDetailsUnit
import app.task.CoroutineTask
import app.task.Task
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

/**
 * Abstract task that loads placements through [placementsLoader] and hands
 * them to the subscription manager.
 *
 * Each variant implements [computeEnabled] and [storeEnabled].
 */
abstract class PlacementLoader(
    private val placementsLoader: Callable<Array<Placement>>
) : CoroutineTask<PurchaseManager>(), PurchaseManager {

    /**
     * A ConcurrentHashMap rejects null keys and values, so only non-null computeEnabled results
     * are stored.
     */
    private val enabledCache: MutableMap<Int, Boolean> = ConcurrentHashMap()

    override fun getTag(): String = "prs_tsk"

    /**
     * Receives the cache of enabled flags after the placements are loaded.
     */
    protected abstract fun storeEnabled(result: MutableMap<Int, Boolean>)

    /**
     * The first computed value per id is cached for the life of this task.
     */
    override fun isEnabled(placementId: Int): Boolean {
        var enabled = enabledCache[placementId]
        if (enabled == null) {
            enabled = computeEnabled(placementId)
            enabledCache[placementId] = enabled
        }
        return enabled
    }

    /**
     * Computes whether a placement is enabled; the result is cached.
     */
    protected abstract fun computeEnabled(placementId: Int): Boolean

    open fun isPlacementAvailable(placementId: String): Boolean =
        SubscriptionManager.hasPlacementSku(placementId)

    override fun getKnownSkuDetails(): MutableMap<String, SkuDetailsUnit> =
        SubscriptionManager.getSkuDetailsMap()

    override fun getPlacement(placementId: String): Placement? =
        SubscriptionManager.placementMap[placementId]

    override fun isReady(): Boolean =
        SubscriptionManager.isReady()

    /**
     * -1 when no purchase matches, which getDurationUnits treats as an unknown period.
     */
    override fun getProductPeriod(productId: String): Int =
        SubscriptionManager.findPurchase(productId)
            ?.getPeriod() ?: -1

    /**
     * Runnable in every state except cancelled.
     */
    override fun canRun(): Boolean = getState() != Task.STATE_CANCELED

    override fun getPlacementSku(placementId: String): String? =
        SubscriptionManager.findPlacementSku(placementId)

    override suspend fun doInBackground(): PurchaseManager {
        // Placements must be initialised before the enabled flags are handed over.
        SubscriptionManager.initPlacements(placementsLoader.call())
        // The live cache map is passed, not a copy, so entries added later by isEnabled also
        // appear in it.
        storeEnabled(enabledCache)
        return this
    }
}
