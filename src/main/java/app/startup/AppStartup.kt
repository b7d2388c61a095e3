package app.startup

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * First step of the init provider, before the core starts: remembers when the process started and
 * sets up Firebase (for crash reporting) from the app's resources.
 */
object AppStartup {

    @Volatile
    var startedAt: Long = 0L
        private set

    @JvmStatic
    fun init(application: Application) {
        if (startedAt == 0L) startedAt = System.currentTimeMillis()
        if (FirebaseApp.getApps(application).isEmpty()) FirebaseApp.initializeApp(application)
    }
}
