package com.fenlavo.billing.widget

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.model.ProductItem

/**
 * A paywall section on screen: texts, the body list, one price button each for the one-time (7),
 * monthly (3) and annual (6) product, the annual discount and an HTML footer with links. Empty
 * texts and absent products are hidden.
 */
abstract class PurchaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : BasePurchaseView(context, attrs, defStyle) {

    // lateinit, not "= null": BasePurchaseView's init binds them before this class's initialisers run.
    protected lateinit var headerTextView: TextView
    protected lateinit var detailsTextView: TextView
    protected lateinit var bodyTextView: TextView
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var footerTextView: TextView
    protected lateinit var oneTimePurchaseButton: ProductButton
    protected lateinit var monthlyPurchaseButton: ProductButton
    protected lateinit var annualPurchaseButton: ProductButton
    protected lateinit var discountTextView: TextView

    abstract fun bindViews(view: View)

    override fun styleViews() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = BodyAdapter()
        footerTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setHeader(text: CharSequence) = show(headerTextView, text)

    override fun setDetails(text: CharSequence) = show(detailsTextView, text)

    override fun setBody(text: CharSequence) = show(bodyTextView, text)

    override fun setBody(list: List<Pair<Int, String>>) {
        (recyclerView.adapter as BodyAdapter).items = list
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.visibility = if (list.isEmpty()) GONE else VISIBLE
    }

    override fun setFooter(text: CharSequence) =
        show(footerTextView, HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY))

    override fun setProducts(items: SparseArray<ProductItem>) {
        val byType = List(items.size(), items::valueAt).associateBy { it.type }
        bindButton(oneTimePurchaseButton, byType[7])
        bindButton(monthlyPurchaseButton, byType[3])
        bindButton(annualPurchaseButton, byType[6])
        show(discountTextView, byType[6]?.discount().orEmpty())
    }

    private fun bindButton(button: ProductButton, item: ProductItem?) {
        button.visibility = if (item == null) GONE else VISIBLE
        item ?: return
        button.bind(item)
        button.setOnClickListener { handleProductClick(it, item) }
    }

    private fun show(view: TextView, text: CharSequence) {
        view.text = text
        view.visibility = if (text.isEmpty()) GONE else VISIBLE
    }
}
