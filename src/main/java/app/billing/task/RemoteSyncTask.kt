package app.billing.task

import app.ads.AdRepository
import app.base.AppInitializer
import app.collections.ParamList
import app.config.LoggerBase
import app.crypto.CampaignStrategy
import app.network.AdNetwork
import app.params.KeyParam
import app.settings.SettingsResponse
import app.storage.AppContext
import app.storage.LogCallback
import app.storage.TinyDB
import app.task.AsyncTask

/**
 * The deferred sync once crash reporting is set up: the ad settings and the values of the remote
 * settings are taken in, the time of the sync is stored (encrypted) and unsent reports are sent.
 */
class RemoteSyncTask(
    private val tinyDb: TinyDB,
    private val crypto: CampaignStrategy,
    private val values: LoggerBase,
    private val adStore: AdRepository,
    private val logger: LogCallback,
) : AsyncTask<Unit>() {

    override fun doInBackground() {
        val network = AdNetwork(AppContext.getInstance().context)
        if (network.isEnabled(false)) {
            val session = AppInitializer.getInstance().session!!
            val key = session.appendSuffix(session.settingOne)
            if (key != null) {
                val payload = network.request(ParamList().apply { add(KeyParam(SettingsResponse::class.java, key)) })
                    .blockingFirst().payload
                if (payload != null) {
                    adStore.updateAdModel(payload.configValues)
                    values.onUpdate(payload.getValues())
                    tinyDb.putString(SYNC_KEY, crypto.encrypt(System.currentTimeMillis().toString()))
                }
            }
        }
        logger.sendUnsentReports()
    }

    companion object {
        const val SYNC_KEY = "cch_tag:sync"
    }
}
