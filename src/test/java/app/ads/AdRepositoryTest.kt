/*
 * Robolectric tests of the ad settings path. A payload is decoded with JsonCodec, merged by
 * AdRepository into an ObjectCache over TinyDB, and read back by a new repository over the same
 * store, as after a restart. The tests also check how AdsSettingsModel turns the payload into
 * format queues, placements and network availability. Placements react to the ad-free purchase and
 * device flag of the shared Values only once resetBanners runs.
 */
package app.ads

import app.crypto.CampaignStrategy
import app.dependency.Dependencies
import app.json.JsonCodec
import app.json.SerializableItem
import app.storage.AppContext
import app.storage.AppResources
import app.storage.ObjectCache
import app.storage.TinyDB
import com.fenlavo.ads.model.AdConfigResponse
import com.fenlavo.ads.model.AdNetwork
import com.fenlavo.ads.model.AdsSettingsModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdRepositoryTest {

    /**
     * isPurchased is true only for placement 2, the ad-free placement that JsonModel checks, so
     * any other placement never counts as bought.
     */
    private class Values(var purchased: Boolean = false, var flagged: Boolean = false) : Dependencies.Values {
        override fun isPurchased(placement: Int) = purchased && placement == 2
        override fun isDeviceFlagged() = flagged
    }

    private val context = RuntimeEnvironment.getApplication()
    private val values = Values()
    /**
     * The provider returns the same values object on every call, so a test that changes its fields
     * changes what models see when they next work out their state.
     */
    private val dependency = SerializableItem.Builder(SerializableItem.DependencyProvider<Dependencies.Values> { values })

    /**
     * The banner queue lists "nope", which the assertions below expect to be dropped, leaving
     * FENLAVO then ADMOB. The prms entries main and iTimer are read as placements through
     * getBanner.
     */
    private val payload = """{
        "banner": {"prm": {"enabled": true}, "queue": ["fenlavo", "admob", "nope"]},
        "interstitial": {"prm": {"enabled": false}, "queue": ["fenlavo"]},
        "config": {"adLoadingDelay": 15, "frequency": 45, "userInEea": true},
        "banners": [{"id": "com.other.app", "link": "l", "image": "i", "type": "t", "languages": "all"}],
        "prms": {"iTimer": {"enabled": true, "tmOut": 60000}, "main": {"enabled": true, "sss": "2,3,1"}}
    }"""

    /** A new cache over the same stored data, as after a restart. */
    private fun newCache() =
        ObjectCache(TinyDB(context, "ads_test"), CampaignStrategy(CampaignStrategy.AES, "test"), AppResources(context))

    @Test
    fun payloadStoredThroughTheRepositoryReadsBackAfterARestart() {
        val repository = AdRepository(newCache(), dependency)
        // With nothing stored yet, the model the repository gives back has its banner format
        // disabled.
        assertFalse(repository.getAdModel().getBannerFormat().isEnabled())

        repository.updateAdModel(JsonCodec.fromJson(payload, AdConfigResponse::class.java))
        val merged = repository.getAdModel()
        // This repository has its own cache over the same "ads_test" store, so it can only see
        // what the first one persisted.
        val restored = AdRepository(newCache(), dependency).getAdModel()
        // Parsing the restored model's toJson again checks that a serialize and parse cycle keeps
        // every value.
        val copy = AdsSettingsModel(dependency).apply { parseJson(restored.toJson()) }

        for (model in listOf(merged, restored, copy)) {
            assertEquals(15, model.getConfig().adLoadingDelay)
            assertEquals(45, model.getConfig().frequency)
            assertEquals(true, model.getConfig().userInEea)
            assertEquals("com.other.app", model.getBannerList().single().bannerId)
            assertEquals(listOf(AdNetwork.FENLAVO, AdNetwork.ADMOB), model.getBannerFormat().getQueue())
            assertTrue(model.getBannerFormat().isEnabled())
            assertTrue(model.getBanner("main")!!.isEnabled())
            // Right after restartTimeout, the 60000 ms tmOut cannot have passed yet.
            assertFalse(model.getBanner("iTimer")!!.apply { restartTimeout() }.isTimeoutPassed())
        }
        // The merged model and the reparsed copy must serialize to the same text, so a toJson and
        // parseJson cycle neither loses nor adds keys.
        assertEquals(merged.toJson().toString(), copy.toJson().toString())
    }

    @Test
    fun aLaterUpdateMergesIntoTheStoredModelAndItsBanners() {
        val repository = AdRepository(newCache(), dependency)
        repository.updateAdModel(JsonCodec.fromJson(payload, AdConfigResponse::class.java))
        assertEquals("com.other.app", repository.getAdModel().getFilteredBanners(context).single().bannerId)

        // This update has no banner, interstitial or prms section. The checks below expect
        // frequency to become 90 while the stored banner format stays enabled, and the banner list
        // to be replaced, not appended to.
        val update = """{"config": {"frequency": 90},
            "banners": [{"id": "com.third.app", "link": "l", "image": "i", "type": "t", "languages": "all"}]}"""
        repository.updateAdModel(JsonCodec.fromJson(update, AdConfigResponse::class.java))
        assertEquals("com.third.app", repository.getAdModel().getFilteredBanners(context).single().bannerId)

        val restored = AdRepository(newCache(), dependency).getAdModel()
        assertEquals(90, restored.getConfig().frequency)
        assertTrue(restored.getBannerFormat().isEnabled())
        assertEquals("com.third.app", restored.getBannerList().single().bannerId)
    }

    /**
     * AppContext is set up with the test context before the model is built and queried.
     */
    @Test
    fun formatsFollowTheSettingsAndOnlyHouseAdsAreAvailable() {
        AppContext.builder().withContext(context)
        val model = AdsSettingsModel(dependency).apply { parseJson(JSONObject(payload)) }

        assertTrue(model.isAdTypeEnabled(AdNetwork.FENLAVO))
        assertTrue(model.isAdTypeEnabled(AdNetwork.ADMOB))
        // YANDEX appears in no queue of the payload, so it is expected to be off.
        assertFalse(model.isAdTypeEnabled(AdNetwork.YANDEX))
        // The interstitial queue lists fenlavo, but that format's prm is disabled, and the test
        // expects fenlavo not to count as queued there.
        assertFalse(model.getInterstitialFormat().isAdTypeQueued(AdNetwork.FENLAVO))
        // The payload has no native section, so that format is expected to be off.
        assertFalse(model.getNativeFormat().isEnabled())

        assertTrue(AdNetwork.FENLAVO.isAvailable())
        // Every network except FENLAVO must offer no banner, interstitial or native format.
        for (network in AdNetwork.values().filter { it != AdNetwork.FENLAVO }) {
            assertFalse(network.name, network.hasBanner() || network.hasInterstitial() || network.hasNative())
        }
    }

    @Test
    fun placementsTurnOffForAnAdFreePurchaseOrAFlaggedDeviceOnceRefreshed() {
        val model = AdsSettingsModel(dependency).apply { parseJson(JSONObject(payload)) }
        val main = model.getBanner("main")!!
        assertTrue(main.isEnabled())

        values.purchased = true
        // The enabled answer cached on the first call outlives the purchase until resetBanners
        // forces it to be worked out again.
        assertTrue(main.isEnabled())
        model.resetBanners()
        assertFalse(main.isEnabled())

        values.purchased = false
        // With the purchase cleared, the device flag alone turns main off once the next reset
        // runs.
        values.flagged = true
        model.resetBanners()
        assertFalse(main.isEnabled())
    }
}
