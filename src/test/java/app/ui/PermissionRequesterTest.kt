/*
 * Robolectric test of PermissionRequester for the notification permission. A rationale dialog
 * comes first, and its positive button asks the system. A denial reports false to the callback,
 * and then a second dialog offers the app's settings page. click idles the main looper after each
 * press so the dialog's work has run.
 */
package app.ui

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDenialAfterTheRationaleOffersTheAppSettings() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        // The requester is built while the activity is only created, before setup() starts it.
        val requester = PermissionRequester(Manifest.permission.POST_NOTIFICATIONS, activity)
        controller.setup()
        val results = mutableListOf<Boolean>()

        requester.request(object : PermissionRequester.PermissionCallback() {
            override fun onResult(setupPane: Boolean) {
                results += setupPane
            }

            override fun getDeniedMessage() = "Reminders need notifications"
        })
        val rationale = latestDialog()
        click(rationale, DialogInterface.BUTTON_POSITIVE)

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The denial is delivered by calling the activity's result method with the request's own
        // code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf(false), results)

        val prompt = latestDialog()
        assertNotSame(rationale, prompt)
        click(prompt, DialogInterface.BUTTON_NEUTRAL)
        val settings = shadowOf(activity).nextStartedActivity
        // The settings screen is opened for this package through a package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)
    }
}
