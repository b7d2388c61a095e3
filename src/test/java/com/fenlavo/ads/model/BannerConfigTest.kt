/*
 * Parses banner settings from JSON and checks the session cap and the show timeout. The session
 * pattern string decides which calls to isSessionCapAllowed pass. The flag given to each call must
 * be true for a slot to be taken.
 */
package com.fenlavo.ads.model

import app.dependency.Dependencies
import app.json.SerializableItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerConfigTest {

    /**
     * Builds a config from the JSON text alone, with a dependency provider that gives null.
     */
    private fun config(json: String) = BannerConfig(
        SerializableItem.Builder(SerializableItem.DependencyProvider<Dependencies.Values?> { null })
    ).apply { parseJson(JSONObject(json)) }

    @Test
    fun sessionPatternSkipsThenAllowsEveryStepUntilTheWindowIsUsedUp() {
        val banner = config("""{"sss": "2,3,1"}""")
        // skip 1, then 2 slots 3 calls apart; after them the cap is reached for good
        val allowed = (1..10).map { banner.isSessionCapAllowed(true) }
        // Call 1 is skipped, call 2 takes the first slot and call 5 the second; from call 6 onward
        // every result is false.
        assertEquals(listOf(false, true, false, false, true, false, false, false, false, false), allowed)
    }

    @Test
    fun aDueSlotWaitsForTheTimer() {
        val banner = config("""{"sss": "1,2,0"}""")
        // When the flag is false, not even the first slot is given.
        assertFalse(banner.isSessionCapAllowed(false))
        assertFalse(banner.isSessionCapAllowed(false))
        assertTrue(banner.isSessionCapAllowed(true))
        // The pattern holds one slot, so the second true call is refused.
        assertFalse(banner.isSessionCapAllowed(true))
    }

    @Test
    fun timeoutStopsTheAdAfterAShowUntilItPasses() {
        val banner = config("""{"tmOut": "60000"}""")
        assertTrue(banner.isTimeoutPassed())
        banner.restartTimeout()
        assertFalse(banner.isTimeoutPassed())
        // A zero timeout counts as passed as soon as it is restarted.
        assertTrue(config("""{"tmOut": 0}""").apply { restartTimeout() }.isTimeoutPassed())
        // without a session pattern no slot is free
        assertFalse(banner.isSessionCapAllowed(true))
    }
}
