package app.views

import android.widget.EditText
import com.alravia.notewidgetold.R

/**
 * Shows the text with the cursor at its end.
 */
fun applyText(editText: EditText, text: String?) {
    editText.setText(text)
    editText.setSelection(editText.text.length)
}

/**
 * Marks the field as empty.
 */
fun flagEmpty(editText: EditText) {
    editText.error = editText.context.getString(R.string.field_empty)
}
