/*
 * Gathers string resource ids under one object so shared code, such as BaseActivity's error
 * dialog, reads them from here; @JvmField exposes each as a static field to Java callers.
 */
package app.base

import com.alravia.notewidgetold.R

/**
 * The framework's string ids.
 */
object Strings {
    @JvmField val FORCE_UPDATE = R.string.force_update
    @JvmField val SUPPORT_MESSAGE = R.string.support_message
    @JvmField val ALERT_TITLE = R.string.alert_title
    /**
     * BaseActivity.showErrorDialog uses errorTitle as its title, and errorMessage only when the
     * throwable has no message.
     */
    @JvmField val errorTitle = R.string.error_title
    @JvmField val errorMessage = R.string.error_message
    @JvmField val notAvailable = R.string.not_available
    @JvmField val permissionTitle = R.string.permission_title
    @JvmField val permissionGrant = R.string.permission_grant
    @JvmField val permissionDeniedTitle = R.string.permission_denied_title
    @JvmField val permissionDeniedMessage = R.string.permission_denied_message
    @JvmField val openSettings = R.string.open_settings
    @JvmField val deviceInfoHeader = R.string.device_info_header
    @JvmField val feedback = R.string.feedback
}
