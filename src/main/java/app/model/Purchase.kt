package app.model

/**
 * A product the store says the user owns.
 */
class Purchase(val sku: String, val token: String, private val period: Int) {

    /** The subscription period in months; -1 for a one-time product or an unknown period. */
    fun getPeriod(): Int = period

    /** A purchase as the store reports it; the product store builds it with the period it knows. */
    class Builder(val sku: String, val token: String) {
        fun build(period: Int) = Purchase(sku, token, period)
    }
}
