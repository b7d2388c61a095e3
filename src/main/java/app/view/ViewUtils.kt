package app.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.alravia.notewidgetold.R
import com.google.android.material.textfield.TextInputLayout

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

    /** A mutated copy, so the tint does not reach other users of the same drawable. */
    @JvmStatic
    fun getTintedDrawable(context: Context, drawableRes: Int, tint: Int): Drawable {
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)!!.mutate())
        DrawableCompat.setTint(drawable, tint)
        return drawable
    }

    /** Tints the field's line (its background); the text colour is set apart. */
    @JvmStatic
    fun setTextTint(view: TextView, color: Int) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))
    }

    @JvmStatic
    fun setBoxColor(layout: TextInputLayout, color: Int) {
        layout.boxStrokeColor = color
    }

    /** Marks the field as required; the error stays until the field is shown again. */
    @JvmStatic
    fun showError(layout: TextInputLayout) {
        layout.error = layout.context.getString(R.string.alarm_field_required)
        layout.editText?.requestFocus()
    }

    @JvmStatic
    fun moveCursorToEnd(editText: EditText) {
        editText.setSelection(editText.length())
    }

    @JvmStatic
    fun setBackground(view: View, drawable: Drawable?) {
        view.background = drawable
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
