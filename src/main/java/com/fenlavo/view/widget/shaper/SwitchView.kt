package com.fenlavo.view.widget.shaper

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.fenlavo.view.R

/**
 * A view driven by a [BaseSwitch]: touches, drawing and layout go to the switch, which calls back
 * [setAnimationProgress], [updateChecked] and [updateProgress] while it animates. The switch reads
 * the BaseSwitch attributes of the layout. A tap toggles the view when the switch has a
 * [SwitchListener]; otherwise it goes to the click listener.
 */
open class SwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Reports the runs of the checked-state animation with the state they lead to. */
    interface SwitchListener {
        fun onSwitchStart(view: SwitchView, checked: Boolean)
        fun onSwitchEnd(view: SwitchView, checked: Boolean)
    }

    protected val shape: BaseSwitch

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.BaseSwitch)
        shape = RoundRectSwitch(this, context, attributes)
        attributes.recycle()
    }

    /** The "animationProgress" property of the press animators: the thumb's run, 0 to radius. */
    fun setAnimationProgress(progress: Float) = shape.setProgress(progress)

    /** The switch's state changed; it is shown as the view's selected state. */
    open fun updateChecked(checked: Boolean) {
        isSelected = checked
    }

    /** One step (0 to 1) of the checked-state animation; 1 when the state is set at once. */
    open fun updateProgress(progress: Float) = invalidate()

    /** Sets the state at once, without animation and without telling the listener. */
    fun setChecked(checked: Boolean) = shape.setCheckedNoAnimation(checked)

    fun isChecked(): Boolean = shape.isChecked()

    /** Starts the idle colour loop with [renderer] (API 29+); null keeps the current one. */
    /**
     * The idle loop sweeps between the gradient's colours (start and end).
     */
    fun setGradient(colors: IntArray) =
        shape.setRendererAndStart(SwitchRenderer.Default(colors[0], colors[1], colors[1], colors[0]))

    override fun setOnClickListener(listener: OnClickListener?) = shape.setClickListener(listener)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        shape.handleTouchEvent(event)
        return true
    }

    override fun onDraw(canvas: Canvas) = shape.draw(canvas)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        shape.layoutView(left, top, right - left, bottom - top)
        shape.setLaidOut(true)
    }

    /** The endless idle loop stops here; the next layout starts it again. */
    override fun onDetachedFromWindow() {
        shape.cancelIdleAnimation()
        shape.setLaidOut(false)
        super.onDetachedFromWindow()
    }
}
