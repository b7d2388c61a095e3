/*
 * Shares plain text through the system chooser, started from the application context.
 */
package app.ui

import android.content.Intent
import app.base.AppInitializer

object ShareHelper {
    /**
     * Opens the system's share chooser for the text.
     */
    @JvmStatic
    fun share(text: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        val chooser = Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppInitializer.getInstance().appContext!!.startActivity(chooser)
    }
}
