/*
 * Builds the product sections of a purchase catalog from placement and store data held by the
 * provider and SubscriptionManager. Each build*Products method fills a SparseArray keyed by
 * Placement.Id ordinal through populateProducts, which keeps only enabled placements that have a
 * sku. It then calls applyPricing, which drops items whose sku details are unknown and fills
 * title, label, price, description, ownership and duration according to the item type. The
 * sections and secondarySections getters collect the subclass-defined sections, plus a donate
 * section built here, into new arrays keyed by section id.
 */
package app.billing

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.SparseArray
import app.storage.AndroidIdStore
import app.storage.AppContext
import app.core.PeriodParser
import app.billing.model.Product
import app.billing.model.ProductItem
import app.model.Placement
import app.model.SkuDetailsUnit
import app.ui.UiUtils
import com.fenlavo.billing.widget.SpanHelper
import java.util.Locale

/**
 * Shared logic for building paywall/catalog products from billing data.
 *
 * The base class provides the pricing/label logic.
 */
abstract class ProductCatalogBase : BillingRouter() {

    private val resourceHelper = ProductSummaryFormatter(AppContext.get().resources)

    protected open fun applyPricing(
        products: SparseArray<ProductItem>?,
        knownSkuDetails: Map<String, SkuDetailsUnit>
    ) {
        // Null or empty input is left untouched, and the shared string resources are read once for
        // the whole loop.
        if (products == null || products.size() == 0) return

        val appResources = AppContext.get().resources
        val ownedTxt: String = appResources.getString(BillingStrings.OWNED)
        val donateTxt: String = appResources.getString(BillingStrings.LABEL)
        val subscriptionRepeat: String = appResources.getString(BillingStrings.ACTIVE_TITLE)

        // Walks from the last index down so that removeAt(i) only shifts entries already visited;
        // a forward loop would skip the entry after each removal.
        for (i in products.size() - 1 downTo 0) {
            val product = products.valueAt(i)
            val skuLookup = findSkuDetails(product, knownSkuDetails)
            val sku = skuLookup.first
            // Items whose sku has no entry in knownSkuDetails are removed, so the caller gets back
            // only priced items.
            if (sku == null) {
                // no such product in map
                products.removeAt(i)
                continue
            }

            // Ownership is decided on the sku that findSkuDetails resolved. Items whose type has
            // no branch below keep the values populateProducts gave them and are not removed.
            val owned = skuLookup.second
            val productId = sku.sku
            val priceStr = sku.price
            val duration: String
            val label: SpannableString
            val description: String
            val discountText: String?

            when (product.type) {
                // Type 3: the duration comes from getDurationUnits. A value of 0 or less falls
                // back to a one-unit MONTHS title and the PERIOD_FORMAT label; otherwise, for
                // example, 3 gives a DURATION quantity of 3 and the PERIOD_FORMAT_DURATION label.
                // In both labels the price text is bold.
                3 -> {
                    val periodMonths = getDurationUnits(productId, sku.period)
                    if (periodMonths <= 0) {
                        duration = AppContext.get().resources.formatQuantity(Plurals.MONTHS, 1)
                        label = SpanHelper.applyBoldSpan(
                            AppContext.get().resources.formatString(BillingStrings.PERIOD_FORMAT, priceStr),
                            priceStr
                        )
                    } else {
                        duration = AppContext.get().resources.formatQuantity(Plurals.DURATION, periodMonths)
                        label = SpanHelper.applyBoldSpan(
                            AppContext.get().resources.formatString(BillingStrings.PERIOD_FORMAT_DURATION, priceStr),
                            priceStr
                        )
                    }
                    // The description is the price, a line break, then the PRICE_NOTE text; an
                    // owned item shows the owned text instead.
                    description = AppContext.get().resources.getString(BillingStrings.PRICE_NOTE)
                        .let { "$priceStr\n$it" }
                    val summary = if (owned) ownedTxt else description
                    product.setTitle(duration)
                    product.setLabel(label)
                    product.setPrice(priceStr)
                    product.setDescription(summary)
                    product.setOwned(owned)
                    product.setDuration(periodMonths)
                }

                // Type 8 items get no duration or discount, and their subtitle is either the owned
                // text or the plain price.
                8 -> {
                    description = if (owned) ownedTxt else priceStr
                    product.setTitle(AppContext.get().resources.getString(BillingStrings.DONATE_TITLE))
                    product.setLabel(donateTxt)
                    product.setPrice(priceStr)
                    product.setDescription(description)
                    product.setOwned(owned)
                }

                6 -> {
                    // Type 6: yearlyMicros is one twelfth of this sku's price in micros; for
                    // example, 120,000,000 becomes 10,000,000.
                    val yearlyMicros = sku.priceMicros / 12
                    // The comparison price is the full micros price of the linked item, looked up
                    // in this same array by the ordinal that populateProducts stored. Without a
                    // link or its sku details, the value is 0.0, which turns the discount off.
                    val monthlyEquivMicros = if (product.linkedId == null) 0.0
                        else {
                            val linked = products.get(product.linkedId!!)
                            findSkuDetails(linked, knownSkuDetails).first?.priceMicros ?: 0.0
                        }

                    // A discount is shown only when the provider is ready, the item is not owned,
                    // both prices are non-zero and the linked price exceeds the one-twelfth share.
                    val comparePrices = provider.isReady()
                            && !owned
                            && monthlyEquivMicros != 0.0
                            && yearlyMicros != 0.0
                            && monthlyEquivMicros > yearlyMicros

                    discountText = if (comparePrices) {
                        // Example: linked 15,000,000 and yearlyMicros 10,000,000 give 100 * 5/15 =
                        // 33.3, which toInt truncates to 33. A saving under one percent truncates
                        // to 0 and gives no discount text.
                        val pct = (100 * ((monthlyEquivMicros - yearlyMicros) / monthlyEquivMicros)).toInt()
                        if (pct != 0) {
                            AppContext.get().resources.formatString(BillingStrings.DISCOUNT_FORMAT, pct)
                        } else null
                    } else null

                    // The description shows the one-twelfth amount converted from micros
                    // (10,000,000 becomes 10.0) and formatted in the default locale, while the
                    // label and price keep the full price string.
                    val formattedPrice = formatPrice(sku, yearlyMicros / 1000000)
                    description = AppContext.get().resources.getString(BillingStrings.PRICE_NOTE)
                        .let { "$formattedPrice\n$it" }
                    val summary = if (owned) ownedTxt else description

                    val durationMonths = getDurationUnits(productId, sku.period)
                    // Same fallback rule as type 3, except that a non-positive duration gives a
                    // one-unit YEARS title and the PRICE_FORMAT label.
                    if (durationMonths <= 0) {
                        duration = AppContext.get().resources.formatQuantity(Plurals.YEARS, 1)
                        label = SpanHelper.applyBoldSpan(
                            AppContext.get().resources.formatString(BillingStrings.PRICE_FORMAT, priceStr),
                            priceStr
                        )
                    } else {
                        duration = AppContext.get().resources.formatQuantity(Plurals.DURATION, durationMonths)
                        label = SpanHelper.applyBoldSpan(
                            AppContext.get().resources.formatString(BillingStrings.PRICE_FORMAT_DURATION, priceStr),
                            priceStr
                        )
                    }
                    product.setTitle(duration)
                    product.setLabel(label)
                    product.setDescription(summary)
                    product.setPrice(priceStr)
                    product.setDiscount(discountText)
                    product.setOwned(owned)
                    product.setDuration(durationMonths)
                }

                // Type 7 shares the LABEL string with type 8 but takes its title from
                // ACTIVE_TITLE, with no duration or discount.
                7 -> {
                    description = if (owned) ownedTxt else priceStr
                    product.setTitle(subscriptionRepeat)
                    product.setLabel(donateTxt)
                    product.setPrice(priceStr)
                    product.setDescription(description)
                    product.setOwned(owned)
                }
            }
        }
    }

