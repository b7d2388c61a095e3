package app.checker

import app.core.AppCore
import app.settings.SettingsHelper
import org.robolectric.RuntimeEnvironment
import testing.AppStart

/**
 * The app started for a screen test (AppStart), once its start-up settings sync has ended, so that
 * sync cannot overwrite what a test sets afterwards.
 */
object AppHost {

    fun start(): AppCore {
        val core = AppStart.start()
        var synced = false
        core.settingsHelper.setSyncListener(object : SettingsHelper.Listener {
            override fun onStart() {}
            override fun onError(cause: Throwable) = throw cause
            override fun onComplete() {
                synced = true
            }
        }).start(RuntimeEnvironment.getApplication())
        AppStart.await { synced }
        return core
    }

}
