package app.checker

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.base.AppInitializer
import app.core.AppCore
import app.settings.SettingsHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as its process start does: Robolectric makes content providers on first use, so
 * the init provider is asked for once. Then it waits for a settings sync, so the start-up sync
 * cannot overwrite what a test sets afterwards. The core is a process-wide singleton that stays for
 * the life of a Robolectric sandbox, so test classes that start the app run in a sandbox of their
 * own ([SANDBOX]) and leave the tests that build parts by hand untouched.
 */
object AppHost {
    /** For @Config(instrumentedPackages = [SANDBOX]): no such package exists; it only keys the sandbox. */
    const val SANDBOX = "app.checker.started"

    fun start(): AppCore {
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.acquireContentProviderClient("${app.packageName}.appinitializer")?.close()
        val core = AppInitializer.getCoreAs(AppCore::class.java)
        var synced = false
        core.settingsHelper.setSyncListener(object : SettingsHelper.Listener {
            override fun onStart() {}
            override fun onError(cause: Throwable) = throw cause
            override fun onComplete() {
                synced = true
            }
        }).start(app)
        await { synced }
        return core
    }

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
    }

    /** Lets background work and animations (the main clock runs on) finish. */
    fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }

    /** A finger's tap: the app's switch buttons answer touches, not performClick. */
    fun tap(view: View) {
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0))
        }
        settle()
    }
}
