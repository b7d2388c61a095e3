package app.billing.model

/**
 * The paywall the remote settings describe.
 */
interface Paywall {
    fun animationUrl(): String?

    /** Whether this paywall is the one for a check that wants [showOnly]. */
    fun matches(showOnly: Boolean): Boolean
}
