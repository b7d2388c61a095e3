package com.fenlavo.view.widget.shaper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.fenlavo.view.R

/**
 * A [SwitchView] with a label drawn in white over its track. The label and its size come from the
 * layout (android:text, android:textSize) or from the setters, which return the button. The view
 * wraps its label plus the switch's paddings.
 */
open class CheckedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchView(context, attrs) {

    protected val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var labelText = ""

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckedButton)
        labelText = attributes.getString(R.styleable.CheckedButton_android_text).orEmpty()
        labelPaint.textSize = attributes.getDimension(
            R.styleable.CheckedButton_android_textSize, resources.getDimension(R.dimen.default_label_size)
        )
        attributes.recycle()
    }

    fun setFont(typeface: Typeface?): CheckedButton {
        labelPaint.typeface = typeface
        return relayout()
    }

    fun setLabel(label: String?): CheckedButton {
        labelText = label.orEmpty()
        return relayout()
    }

    /** [size] is in sp. */
    fun setLabelSize(size: Float): CheckedButton {
        labelPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        return relayout()
    }

    protected fun relayout(): CheckedButton {
        requestLayout()
        invalidate()
        return this
    }

    protected open fun contentWidth(): Float = labelPaint.measureText(labelText)

    protected fun contentHeight(): Float = labelPaint.fontMetrics.let { it.descent - it.ascent }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            View.resolveSize((contentWidth() + paddingLeft + paddingRight).toInt(), widthMeasureSpec),
            View.resolveSize((contentHeight() + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawContent(canvas, (width - contentWidth()) / 2f)
    }

    /** Draws what sits on the track from [left], centred vertically. */
    protected open fun drawContent(canvas: Canvas, left: Float) {
        val metrics = labelPaint.fontMetrics
        canvas.drawText(labelText, left, height / 2f - (metrics.ascent + metrics.descent) / 2f, labelPaint)
    }
}
