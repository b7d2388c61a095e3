package app.keys

import app.config.RemoteConfigBase
import app.credentials.AppCredentials
import app.storage.AppContext
import org.json.JSONObject

/**
 * The app's session: the key settings the backend gives for the app's credentials (stored
 * encrypted with them) and the timings that start-up sets. Keys "1", "2", "3" and "5" (with the
 * suffix "6") name the settings to request; "17" and "18" the ad-free and first donation products;
 * "19" the paywall animation.
 */
class AppKeys : RemoteConfigBase() {

    private var credentials: AppCredentials? = null

    fun getAdFreeSku(): String = settingSeventeen.orEmpty()

    fun getDonateSku(): String = settingEighteen.orEmpty()

    fun animationJson(): String? = settingNineteen?.takeIf { it.isNotEmpty() }

    fun getCredentials(): AppCredentials? = credentials

    /**
     * Stores new key settings for these credentials and loads them.
     */
    fun store(json: JSONObject) {
        val creds = credentials ?: return
        AppContext.getInstance().writeEncrypted(
            AppContext.getInstance().getStrategyFactory().create(creds), getStorageKey(), json.toString()
        )
        createWithCampaign(AppKeys::class.java, creds)
    }

    companion object {
        /**
         * Loads the stored key settings with these credentials.
         */
        @JvmStatic
        fun create(credentials: AppCredentials): AppKeys =
            AppKeys().apply { this.credentials = credentials }.createWithCampaign(AppKeys::class.java, credentials)
    }
}
