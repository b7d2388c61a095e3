package app.storage

import android.content.Context
import java.io.File

/**
 * The app's own folders and plain text file access.
 */
object AppDirs {

    /**
     * A folder of that name in the app's private files; created when missing.
     */
    @JvmStatic
    fun getDirectory(context: Context, name: String): File =
        File(context.filesDir, name).apply { mkdirs() }

    /**
     * A folder of that name in the app's cache; created when missing.
     */
    @JvmStatic
    fun getAppCacheDir(context: Context, name: String): File =
        File(context.cacheDir, name).apply { mkdirs() }

    @JvmStatic
    fun writeFile(file: File, text: String, append: Boolean) {
        file.parentFile?.mkdirs()
        if (append) file.appendText(text, AppCharsets.DEFAULT) else file.writeText(text, AppCharsets.DEFAULT)
    }

    @JvmStatic
    fun readFile(file: File): String = file.readText(AppCharsets.DEFAULT)

    @JvmStatic
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()
}
