package com.fenlavo.billing.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.billing.model.ProductItem

/**
 * A price button: the product's title, price label and description. It shows as activated when the
 * product is owned.
 */
class ProductButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val titleTextView = TextView(context)
    val labelTextView = TextView(context)
    val descriptionTextView = TextView(context)

    init {
        orientation = VERTICAL
        isClickable = true
        addView(titleTextView)
        addView(labelTextView)
        addView(descriptionTextView)
    }

    fun bind(item: ProductItem) {
        titleTextView.text = item.title()
        labelTextView.text = item.label()
        descriptionTextView.text = item.description()
        isEnabled = true
        isActivated = item.isPurchased()
    }
}
