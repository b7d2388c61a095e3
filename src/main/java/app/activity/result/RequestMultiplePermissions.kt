/*
 * Requests several permissions at once. The names travel in an Intent extra, and the request is
 * skipped when every permission is already granted. The returned grant codes are paired with the
 * names in a map.
 */
package app.activity.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.content.ContextCompat

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return createIntent(input)
    }

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ) : SynchronousResult<Map<String, Boolean>>? {
        // An empty request is answered at once with an empty map, so no Intent is launched.
        if (input.isEmpty()) return SynchronousResult(emptyMap())
        // Answer right away only when every permission is already granted
        if (input.none { ContextCompat.checkSelfPermission(context, it) != PERMISSION_GRANTED }) {
            // Since they are all granted, prepare the result (all true)
            val result = input.associate { it to true }
            return SynchronousResult(result)
        }
        // Null means at least one permission is still missing, so the caller has to launch the
        // Intent.
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        if (resultCode != Activity.RESULT_OK) {
            return emptyMap()
        }
        if (intent == null) {
            return emptyMap()
        }
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        // If either extra is missing, the result is an empty map rather than a partial one.
        if (grantResults == null || permissions == null) return emptyMap()
        // RequestMultiplePermissions only cares if the user granted the permission or not
        val resultSize = grantResults.size
        val booleanResults = ArrayList<Boolean>(resultSize)
        for (result in grantResults) {
            booleanResults.add(result == PERMISSION_GRANTED)
        }
        // The names and codes are parallel arrays, and zip stops at the shorter one: three names
        // with two codes give a map of only the first two names.
        return permissions.asList().zip(booleanResults).toMap()
    }

    companion object {
        fun createIntent(input: Array<String>): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }
}
