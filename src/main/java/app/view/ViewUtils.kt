package app.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.core.graphics.ColorUtils

object ViewUtils {

    /** A background in [color] that darkens while pressed; [rounded] gives it 8 dp corners. */
    @JvmStatic
    fun createBackground(context: Context, color: Int, rounded: Boolean): Drawable {
        val corner = if (rounded) 8 * context.resources.displayMetrics.density else 0f
        fun shape(fill: Int) = GradientDrawable().apply {
            setColor(fill)
            cornerRadius = corner
        }
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), shape(ColorUtils.blendARGB(color, Color.BLACK, 0.2f)))
            addState(intArrayOf(), shape(color))
        }
    }

    /** Blinks [view] twice to point at it. */
    @JvmStatic
    fun highlight(view: View) {
        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.3f).apply {
            duration = 150
            repeatCount = 3
            repeatMode = ValueAnimator.REVERSE
        }.start()
    }

    /** Hidden views take no room (GONE). */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
