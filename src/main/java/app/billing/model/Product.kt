package app.billing.model

import android.util.SparseArray

/**
 * A paywall section: its texts and the priced products, keyed by placement ordinal. An absent body,
 * body list or footer is empty.
 */
class Product(
    val id: Int,
    val header: CharSequence,
    val details: CharSequence,
    body: CharSequence?,
    bodyItems: List<Pair<Int, String>>?,
    footer: CharSequence?,
    val products: SparseArray<ProductItem>,
) {
    val body: CharSequence = body ?: ""
    val bodyItems: List<Pair<Int, String>> = bodyItems.orEmpty()
    val footer: CharSequence = footer ?: ""

    fun isEmpty() = products.size() == 0
}
