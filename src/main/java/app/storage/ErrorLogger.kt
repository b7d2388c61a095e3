package app.storage

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Process-wide logger: every entry goes to logcat when debuggable, to the LogCallback that is set,
 * and to a file in the logging folder once file logging is enabled.
 */
object ErrorLogger {

    @Volatile
    private var debuggable = false

    @Volatile
    private var tag: String = "ErrorLogger"

    @Volatile
    private var logger: LogCallback? = null

    @Volatile
    private var logFile: File? = null

    @JvmStatic
    fun setDebuggable(value: Boolean) {
        debuggable = value
    }

    @JvmStatic
    fun setLoggerTag(value: String?) {
        tag = if (value.isNullOrEmpty()) "ErrorLogger" else value
    }

    @JvmStatic
    fun setLogger(callback: LogCallback?) {
        logger = callback
    }

    @JvmStatic
    fun getLogger(): LogCallback? = logger

    /**
     * With the flag off, file logging stops; the folder is created when missing.
     */
    @JvmStatic
    fun enableFileLogging(flag: Boolean, dir: String) {
        logFile = if (flag) File(dir).apply { mkdirs() }.let { File(it, "log.txt") } else null
    }

    @JvmStatic
    fun log(message: String) {
        if (debuggable) Log.d(tag, message)
        logger?.log(message)
        writeToFile(message)
    }

    @JvmStatic
    fun log(throwable: Throwable) {
        if (debuggable) Log.e(tag, throwable.message, throwable)
        logger?.recordException(throwable)
        writeToFile(Log.getStackTraceString(throwable))
    }

    private fun writeToFile(text: String) {
        val file = logFile ?: return
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            AppDirs.writeFile(file, "$time $text\n", true)
        } catch (_: Throwable) {
            // logging must never fail the caller
        }
    }
}