    /**
     * Adds an item only when the provider knows the placement, the placement has a sku and it is
     * enabled; otherwise the array is unchanged. The key is id.ordinal, so a repeated id replaces
     * the earlier item. The optional link is stored as an ordinal to match this key scheme, which
     * applyPricing relies on when it resolves the linked price.
     */
    protected fun populateProducts(
        products: SparseArray<ProductItem>,
        id: Placement.Id,
        type: Int,
        linkedPlacementId: Placement.Id? = null
    ) {
        val placement = provider.getPlacement(id.key)
        if (placement != null) {
            val sku = placement.sku
            if (sku != null && placement.isEnabled) {
                val product = ProductItem(type, placement.title, sku, placement.period, linkedPlacementId?.ordinal)
                products.put(id.ordinal, product)
            }
        }
    }

    /**
     * Case-insensitive match against three fixed donation ids; an empty string returns false.
     */
    override fun isDonationSku(sku: String): Boolean =
        !TextUtils.isEmpty(sku) && (
            sku.equals("donate_1", ignoreCase = true)
                || sku.equals("donate_2", ignoreCase = true)
                || sku.equals("donate_3", ignoreCase = true)
        )

    override val title: String
        get() {
            // Levels are checked from 6 down to 2 and the first true one wins, so when hasLevel is
            // true for both 6 and 3, TITLE_LIFETIME is used.
            val resource = when {
                hasLevel(6) -> BillingStrings.TITLE_LIFETIME
                hasLevel(4) -> BillingStrings.TITLE_ANNUAL
                hasLevel(3) -> BillingStrings.TITLE_MONTHLY
                hasLevel(2) -> BillingStrings.TITLE_UPGRADE
                else -> BillingStrings.TITLE_DEFAULT
            }
            return AppContext.get().resources.getString(resource)
        }

