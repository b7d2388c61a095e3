/*
 * Draws a tinted icon, when one is set, before a CheckedButton's label. contentWidth and
 * drawContent both add iconSpace, so the measured width matches how far the label is shifted.
 */
package com.fenlavo.view.widget.shaper

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

/**
 * A [CheckedButton] with an icon left of its label, as high as the label's line and tinted like
 * it.
 */
class CheckedIconButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CheckedButton(context, attrs) {

    private var icon: Drawable? = null

    fun setDrawableIcon(@DrawableRes resId: Int) {
        // mutate() keeps the tint off other users of the same drawable.
        icon = AppCompatResources.getDrawable(context, resId)?.mutate()?.also {
            DrawableCompat.setTint(it, labelPaint.color)
        }
        relayout()
    }

    /**
     * A square as tall as contentHeight plus half that as a gap: a height of 20 gives 30.
     */
    private fun iconSpace(): Float = if (icon == null) 0f else contentHeight() * 1.5f

    override fun contentWidth(): Float = iconSpace() + super.contentWidth()

    override fun drawContent(canvas: Canvas, left: Float) {
        icon?.let {
            val size = contentHeight().toInt()
            // Centres the icon vertically; integer division rounds down.
            val top = (height - size) / 2
            it.setBounds(left.toInt(), top, left.toInt() + size, top + size)
            it.draw(canvas)
        }
        super.drawContent(canvas, left + iconSpace())
    }
}
