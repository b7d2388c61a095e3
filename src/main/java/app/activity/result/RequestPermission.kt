/*
 * Requests one permission by reusing the multiple-permissions Intent with a one-element array, and
 * reports whether it was granted.
 */
package app.activity.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.content.ContextCompat

class RequestPermission : ActivityResultContract<String, Boolean>() {

    override fun createIntent(context: Context, input: String): Intent {
        return RequestMultiplePermissions.createIntent(arrayOf(input))
    }

    override fun getSynchronousResult(context: Context, input: String): SynchronousResult<Boolean>? {
        // See if the permission is granted already
        if (ContextCompat.checkSelfPermission(context, input) == PERMISSION_GRANTED) {
            return SynchronousResult(true)
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // A non-OK result code or a missing Intent counts as denied.
        if (intent == null || resultCode != Activity.RESULT_OK) return false
        val grantResult =
            intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        // Only one permission is requested, so any granted code means true; a missing array means
        // false.
        return grantResult != null && grantResult.contains(PERMISSION_GRANTED)
    }
}
