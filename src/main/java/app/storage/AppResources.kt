/*
 * Wraps an Android Context to answer questions about the running app. It looks up plain, formatted
 * and plural strings, colours and drawables, and lists raw resource names by reflection on the
 * generated R$raw class. It also lists native library files, walks the assets, scans the installed
 * APK's zip entries, checks whether a class can be loaded, and fetches package or application
 * info. Each query that uses the package manager, the file system, zip reading or reflection
 * catches any Throwable and returns null (or false), so callers cannot tell a failure from a
 * missing result. readRawResource alone logs its failure through ErrorLogger.
 */
package app.storage

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class AppResources(private val context: Context) :
    StringResolver,
    ResourceLister,
    ClassChecker,
    PackageInfoProvider,
    AppInfoSource {

    // Lists the asset files below a folder; sub-folders are descended into instead of listed
    private fun listAssetsRecursive(
        path: String?,
    ): MutableList<String> {
        val paths = mutableListOf<String>()
        // AssetManager.list returns the names inside a folder and an empty array for a plain file,
        // which is how the recursion tells the two apart.
        val files = context.assets.list(
            path
        )
        // A null listing returns the list at once, still empty.
        for (file in files ?: return paths) {
            // The walk starts from "", so top-level entries get no leading slash; path "fonts"
            // with file "a.ttf" gives "fonts/a.ttf".
            val route = if (path.isNullOrEmpty()) {
                file
            } else {
                "$path/$file"
            }
            val children = listAssetsRecursive(
                route
            )
            // An entry with nothing below it is recorded as a path, so an empty folder appears in
            // the result just like a file.
            if (
                children.isNotEmpty()
            ) {
                paths += children
            } else { //add file
                paths += route
            }
        }
        return paths
    }

    /**
     * Loads with initialize set to false, so static initializers do not run, using this class's
     * loader; any Throwable, such as a missing class or a linkage error, gives false.
     */
    override fun isClassAvailable(className: String): Boolean {
        return try {
            Class.forName(
                className,
                false,
                javaClass.classLoader
            )
            return true
        } catch (exc: Throwable) {
            return false
        }
    }

    override fun getRawResourceNames(): List<String>? {
        // The nested R$raw class has one declared field per raw resource, so its field names are
        // the resource names; this is null when that class cannot be loaded.
        return listFieldNames(
            context.packageName +
                    ".R\$raw"
        )
    }

    /**
     * Returns bare file names from nativeLibraryDir, not full paths. It is null when the app info
     * is unavailable, when File.list returns null because the path is not a listable directory, or
     * when anything throws.
     */
    override fun getNativeLibFiles(): List<String>? {
        return try {
            getAppInfo()
                ?.let {
                    File(it.nativeLibraryDir)
                        .list()
                        ?.toList()
                }
        } catch (exc: Throwable) {
            null
        }
    }

    override fun getPackageInfo(): PackageInfo? {
        return getPackageInfoFor(
            context.packageName
        )
    }

    override fun getString(
        id: Int
    ): String {
        return context.resources.getString(
            id
        )
    }

    override fun getAssetFiles(): List<String>? {
        return try {
            listAssetsRecursive(
                ""
            )
        } catch (exc: Throwable) {
            null
        }
    }

    override fun formatString(
        id: Int,
        vararg formatArgs: Any,
    ): String {
        return context.resources.getString(
            id,
            *formatArgs
        )
    }

    /**
     * The count is passed twice: once to pick the plural form and once as the format argument. For
     * 3, the form for 3 is chosen and its placeholder is filled with 3.
     */
    override fun formatQuantity(id: Int, number: Int): String {
        return context.resources.getQuantityString(
            id,
            number,
            number
        )
    }

    /**
     * Streams the app's APK at applicationInfo.sourceDir and returns the first zip entry, in file
     * order, whose full entry name is in namesSet. It is null when nothing matches, when sourceDir
     * is missing, or when any step throws.
     */
    override fun findMatchingEntry(
        namesSet: Set<String>
    ): String? {
        return try {
            val packageInfo =
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )

            val sourceDir = packageInfo.applicationInfo?.sourceDir ?: return null

            val sourceApkPath = File(sourceDir)

            val zis = ZipInputStream(
                FileInputStream(
                    sourceApkPath
                )
            )

            var ze: ZipEntry? = zis.nextEntry
            while (ze != null) {
                if (ze.name in namesSet) {
                    // The stream is closed before the early return because the loop exits without
                    // reaching the close below.
                    zis.close()
                    return ze.name
                }
                ze = zis.nextEntry
            }
            zis.close()

            null
        } catch (exc: Throwable) {
            null
        }
    }

    fun getAppInfo(): ApplicationInfo? {
        return getApplicationInfoFor(
            context.packageName
        )
    }

    /**
     * Class.forName here uses the initializing overload. declaredFields covers every field
     * declared on that class, private ones included, but not inherited ones; any failure gives
     * null.
     */
    fun listFieldNames(
        className: String
    ): List<String>? {
        return try {
            mutableListOf<String>().also {
                for (field in Class.forName(
                    className
                ).declaredFields) {
                    it += field.name
                }
            }
        } catch (exc: Throwable) {
            null
        }
    }

    fun getApplicationInfoFor(
        packageName: String
    ): ApplicationInfo? {
        return try {
            // From API 33 on, the call takes a flags object, and below it takes an int; both ask
            // for no extra data.
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ) {
                context.packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.ApplicationInfoFlags.of(
                        0L
                    )
                )
            } else {
                context.packageManager.getApplicationInfo(
                    packageName,
                    0
                )
            }
        } catch (exc: Throwable) {
            null
        }
    }

    fun getPackageInfoFor(
        packageName: String
    ): PackageInfo? {
        return try {
            val packageManager = context.packageManager
            // Same API 33 split as getApplicationInfoFor, with flags zero; an unknown package or
            // any other error gives null.
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(
                        0L
                    )
                )
            } else {
                packageManager.getPackageInfo(
                    packageName,
                    0
                )
            }
        } catch (exc: Throwable) {
            null
        }
    }

    /**
     * Read raw resource as [String]
     *
     * @param rawId resource ID
     * @return raw resource string, or null if it can't be read
     */
    fun readRawResource(@RawRes rawId: Int): String? {
        return try {
            val stream = context.resources
                .openRawResource(
                    rawId
                )
            val writer = StringWriter()
            // Chars are copied through a 1024-char buffer into the StringWriter until the whole
            // resource is read.
            val buffer = CharArray(
                1024
            )
            // use closes the raw stream whether the copy finishes or throws.
            stream.use {
                val reader = BufferedReader(
                    InputStreamReader(
                        it,
                        AppCharsets.DEFAULT
                    )
                )
                var n = reader.read(
                    buffer
                )
                // read returns -1 only at end of stream; each other result is the number of chars
                // to copy from the start of the buffer.
                while (n != -1) {
                    writer.write(
                        buffer,
                        0,
                        n
                    )
                    n = reader.read(
                        buffer
                    )
                }
            }
            writer.toString()
        } catch (exc: Throwable) {
            ErrorLogger
                .log(
                    exc
                )
            null
        }
    }

    fun getColor(id: Int): Int {
        // ContextCompat resolves the colour against this context's theme on any API level.
        return ContextCompat.getColor(
            context,
            id
        )
    }

    fun getDrawable(id: Int): Drawable? {
        // Can return null, so callers must handle a missing drawable.
        return ContextCompat.getDrawable(
            context,
            id
        )
    }
}
