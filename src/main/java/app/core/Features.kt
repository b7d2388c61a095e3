package app.core

import app.billing.PurchaseManager
import app.model.Placement

/**
 * The app's premium features by number, each unlocked by a purchase level. Levels rank (a level is
 * held with any higher one), and the premium offer sells reminders with every premium plan, so
 * reminders (4) need the lowest premium level, monthly (3), not annual.
 */
class Features(private val purchases: PurchaseManager) {

    /** False for a feature no purchase unlocks. */
    fun isUnlocked(feature: Int): Boolean {
        val level = LEVELS[feature] ?: return false
        return purchases.isPurchased(level)
    }

    companion object {
        const val REMINDERS = 4

        private val LEVELS = mapOf(REMINDERS to Placement.Id.PREMIUM_MONTHLY.key.toInt())
    }
}