    override val sections: SparseArray<Product>
        get() {
            // A new array is built on each read. Null sections are skipped, and because put
            // replaces, a later section with the same id would overwrite an earlier one.
            val builder = SparseArray<Product>()
            val adFreeSection = adFreeSection
            if (adFreeSection != null) builder.put(adFreeSection.id, adFreeSection)

            val subscriptionSection = subscriptionSection
            if (subscriptionSection != null) builder.put(subscriptionSection.id, subscriptionSection)

            val premiumSection = premiumSection
            if (premiumSection != null) builder.put(premiumSection.id, premiumSection)

            // The donate section is rebuilt, with fresh pricing, every time this getter runs.
            val donateSection = buildDonateSection()
            if (donateSection != null) builder.put(donateSection.id, donateSection)

            return builder
        }

    override val secondarySections: SparseArray<Product>
        get() {
            val builder = SparseArray<Product>()
            val upgradeSection = upgradeSection
            if (upgradeSection != null) builder.put(upgradeSection.id, upgradeSection)
            return builder
        }

    /**
     * Prefers the PREMIUM_MONTHLY placement sku, then PREMIUM_ANNUAL; null and empty both count as
     * missing, and if both are missing the result is defaultSku.
     */
    override fun resolvePremiumSku(defaultSku: String): String {
        var sku = provider.getPlacementSku(Placement.Id.PREMIUM_MONTHLY.key)
        if (sku.isNullOrEmpty()) {
            sku = provider.getPlacementSku(Placement.Id.PREMIUM_ANNUAL.key)
        }
        return if (sku.isNullOrEmpty()) defaultSku else sku
    }

    // Each variant provides its own section definitions
    protected abstract val adFreeSection: Product?
    protected open val subscriptionSection: Product?
        get() = null
    protected abstract val premiumSection: Product?
    protected abstract val upgradeSection: Product?

    protected open fun buildAdFreeProducts(): SparseArray<ProductItem> {
        val products = SparseArray<ProductItem>(3)
        // No link is passed for AD_FREE_ANNUAL, so the type 6 branch of applyPricing here gets a
        // comparison price of 0.0 and shows no discount for it.
        populateProducts(products, Placement.Id.AD_FREE, 7)
        populateProducts(products, Placement.Id.AD_FREE_MONTHLY, 3)
        populateProducts(products, Placement.Id.AD_FREE_ANNUAL, 6)
        applyPricing(products, provider.getKnownSkuDetails())
        return products
    }

