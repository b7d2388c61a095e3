package app.billing.model

/**
 * One product of a section, of [type] 3 (monthly), 6 (annual), 7 (one-time) or 8 (donation). The
 * catalogue fills in its texts, price and owned flag from the store's details.
 */
class ProductItem(
    val type: Int,
    val placementId: String,
    val sku: String,
    val period: String?,
    val linkedId: Int?,
) {
    private var title: String? = null
    private var label: CharSequence? = null
    private var priceText: String? = null
    private var description: String? = null
    private var discount: String? = null
    private var owned = false
    private var duration = 0

    val price: String? get() = priceText

    fun type() = type
    fun price() = priceText
    fun title() = title
    fun label() = label
    fun description() = description
    fun discount() = discount
    fun duration() = duration

    fun setTitle(title: String) { this.title = title }
    fun setLabel(label: CharSequence) { this.label = label }
    fun setPrice(price: String) { priceText = price }
    fun setDescription(description: String) { this.description = description }
    fun setDiscount(discount: String?) { this.discount = discount }
    fun setOwned(owned: Boolean) { this.owned = owned }
    fun setDuration(months: Int) { duration = months }

    /** The store's details carry no free trial, so no product has one. */
    fun trialLength() = 0

    /** Shown once it is priced. */
    fun isVisible() = !priceText.isNullOrEmpty()

    fun isPurchased() = owned

    fun isSubscription() = type == 3 || type == 6

    /** An owned product: buying it again is not a plain purchase. */
    fun isSpecial() = owned
}
