/*
 * Fragment base that logs errors and shows them and plain messages as dialogs with a single OK
 * button.
 */
package app.fragment

import android.app.Activity
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.base.Strings
import app.dialog.DialogBuilder
import app.storage.ErrorLogger

/**
 * A fragment that shows errors and messages as dialogs.
 */
open class BaseFragment : Fragment {

    constructor() : super()

    constructor(@LayoutRes layoutRes: Int) : super(layoutRes)

    /**
     * Logged, and shown while the fragment is attached.
     */
    open fun showError(e: Throwable) {
        ErrorLogger.log(e)
        // When the fragment is not attached to an activity the error is only logged.
        activity?.let { errorDialog(e).show(it) }
    }

    /**
     * Falls back to the generic error text when the throwable has no message.
     */
    fun errorDialog(e: Throwable): DialogBuilder = DialogBuilder.Builder()
        .setTitle(Strings.errorTitle)
        .setMessage(e.message ?: getString(Strings.errorMessage))
        .setPositiveButton(android.R.string.ok)
        .build()

    /**
     * The dialog gets no title: the title is joined to the message, separated by a blank line.
     */
    fun messageDialog(title: String, message: String): DialogBuilder = DialogBuilder.Builder()
        .setMessage("$title\n\n$message")
        .setPositiveButton(android.R.string.ok)
        .build()
}
