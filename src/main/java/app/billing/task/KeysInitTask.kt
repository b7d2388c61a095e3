package app.billing.task

import app.collections.ParamList
import app.keys.AppKeys
import app.network.AdNetwork
import app.params.NamedParam
import app.settings.SettingsResponse
import app.storage.AppContext
import app.task.AsyncTask

/**
 * Asks the backend for the session's key settings (by the app's key) and stores them in the
 * session; with the backend off the stored ones stay.
 */
class KeysInitTask(private val keys: AppKeys) : AsyncTask<Unit>() {

    override fun doInBackground() {
        val credentials = keys.getCredentials() ?: return
        val network = AdNetwork(AppContext.getInstance().context)
        if (!network.isEnabled(false)) return
        val params = ParamList().apply { add(NamedParam(SettingsResponse::class.java, "${credentials.id}.json")) }
        network.request(params).blockingFirst().keys?.let { keys.store(it) }
    }
}
