package com.alravia.notewidgetold.view.activity

import android.content.pm.ProviderInfo
import android.os.Looper
import app.base.AppInitializer
import app.storage.AppContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.alravia.notewidgetold.helper.AppInitializer as InitProvider

/** What the help area's tests share: the app started as its init provider starts it, and waiting. */
object HelpApp {

    /**
     * Robolectric creates no provider by itself and keeps the singletons of an earlier test, so
     * those are dropped first. As on a device, the provider's context is the application
     * (Robolectric's setupContentProvider would hand it a base context).
     */
    fun start() {
        for (cls in listOf(AppInitializer::class.java, AppContext::class.java)) {
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        InitProvider().attachInfo(RuntimeEnvironment.getApplication(), ProviderInfo())
    }

    /** Runs the main looper until background work has posted what [done] waits for. */
    fun waitUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Gives background work that has no visible end a moment to post its result. */
    fun settle() = repeat(30) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
