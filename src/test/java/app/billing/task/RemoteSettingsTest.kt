/*
 * Robolectric tests of the settings sync that SettingsHelper runs. Each test starts the app with
 * AppStart, runs one sync through a listener and reads what AppSettings stored. The backend is
 * steered by the system properties backend.dir and backend.enabled, which tearDown clears so they
 * do not reach later tests.
 */
package app.billing.task

import app.config.AppSettings
import app.core.AppCore
import app.settings.SettingsHelper
import model.CheckResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppStart
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class RemoteSettingsTest {

    /**
     * Set by the sync listener. A new test object for each test starts them as null and false.
     */
    private var error: Throwable? = null
    private var completed = false

    @After
    fun tearDown() {
        System.clearProperty("backend.dir")
        System.clearProperty("backend.enabled")
    }

    /** The settings sync the rate/promo dialog starts: a run of the main task. */
    private fun sync(core: AppCore) {
        core.settingsHelper.setSyncListener(object : SettingsHelper.Listener {
            override fun onStart() {}
            override fun onError(cause: Throwable) { error = cause }
            override fun onComplete() { completed = true }
        }).start(core.context)
        // Returns once the sync has either completed or failed, whichever the listener hears
        // first.
        AppStart.await { completed || error != null }
    }

    @Test
    fun theMainTaskStoresTheServedSettings() {
        val core = AppStart.start()
        sync(core)
        assertNull(error)
        val stored = AppSettings.create()
        assertEquals("https://localhost/privacy", stored.privacyPolicy)
        assertEquals("support@localhost", stored.email)
        assertTrue(core.adStore.getAdModel().getBannerFormat().isEnabled())
        assertEquals(false, core.dataCache.get("blnPrm", CheckResult::class.java, false)?.flag())
    }

    @Test
    fun anUnreadablePayloadReachesTheListenersError() {
        val dir = Files.createTempDirectory("backend").toFile()
        // The key file is copied from the test resources, while settings.json is cut off after its
        // first key, so it cannot be parsed as JSON.
        File(dir, "local-app-key.json").writeText(javaClass.classLoader!!.getResource("backend/local-app-key.json")!!.readText())
        File(dir, "settings.json").writeText("{\"payload\": ")
        System.setProperty("backend.dir", dir.path)
        val core = AppStart.start()
        // The start-up's own run may fail before the sync listens; a later sync is a run of its own.
        repeat(3) {
            // Each round clears completed so that the await waits for that round's own sync.
            // Rounds stop starting syncs once an error has arrived.
            completed = false
            if (error == null) sync(core)
        }
        assertNotNull(error)
        // The unreadable payload leaves no privacy policy stored.
        assertEquals("", AppSettings.create().privacyPolicy.orEmpty())
    }

    @Test
    fun withTheBackendOffNothingIsFetched() {
        System.setProperty("backend.enabled", "false")
        val core = AppStart.start()
        sync(core)
        assertTrue(completed)
        assertEquals("", AppSettings.create().privacyPolicy.orEmpty())
        // No keys are fetched either, so the ad-free SKU stays empty.
        assertEquals("", core.billingKeys.getAdFreeSku())
    }
}
