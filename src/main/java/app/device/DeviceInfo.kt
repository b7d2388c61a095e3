package app.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.storage.AppResources
import app.storage.CacheStore
import java.io.File

/**
 * Local device checks: an emulator build, a su binary, mock locations allowed, or an app that is
 * not installed from its own package (patched). isEnabled() is true when any check flags the
 * device; the answer is worked out once per timeout period.
 */
class DeviceInfo(private val context: Context, private val res: AppResources, private val cache: CacheStore) {

    private var timeoutMs = 0L
    private var checkedAt = 0L
    private var flagged = false

    fun setTimeout(timeout: Long) {
        timeoutMs = timeout
    }

    fun isEnabled(): Boolean {
        val now = System.currentTimeMillis()
        if (checkedAt == 0L || now - checkedAt >= timeoutMs) {
            flagged = isEmulator() || isRooted() || isMocked() || isPatched()
            checkedAt = now
        }
        return flagged
    }

    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu")

    fun isRooted(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    @Suppress("DEPRECATION")
    fun isMocked(): Boolean =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION) == "1"

    fun isPatched(): Boolean = getPatchInfo() != null

    /**
     * The package the app runs under when it is not the one its resources were built for.
     */
    fun getPatchInfo(): String? =
        context.packageName.takeIf { it != context.applicationInfo.packageName }

    companion object {
        fun getCpuAbi(): String = Build.SUPPORTED_ABIS.firstOrNull().orEmpty()
    }
}
