package app.billing.task

import app.billing.PlacementLoader
import app.billing.SubscriptionManager
import app.model.Placement
import java.util.concurrent.Callable

/**
 * Loads the placements [placements] gives. Levels rank: a level is held when a placement of that
 * level or a higher one (its id is the level) has an owned SKU, so premium also removes the ads.
 */
class ProviderLoader(placements: Callable<Array<Placement>>) : PlacementLoader(placements) {

    override fun computeEnabled(placementId: Int): Boolean =
        SubscriptionManager.placementMap.values.any { placement ->
            (placement.id().toIntOrNull() ?: 0) >= placementId &&
                    placement.skus().orEmpty().any(SubscriptionManager::isOwned)
        }

    /** Each load replaces the flags of the last one with those of the placements' levels now. */
    override fun storeEnabled(result: MutableMap<Int, Boolean>) {
        val levels = SubscriptionManager.placementMap.keys.mapNotNull { it.toIntOrNull() }
        result.clear()
        levels.forEach { result[it] = computeEnabled(it) }
    }
}
