package app.checker

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.core.AppCore
import app.settings.SettingsHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppStart
import java.time.Duration

/**
 * The app started for a screen test (AppStart), once its start-up settings sync has ended, so that
 * sync cannot overwrite what a test sets afterwards. Singletons outside the core (the store, the
 * subscription store, the ad registry) outlive a start, so test classes that start the app run in a
 * Robolectric sandbox of their own ([SANDBOX]) and leave the tests that build parts by hand alone.
 */
object AppHost {
    /** For @Config(instrumentedPackages = [SANDBOX]): no such package exists; it only keys the sandbox. */
    const val SANDBOX = "app.checker.started"

    fun start(): AppCore {
        val core = AppStart.start()
        var synced = false
        core.settingsHelper.setSyncListener(object : SettingsHelper.Listener {
            override fun onStart() {}
            override fun onError(cause: Throwable) = throw cause
            override fun onComplete() {
                synced = true
            }
        }).start(RuntimeEnvironment.getApplication())
        AppStart.await { synced }
        return core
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
