package app.billing.model

/**
 * What the subscription store tells about the paywall.
 */
interface SubscriptionSource {
    val paywall: Paywall?

    fun hidePurchased(): Boolean?

    fun showPercent(): Boolean?
}
