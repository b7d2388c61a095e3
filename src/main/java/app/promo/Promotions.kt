package app.promo

import app.ads.AdsSetup
import app.base.AppInitializer
import app.storage.AppContext

/** A cross-promotion: another app the campaign card offers. */
class Campaign(
    @JvmField val title: String?,
    @JvmField val subtitle: String?,
    @JvmField val imageUrl: String?,
    @JvmField val url: String?,
    @JvmField val analyticsId: String?,
)

/**
 * The campaign the app promotes: the one its stored remote settings name; once clicked it is not
 * offered again.
 */
class Promotions {

    fun getCampaign(): Campaign? = AppInitializer.getCore<AdsSetup>().settings.getCampaign().toCampaign()

    fun isEnabled(): Boolean = getCampaign()?.let { !AppContext.get().tinyDB.getBoolean(key(it), false) } == true

    fun markClicked() {
        getCampaign()?.let { AppContext.get().tinyDB.putBoolean(key(it), true) }
    }

    private fun key(campaign: Campaign) = "promo_clicked:${campaign.url}"
}
