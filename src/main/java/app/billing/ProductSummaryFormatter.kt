/*
 * Builds an HTML-flavoured summary for a set of products, joining its lines with a bullet between
 * non-breaking spaces. Both summary methods return null unless at least one product is visible.
 * Otherwise they use buildLines, which lists type 6 products before type 3 products and then adds
 * the fixed notices. formatLine gives a line only for those two types and only when the product
 * has a trial. Subclasses can override extraLines to append text in summarizeWithExtras.
 */
package app.billing

import android.util.SparseArray
import app.billing.model.ProductItem
import app.storage.StringResolver

open class ProductSummaryFormatter(
    private val resources: StringResolver,
) {
    /**
     * This is empty by default. summarizeWithExtras appends these lines after the notices.
     */
    open val extraLines: List<String> get() = emptyList()

    open fun summarize(products: SparseArray<ProductItem>): String? {
        return if (hasVisibleProduct(products)) {
            buildLines(products).joinToString("&nbsp; • &nbsp;")
        } else {
            null
        }
    }

    open fun summarizeWithExtras(products: SparseArray<ProductItem>): String? {
        return if (hasVisibleProduct(products)) {
            val lines = buildLines(products)
            lines.addAll(extraLines)
            lines.joinToString("&nbsp; • &nbsp;")
        } else {
            null
        }
    }

    /**
     * Two passes keep type 6 lines ahead of type 3 lines whatever the key order. For example, keys
     * holding types 3 then 6 still put the type 6 line first. Notices are always appended, so the
     * returned list is never empty.
     */
    open fun buildLines(products: SparseArray<ProductItem>): MutableList<String> {
        val list = ArrayList<String>()
        var hasTrial = false
        for (i in 0 until products.size()) {
            products.keyAt(i)
            val product = products.valueAt(i)
            if (product.type() == 6) {
                hasTrial = hasTrial || product.trialLength() > 0
                formatLine(product)?.let { list.add(it) }
            }
        }

        for (i in 0 until products.size()) {
            products.keyAt(i)
            val product = products.valueAt(i)
            if (product.type() == 3) {
                hasTrial = hasTrial || product.trialLength() > 0
                formatLine(product)?.let { list.add(it) }
            }
        }

        if (hasTrial) {
            list.add(resources.getString(BillingStrings.trialNotice))
        }
        list.add(resources.getString(BillingStrings.subscriptionNotice))
        // The label is wrapped in an anchor first, then inserted into the manage-subscriptions
        // format string.
        val link = "<a href=\"https://play.google.com/store/account/subscriptions\">" +
                resources.getString(BillingStrings.manageSubscriptions) + "</a>"
        list.add(resources.formatString(BillingStrings.manageSubscriptionsFormat, link))
        return list
    }

    /**
     * The period quantity is always 1. For example, a type 3 product with trial length 7 formats
     * the monthly title, the trial plural for 7, the price and a one-month period. A trial length
     * of 0 returns null.
     */
    open fun formatLine(product: ProductItem): String? {
        val hasTrial = product.trialLength() > 0
        val price = product.price()
        return when (product.type()) {
            6 -> {
                val title = resources.getString(BillingStrings.titleAnnual)
                val period = resources.formatQuantity(BillingPlurals.periodYears, 1)
                if (hasTrial) {
                    val trialStr = resources.formatQuantity(BillingPlurals.trialLength, product.trialLength())
                    resources.formatString(BillingStrings.trialOfferFormat, title, trialStr, price.toString(), period)
                } else {
                    null
                }
            }

            3 -> {
                val title = resources.getString(BillingStrings.titleMonthly)
                val period = resources.formatQuantity(BillingPlurals.periodMonths, 1)
                if (hasTrial) {
                    val trialStr = resources.formatQuantity(BillingPlurals.trialLength, product.trialLength())
                    resources.formatString(BillingStrings.trialOfferFormat, title, trialStr, price.toString(), period)
                } else {
                    null
                }
            }

            else -> null
        }
    }

    /**
     * Returns at the first visible product. An empty array gives false, so both summaries return
     * null.
     */
    open fun hasVisibleProduct(products: SparseArray<ProductItem>): Boolean {
        for (i in 0 until products.size()) {
            products.keyAt(i)
            val product = products.valueAt(i)
            if (product.isVisible()) {
                return true
            }
        }
        return false
    }
}
