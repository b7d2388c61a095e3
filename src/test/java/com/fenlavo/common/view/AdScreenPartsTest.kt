/*
 * Checks two ad-related screen parts after the app's start-up. One is an AdViewModel whose
 * placements follow a session cap from a loaded ad config. The other is a CampaignCard that shows
 * the served campaign and hides once it has been clicked. core is looked up again through
 * AppInitializer on each read, so it follows the instance that start-up set.
 */
package com.fenlavo.common.view

import android.view.View
import android.widget.TextView
import app.ads.AdsSetup
import app.base.AppInitializer
import app.base.R
import app.json.JsonCodec
import app.checker.AppHost
import com.fenlavo.ads.model.AdConfigResponse
import com.fenlavo.common.view.viewmodel.AdViewModel
import com.fenlavo.common.view.widget.CampaignCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppStart

@RunWith(RobolectricTestRunner::class)
class AdScreenPartsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val core get() = AppInitializer.getCore<AdsSetup>()

    @Before
    fun setUp() {
        AppStart.start()
    }

    @Test
    fun aPlacementStopsOnceItsSessionCapIsReached() {
        // "main": two slots, one every call, none skipped.
        val payload = """{"interstitial": {"prm": {"enabled": true}, "queue": ["fenlavo"]},
            "prms": {"main": {"enabled": true, "sss": "2,1,0"}}}"""
        // The payload enables only the main placement.
        core.adStore.updateAdModel(JsonCodec.fromJson(payload, AdConfigResponse::class.java))
        val model = AdViewModel()
        // Before refreshAdEnabled runs, even a configured placement is refused.
        assertFalse(model.canShowAd("main"))

        model.refreshAdEnabled()
        // The call that ends this wait is the first allowed one and the assertTrue is the second,
        // so with two slots the next call is refused.
        AppStart.await { model.canShowAd("main") }
        assertTrue(model.canShowAd("main"))
        assertFalse(model.canShowAd("main"))
        // A placement missing from the payload is refused.
        assertFalse(model.canShowAd("other"))
    }

    @Test
    fun theCampaignCardShowsTheServedCampaignAndAClickMarksIt() {
        // Started here as well, before the card is built.
        AppHost.start()
        val card = CampaignCard(app, null)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Other app", card.findViewById<TextView>(R.id.campaign_title).text.toString())

        card.findViewById<View>(R.id.campaign_secondary_button).performClick()
        // The secondary button starts an activity whose data is the campaign's link.
        assertEquals("https://localhost/other-app", shadowOf(app).nextStartedActivity.dataString)
        // The click also turns promotions off, and updateVisibility then hides the card.
        assertFalse(core.billing.getPromotions().isEnabled())
        card.updateVisibility()
        assertEquals(View.GONE, card.visibility)
    }
}
