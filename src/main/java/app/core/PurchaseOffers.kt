/*
 * Describes the store products on sale and builds three purchase offers from them. getItems lists
 * six products: the ad-free and first donation SKUs come from the keys, the rest are fixed ids,
 * each marked as an in-app item or a subscription. The banner offer uses ad-free products, while
 * the native and interstitial offers use premium products. Each offer returns null when its
 * product list is empty, and all of them read their texts from the app resources.
 */
package app.core

import android.text.SpannableString
import android.text.Spanned
import app.ads.AdsSectionSource
import app.billing.StoreProduct
import app.billing.model.Product
import app.keys.AppKeys
import app.model.Placement
import app.storage.AppContext
import com.fenlavo.billing.widget.SpanHelper
import com.alravia.notewidgetold.R

class PurchaseOffers(private val keys: AppKeys) : AdsSectionSource() {

    override fun getItems(): Array<Placement> = arrayOf(
            StoreProduct(Placement.Id.AD_FREE.key, "inapp", keys.getAdFreeSku()),

            StoreProduct(Placement.Id.PREMIUM_MONTHLY.key, "subs", "subs_monthly"),
            StoreProduct(Placement.Id.PREMIUM_ANNUAL.key, "subs", "subs_annual"),

            StoreProduct(Placement.Id.DONATE_1.key, "inapp", keys.getDonateSku()),
            StoreProduct(Placement.Id.DONATE_2.key, "inapp", "donate_2"),
            StoreProduct(Placement.Id.DONATE_3.key, "inapp", "donate_3")
    )

    override fun createBannerAdapter(): Product? {
        val products = buildAdFreeProducts()
        if (products.size() == 0)
            return null

        val title = AppContext.getInstance().resources.getString(R.string.purchase_ad_free_header)
        // The subtitle string is formatted with the title, so both name the same header.
        val subtitle = AppContext.getInstance().resources.formatString(R.string.purchase_subtitle, title)
        val next = SpannableString("\u2022  ${AppContext.getInstance().resources.getString(R.string.purchase_premium_details)}")
        val bulletSpan = SpanHelper.createIndentSpan(2)
        // The indent span is applied only when the helper returns one, and then it covers the
        // whole text from 0 to its length; otherwise the bullet text is shown without it.
        if (bulletSpan != null)
            next.setSpan(bulletSpan, 0, next.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val pricing = source.summarize(products)
        return Product(2, title, subtitle, next, null, pricing, products)
    }

    override fun createNativeAdapter(): Product? {
        val products = buildPremiumProducts()
        if (products.size() == 0)
            return null

        val title = AppContext.getInstance().resources.getString(R.string.purchase_premium_header)
        val styledTitle = withCheckmark(title)
        val subtitle = AppContext.getInstance().resources.formatString(R.string.purchase_subtitle, title)
        // Each feature pairs the same check icon with one text, giving three rows instead of a
        // bullet paragraph.
        val features = listOf(
                R.drawable.ic_check_circle to AppContext.getInstance().resources.getString(R.string.purchase_premium_details),
                R.drawable.ic_check_circle to AppContext.getInstance().resources.getString(R.string.remind_feature),
                R.drawable.ic_check_circle to AppContext.getInstance().resources.getString(R.string.unlimited_lists)
        )
        // Unlike the other two offers, the pricing here comes from summarizeWithExtras.
        val pricing = source.summarizeWithExtras(products)
        return Product(5, styledTitle, subtitle, null, features, pricing, products)
    }

    override fun createInterstitialAdapter(): Product? {
        val products = buildPremiumProducts()
        if (products.size() == 0)
            return null

        val title = AppContext.getInstance().resources.getString(R.string.purchase_premium_header)
        val styledTitle = withCheckmark(title)
        val subtitle = AppContext.getInstance().resources.formatString(R.string.purchase_subtitle, title)
        // Three bullet lines joined by newlines form one text, so a single span with indent 4
        // covers all of them.
        val next = SpannableString(
                "\u2022  ${AppContext.getInstance().resources.getString(R.string.purchase_premium_details)}\n"
                + "\u2022  ${AppContext.getInstance().resources.getString(R.string.remind_feature)}\n"
                + "\u2022  ${AppContext.getInstance().resources.getString(R.string.unlimited_lists)}"
        )
        val bulletSpan = SpanHelper.createIndentSpan(4)
        if (bulletSpan != null)
            next.setSpan(bulletSpan, 0, next.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val pricing = source.summarize(products)

        return Product(5, styledTitle, subtitle, next, null, pricing, products)
    }

}
