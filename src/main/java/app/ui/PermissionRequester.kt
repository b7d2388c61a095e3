/*
 * Runs the runtime-permission flow for one permission. request stores the callback, and
 * checkAndRequest either reports true at once when the permission is granted or shows a rationale
 * dialog whose positive button launches the system request. The system result reaches
 * onPermissionResult, which passes it to the callback and, on denial, shows a dialog that can open
 * the app's settings page. The callback stays stored, so a later request replaces it and each
 * result goes to the latest one.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

open class PermissionRequester(private val permission: String, componentActivity: ComponentActivity) {
    abstract class PermissionCallback {
        abstract fun onResult(setupPane: Boolean)
        abstract fun getDeniedMessage(): String
        open fun onCancel() {}
    }

    /**
     * registerForActivityResult must run before the activity reaches STARTED, so the requester has
     * to be built early, e.g. during onCreate.
     */
    private val launcher = componentActivity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onPermissionResult(granted)
    }

    /**
     * The activity is held weakly, so it can be collected while this requester lives.
     */
    private var activityRef: WeakReference<ComponentActivity>? = WeakReference(componentActivity)
    private var fragmentRef: WeakReference<Fragment>? = null
    private var callback: PermissionCallback? = null

    protected open fun getActivity(): Activity? {
        // A set activity reference is used even when it has been cleared; the fragment is only a fallback without one
        val activityRef = activityRef
        return if (activityRef == null) fragmentRef?.get()?.requireActivity() else activityRef.get()
    }

    protected fun getCallback(): PermissionCallback? {
        return callback
    }

    protected fun getLauncher(): ActivityResultLauncher<String> {
        return launcher
    }

    protected fun getPermission(): String {
        return permission
    }

    protected open fun checkAndRequest() {
        // Does nothing when the activity is gone or no callback was set.
        val activity = getActivity() ?: return
        val callback = callback ?: return
        if (isGranted(activity)) {
            callback.onResult(true)
        } else {
            showRationale(activity, callback.getDeniedMessage())
        }
    }

    open fun isGranted(context: Context): Boolean {
        return app.storage.PermissionUtils.hasPermission(context, permission)
    }


    open fun <T : PermissionCallback> request(callback: T) {
        this.callback = callback
        checkAndRequest()
    }

    protected open fun onPermissionResult(granted: Boolean) {
        callback?.onResult(granted)
        if (granted.not()) {
            // The activity may be null by now, in which case showSettingsPrompt returns without a
            // dialog.
            showSettingsPrompt(getActivity())
        }
    }

    protected open fun showRationale(activity: Activity, msg: String) {
        app.dialog.DialogBuilder.Builder()
           .setTitle(app.base.Strings.permissionTitle)
           .setMessage(msg)
           .setPositiveButton(app.base.Strings.permissionGrant)
           .setNegativeButton(android.R.string.cancel)
           .build()
           .setListener(object : app.dialog.DialogBuilder.DialogListener() {
               override fun onPositive(action: String, `object`: Any?) {
                   getLauncher().launch(getPermission())
               }

               override fun onNegative(action: String, `object`: Any?) {
                   // Cancel reports onCancel instead of onResult, so the callback gets no false
                   // result in that case.
                   callback?.onCancel()
               }
           })
           .show(activity)
    }


    protected open fun showSettingsPrompt(activity: Activity?) {
        if (activity == null) return
        app.dialog.DialogBuilder.Builder()
           .setTitle(app.base.Strings.permissionDeniedTitle)
           .setMessage(app.base.Strings.permissionDeniedMessage)
           .setPositiveButton(android.R.string.ok)
           .setNeutralButton(app.base.Strings.openSettings)
           .build()
           .setListener(object : app.dialog.DialogBuilder.DialogListener() {
               override fun onNeutral(action: String, `object`: Any?) {
                   openAppSettings(activity)
               }
           })
           .show(activity)
    }

    fun openAppSettings(activity: Activity) {
        val intent = Intent().apply {
            action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            addCategory(Intent.CATEGORY_DEFAULT)
            // The package: URI picks this app's own details page.
            data = Uri.parse("package:${activity.packageName}")
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
            // and the recent-apps list once the user leaves it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        activity.startActivity(intent)
    }
}
