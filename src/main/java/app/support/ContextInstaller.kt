package app.support

import android.content.Context

/**
 * Installs what the app needs before its Application is created. The app ships as one APK, so no
 * split or secondary code has to be installed.
 */
object ContextInstaller {
    @JvmStatic
    fun install(base: Context) {
    }
}
