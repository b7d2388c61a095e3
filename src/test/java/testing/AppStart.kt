package testing

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.app.JobIntentService
import app.base.AppInitializer
import app.billing.AbstractSubscriptionStore
import app.billing.SubscriptionManager
import app.core.AppCore
import app.storage.AppContext
import com.android.billingclient.api.StandInStore
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as Android starts a new process: the Application exists (Robolectric made it
 * from the manifest) and the manifest's init provider is created. Robolectric keeps static state
 * between tests, so the singletons of the previous test's process are dropped first.
 */
object AppStart {

    fun start(): AppCore {
        clear(AppInitializer::class.java, "instance")
        val app = RuntimeEnvironment.getApplication()
        AppContext.builder().withContext(app)
        // The offers' placements are set once per process.
        clear(AbstractSubscriptionStore::class.java, "defaultPlacements", SubscriptionManager)
        SubscriptionManager.placementMap.clear()
        SubscriptionManager.addBuilders(emptyList())
        SubscriptionManager.getSkuDetailsMap().clear()
        // A new process: the store's apps connect anew.
        StandInStore.reset()
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // As ActivityThread installs the app's own providers: with the Application as context.
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!.single()
        (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, info)
        return AppInitializer.getCoreAs(AppCore::class.java)
    }

    /**
     * Runs the main looper until the condition holds (background work posts its results there).
     */
    fun await(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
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

    private fun clear(cls: Class<*>, name: String, owner: Any? = null) {
        cls.getDeclaredField(name).apply { isAccessible = true }.set(owner, null)
    }
}
