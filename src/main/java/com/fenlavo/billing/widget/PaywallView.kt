/*
 * Concrete paywall layout. It inflates paywall_view vertically into itself and binds each child
 * into the view fields declared by PurchaseView. After the parent's styling runs, it gives the
 * monthly and annual buttons the same title text size.
 */
package com.fenlavo.billing.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import app.billing.R

open class PaywallView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : PurchaseView(context, attrs, defStyle) {

    override fun inflateLayout() {
        orientation = VERTICAL
        // Passing this as the root attaches the layout here and returns this view, so bindViews
        // searches within it.
        val v = View.inflate(context, R.layout.paywall_view, this)
        bindViews(v)
    }

    override fun styleViews() {
        // super runs first so the title sizes set below replace any size it applies.
        super.styleViews()

        val titleSize = resources.getDimension(R.dimen.paywall_title_text_size)
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        annualPurchaseButton.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        monthlyPurchaseButton.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
    }

    /**
     * Runs from inflateLayout, before styleViews reads the purchase buttons, so those fields are
     * set by the time styling uses them.
     */
    override fun bindViews(view: View) {
        headerTextView = view.findViewById(R.id.paywall_header)
        detailsTextView = view.findViewById(R.id.paywall_details)
        bodyTextView = view.findViewById(R.id.paywall_body)
        recyclerView = view.findViewById(R.id.paywall_body_recycler_view)
        footerTextView = view.findViewById(R.id.paywall_footer)
        oneTimePurchaseButton = view.findViewById(R.id.paywall_one_time_purchase)
        monthlyPurchaseButton = view.findViewById(R.id.paywall_monthly_purchase)
        annualPurchaseButton = view.findViewById(R.id.paywall_annual_purchase)
        discountTextView = view.findViewById(R.id.paywall_discount_purchase)
    }

}
