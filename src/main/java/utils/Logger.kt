package utils

import android.os.Process
import app.storage.ErrorLogger

/**
 * The alarm engine's log over ErrorLogger: tagged lines are kept only while debug is on (AlarmHelper
 * .setDebug); errors are always kept.
 */
object Logger {

    @Volatile
    private var debug = false

    @JvmStatic
    fun setDebug(value: Boolean) {
        debug = value
    }

    /** Opens a component's log with the process id, so lines of a fresh process can be told apart. */
    @JvmStatic
    fun init() {
        log("Logger", "init pid=" + Process.myPid())
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        if (debug) ErrorLogger.log("$tag: $message")
    }

    @JvmStatic
    fun error(error: Throwable) {
        ErrorLogger.log(error)
    }
}