    protected open fun buildPremiumProducts(): SparseArray<ProductItem> {
        val products = SparseArray<ProductItem>(3)
        populateProducts(products, Placement.Id.PREMIUM_LIFETIME, 7)
        populateProducts(products, Placement.Id.PREMIUM_MONTHLY, 3)
        // The annual item is linked to PREMIUM_MONTHLY, so the monthly item's price becomes the
        // basis of the annual discount in applyPricing.
        populateProducts(products, Placement.Id.PREMIUM_ANNUAL, 6, Placement.Id.PREMIUM_MONTHLY)
        applyPricing(products, provider.getKnownSkuDetails())
        return products
    }

    protected open fun buildDonateProducts(): SparseArray<ProductItem> {
        val products = SparseArray<ProductItem>(3)
        // All three donation placements use type 8 and are kept only if they are enabled, have a
        // sku and have known sku details.
        populateProducts(products, Placement.Id.DONATE_1, 8)
        populateProducts(products, Placement.Id.DONATE_2, 8)
        populateProducts(products, Placement.Id.DONATE_3, 8)
        applyPricing(products, provider.getKnownSkuDetails())
        return products
    }

    protected open fun buildDonateSection(): Product? {
        val donates = buildDonateProducts()
        // There is no donate section when none of the three donation items survives
        // populateProducts and applyPricing.
        if (donates.size() == 0) return null

        val title = AppContext.get().resources.getString(BillingStrings.DONATE_TITLE)
        val item = AppContext.get().resources.getString(BillingStrings.BULLET_TEXT)
        val description = SpannableString("\u2022  $item")
        // The indent span covers the whole bullet text and is applied only when createIndentSpan
        // returns a span.
        SpanHelper.createIndentSpan(3)?.apply {
            description.setSpan(this, 0, description.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return Product(7, title, description, null, null, null, donates)
    }

    protected open fun findSkuDetails(
        product: ProductItem,
        knownSkuDetails: Map<String, SkuDetailsUnit>
    ): Pair<SkuDetailsUnit?, Boolean> {
        // A non-empty placement sku replaces product.sku as the lookup key; the item is owned
        // when the store owns that sku.
        var sku = provider.getPlacementSku(product.placementId)
        if (sku.isNullOrEmpty()) {
            sku = product.sku
        }
        val owned = SubscriptionManager.isOwned(sku)
        return Pair(knownSkuDetails[sku], owned)
    }

    protected fun withCheckmark(title: String): SpannableString {
        // The check icon is a 27 dp square. The checkmark character appended to the title is
        // passed to AndroidIdStore.replaceSpan together with a factory that creates the icon span.
        val checkSize = UiUtils.dpToPx(AppContext.get().context, 27)
        return AndroidIdStore.replaceSpan(
            "$title ✓", "✓"
        ) { createSizedIconSpan(checkSize) }
    }

    protected open fun formatPrice(skuDetailsUnit: SkuDetailsUnit, value: Double): String =
        skuDetailsUnit.formatPrice(value, Locale.getDefault())

    protected open fun getDurationUnits(productId: String, period: String?): Int {
        // A stored product period wins, and -1 means there is none, so the sku period string is
        // parsed instead. If parsing fails the result stays -1, which callers treat as no
        // duration. Example: -1 and a period that parses to 12 months gives 12.
        var units = provider.getProductPeriod(productId)
        if (units == -1) {
            val periodObj = PeriodParser.parse(period)
            if (periodObj != null) units = periodObj.months
        }
        return units
    }

    companion object {
        /**
         * Bounds are set to i by i pixels before wrapping, so the image span draws at that size,
         * aligned to the text baseline.
         */
        private fun createSizedIconSpan(i: Int) =
            AppContext.get().resources.getDrawable(BillingIcons.CHECKMARK)!!.let { d ->
                d.setBounds(0, 0, i, i)
                ImageSpan(d, ImageSpan.ALIGN_BASELINE)
            }
    }
}
