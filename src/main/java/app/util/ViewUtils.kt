package app.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.alravia.notewidgetold.R
import com.google.android.material.textfield.TextInputLayout

object ViewUtils {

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
