package app.billing

/**
 * An error the store answered, with its response code (0 when it came from elsewhere).
 */
class BillingError @JvmOverloads constructor(message: String?, val code: Int = 0) : Exception(message)
