/*
 * Passes the given limit to ThresholdCounter and adds nothing else.
 */
package app.billing

import app.storage.ThresholdCounter

class SubscriptionPrefs(limit: Int) : ThresholdCounter(limit)
