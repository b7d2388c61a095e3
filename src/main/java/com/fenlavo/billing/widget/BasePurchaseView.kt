/*
 * Base layout for purchase screens. Construction runs initialize, in which the subclass first
 * inflates its layout and then styles it. bindData copies a Product's header, details, both body
 * forms, footer and products into abstract setters that each subclass implements. Product clicks
 * go through handleProductClick, which gives visual feedback and forwards the item to the
 * PurchaseListener set by setBuyRequest. The nested holder and adapter draw body rows from
 * (drawable resource id, text) pairs.
 */
package com.fenlavo.billing.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.billing.R
import app.billing.model.Product
import app.billing.model.ProductItem
import app.util.ProductFeedback

@Suppress("unused")
abstract class BasePurchaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    /**
     * Receives selected products; while it is null, selections are dropped and only the feedback
     * calls in handleProductClick still run.
     */
    protected var request: PurchaseListener? = null

    init {
        initialize()
    }

    /**
     * Inflation must come first, because styling works on the views that inflation binds.
     */
    protected fun initialize() {
        inflateLayout()
        styleViews()
    }

    protected abstract fun inflateLayout()

    protected abstract fun styleViews()

    /**
     * Purchased items get purchased feedback and are still forwarded. Items with a null or empty
     * price get unavailable feedback only. Every other item goes straight to the listener. For
     * example, an unpurchased item with price "" is never forwarded.
     */
    open fun handleProductClick(v: View, item: ProductItem) {
        val price = item.price

        when {
            item.isPurchased() -> {
                ProductFeedback.markPurchased(v)
                request?.onProductSelected(item)
            }
            // a product without a price is not passed to the listener
            TextUtils.isEmpty(price) -> ProductFeedback.markUnavailable(v)
            else -> request?.onProductSelected(item)
        }
    }

    abstract fun setHeader(text: CharSequence)

    abstract fun setDetails(text: CharSequence)

    abstract fun setBody(text: CharSequence)

    /**
     * Each pair is a drawable resource id and its text, the same shape BodyAdapter.items uses.
     */
    abstract fun setBody(list: List<Pair<Int, String>>)

    abstract fun setFooter(text: CharSequence)

    abstract fun setProducts(items: SparseArray<ProductItem>)

    fun setBuyRequest(request: PurchaseListener?) {
        this.request = request
    }

    /**
     * A null or empty product leaves the views untouched and returns false. Otherwise the setters
     * run in this fixed order, both setBody overloads included, and the method returns true.
     */
    open fun bindData(product: Product?): Boolean {

        val data = product ?: return false

        if (data.isEmpty()) return false

        setHeader(data.header)
        setDetails(data.details)
        setBody(data.body)
        setBody(data.bodyItems)
        setFooter(data.footer)
        setProducts(data.products)

        return true
    }

    interface PurchaseListener {
        fun onProductSelected(item: ProductItem)
    }

    class BodyViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.version_body_item_image)
        val textView: TextView = itemView.findViewById(R.id.version_body_item_text)

        init {
            // Clears any tint so icons keep their own colours.
            ImageViewCompat.setImageTintList(imageView, null)
        }
    }

    class BodyAdapter : RecyclerView.Adapter<BodyViewHolder>() {

        /**
         * first is handed to setImageResource and second is shown as the row text.
         */
        var items: List<Pair<Int, String>> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BodyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.version_body_item, parent, false)
            return BodyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BodyViewHolder, position: Int) {
            val item = items[position]
            holder.imageView.setImageResource(item.first)
            holder.textView.text = item.second
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

}
