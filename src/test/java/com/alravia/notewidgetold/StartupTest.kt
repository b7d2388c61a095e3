/*
 * Checks that AppStart.start() builds an AppCore on the Robolectric application and attaches the
 * registry and the alarm helper. It also checks that the start fails when the app key is empty.
 */
package com.alravia.notewidgetold

import app.registry.ServiceRegistry
import com.fenlavo.alarm.core.AlarmHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.AppStart

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @Test
    fun startBuildsTheCoreAndRunsItsStartUpWork() {
        val core = AppStart.start()
        assertSame(RuntimeEnvironment.getApplication(), core.context)
        assertTrue(ServiceRegistry.isAttached())
        assertSame(RuntimeEnvironment.getApplication(), AlarmHelper.getInstance().context)
        // The key set-up stored the session's keys from the backend stand-in.
        assertEquals("ad_free", core.billingKeys.getAdFreeSku())
    }

    @Test
    fun missingCredentialsStopTheStart() {
        System.setProperty("app.key", "")
        try {
            // The start fails with a RuntimeException whose stack trace is empty. The property is
            // cleared in finally so later starts are not affected.
            val error = assertThrows(RuntimeException::class.java) { AppStart.start() }
            assertEquals(0, error.stackTrace.size)
        } finally {
            System.clearProperty("app.key")
        }
    }
}
