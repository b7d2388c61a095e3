/*
 * Stand-in for the analytics SDK: the app's analytics calls land here and are only logged; nothing
 * is sent anywhere.
 */
package tracking

import android.app.Application
import android.util.Log
import app.credentials.AppCredentials

class Tracker private constructor() {

    @Volatile
    private var started = false

    fun start(app: Application) {
        started = true
    }

    fun setCampaignIds(c: AppCredentials?, b: AppCredentials?, a: AppCredentials?) {}

    fun trackScreen(name: String) = logEvent("screen", name)

    fun logEvent(event: String, value: String?) {
        if (started) Log.d("Tracker", "$event: $value")
    }

    companion object {
        private val instance = Tracker()

        @JvmStatic
        fun getInstance(): Tracker = instance
    }
}
