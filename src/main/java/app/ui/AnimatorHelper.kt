package app.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

object AnimatorHelper {

    /**
     * Starts a pulse on [view]: it grows to 115 % and back in 600 ms, once, or on and on while
     * [repeat] is set. Cancel the returned set to stop it.
     */
    @JvmStatic
    fun animate(view: View, repeat: Boolean): AnimatorSet {
        val pulses = listOf(View.SCALE_X, View.SCALE_Y).map {
            ObjectAnimator.ofFloat(view, it, 1f, 1.15f).apply {
                duration = 300
                repeatCount = if (repeat) ValueAnimator.INFINITE else 1
                repeatMode = ValueAnimator.REVERSE
            }
        }
        return AnimatorSet().apply {
            playTogether(pulses)
            start()
        }
    }
}
