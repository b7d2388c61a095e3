package app.model

/**
 * A place where the app sells something, and the SKUs that buy it. The store indexes its SKUs
 * (id, skus, isUnlimited, isLimited); the catalogue prices its first SKU (sku, isEnabled, title,
 * period).
 */
interface Placement {

    fun id(): String

    fun skus(): List<String>?

    /** "inapp" for one-time products, "subs" for subscriptions, as Google Play names them. */
    fun type(): String

    /** Subscriptions, which renew without end until cancelled. */
    fun isUnlimited(): Boolean = type() == "subs"

    /** One-time products. */
    fun isLimited(): Boolean = type() == "inapp"

    val sku: String? get() = skus()?.firstOrNull()

    val isEnabled: Boolean

    /** The id: the catalogue hands it on as its products' placementId. */
    val title: String get() = id()

    /** ISO-8601 period of the offer, when the placement states one. */
    val period: String? get() = null

    /**
     * The app's placements. Those that grant a level have that level as key, since
     * PurchaseManager.isEnabled(level) looks them up by it: 2 ad-free, 3 monthly, 4 annual and
     * 6 lifetime premium. The others are named.
     */
    enum class Id(val key: String) {
        AD_FREE("2"),
        AD_FREE_MONTHLY("ad_free_monthly"),
        AD_FREE_ANNUAL("ad_free_annual"),
        PREMIUM_LIFETIME("6"),
        PREMIUM_MONTHLY("3"),
        PREMIUM_ANNUAL("4"),
        DONATE_1("donate_1"),
        DONATE_2("donate_2"),
        DONATE_3("donate_3"),
    }
}
