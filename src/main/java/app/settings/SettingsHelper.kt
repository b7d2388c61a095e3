package app.settings

import android.content.Context
import app.ads.AdsSetup
import app.base.AppInitializer
import app.billing.task.MainTask
import app.storage.AppContext
import app.task.TaskListener
import com.alravia.notewidgetold.R

/**
 * The promotion setting the rate/promo dialog sets, and the settings sync it starts: a forced run
 * of the main task, reported to the sync listener.
 */
class SettingsHelper {

    interface Listener {
        fun onStart()
        fun onError(cause: Throwable)
        fun onComplete()
    }

    private var listener: Listener? = null

    fun applyPrefix(appName: String): String = AppContext.getInstance().res.formatString(R.string.promo_message, appName)

    fun isEnabled(): Boolean = AppContext.getInstance().getPreferences().getBoolean(KEY, false)

    fun setEnabled(enabled: Boolean) {
        AppContext.getInstance().getPreferences().putBoolean(KEY, enabled)
    }

    fun setSyncListener(listener: Listener): SettingsHelper = apply { this.listener = listener }

    /**
     * False when the main task did not start (another run takes the listener then).
     */
    fun start(context: Context): Boolean {
        val sync = listener
        val controller = AppInitializer.getCore<AdsSetup>().mainTaskController
        controller.sendEvent(object : TaskListener<MainTask.TaskResponse> {
            override fun onStart() {
                sync?.onStart()
            }

            override fun onError(e: Throwable) {
                controller.postEvent(this)
                sync?.onError(e)
            }

            override fun onCancel() {
                controller.postEvent(this)
                sync?.onComplete()
            }

            override fun onComplete() {
                controller.postEvent(this)
                sync?.onComplete()
            }
        })
        return controller.tryStartTask()
    }

    private companion object {
        const val KEY = "promo_enabled"
    }
}
