package app.promo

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
 * The campaign the app promotes. The app sets it from its settings; once clicked it is not offered
 * again.
 */
class Promotions {
    @Volatile
    private var campaign: Campaign? = null

    fun setCampaign(campaign: Campaign?) {
        this.campaign = campaign
    }

    fun getCampaign(): Campaign? = campaign

    fun isEnabled(): Boolean = campaign?.let { !AppContext.get().tinyDB.getBoolean(key(it), false) } == true

    fun markClicked() {
        campaign?.let { AppContext.get().tinyDB.putBoolean(key(it), true) }
    }

    private fun key(campaign: Campaign) = "promo_clicked:${campaign.url}"
}
