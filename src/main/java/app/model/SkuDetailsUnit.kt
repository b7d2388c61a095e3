package app.model

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * A product's details from the store: its price text, the price in micro-units of [currency] and,
 * for a subscription, its ISO-8601 period.
 */
data class SkuDetailsUnit(
    val sku: String,
    val price: String,
    val priceMicros: Double,
    val period: String?,
    val currency: String,
) {
    /** [value] in whole units of this product's currency. */
    fun formatPrice(value: Double, locale: Locale): String =
        NumberFormat.getCurrencyInstance(locale)
            .apply { runCatching { currency = Currency.getInstance(this@SkuDetailsUnit.currency) } }
            .format(value)
}
