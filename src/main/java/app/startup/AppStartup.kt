package app.startup

import android.app.Application

/**
 * First step of the init provider, before the core starts: remembers when the process started.
 */
object AppStartup {

    @Volatile
    var startedAt: Long = 0L
        private set

    @JvmStatic
    fun init(application: Application) {
        if (startedAt == 0L) startedAt = System.currentTimeMillis()
    }
}
