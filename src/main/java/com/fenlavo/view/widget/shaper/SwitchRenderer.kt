package com.fenlavo.view.widget.shaper

import android.animation.ArgbEvaluator
import android.graphics.Paint

/**
 * Paints a switch's fill for one step of its idle loop: BaseSwitch calls [render] on API 29+ with
 * a fraction that sweeps 0 to 1 and back.
 */
fun interface SwitchRenderer {

    fun render(fraction: Float, evaluator: ArgbEvaluator, paint: Paint, view: SwitchView)

    /** Breathes between the resting and the pressed colour of the view's current state. */
    class Default(
        private val on: Int,
        private val off: Int,
        private val onPressed: Int,
        private val offPressed: Int
    ) : SwitchRenderer {
        override fun render(fraction: Float, evaluator: ArgbEvaluator, paint: Paint, view: SwitchView) {
            paint.color = if (view.isChecked()) evaluator.evaluate(fraction, on, onPressed) as Int
            else evaluator.evaluate(fraction, off, offPressed) as Int
            view.invalidate()
        }
    }
}
