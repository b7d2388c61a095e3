package app.keys

import app.config.RemoteConfigBase
import app.credentials.AppCredentials

/**
 * The app's session: the remote key settings (stored encrypted with the app's credentials) and the
 * timings that start-up sets. Its keys "1" to "3" name the ad-free and first donation products and
 * the paywall animation.
 */
class AppKeys : RemoteConfigBase() {

    fun getAdFreeSku(): String = settingOne.orEmpty()

    fun getDonateSku(): String = settingTwo.orEmpty()

    fun animationJson(): String? = settingThree?.takeIf { it.isNotEmpty() }

    companion object {
        /**
         * Loads the stored key settings with these credentials.
         */
        @JvmStatic
        fun create(credentials: AppCredentials): AppKeys =
            AppKeys().createWithCampaign(AppKeys::class.java, credentials)
    }
}
