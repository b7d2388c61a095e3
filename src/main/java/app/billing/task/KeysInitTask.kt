package app.billing.task

import app.collections.ParamList
import app.keys.AppKeys
import app.network.AdNetwork
import app.params.NamedParam
import app.settings.SettingsResponse
import app.storage.AppContext
import app.task.AbstractTask

/**
 * Asks the backend for the session's key settings (by the app's key) and stores them in the
 * session; with the backend off the stored ones stay. It is not a background task: it finishes on
 * the starting thread, so billing and the main task start with the keys (the offers' placements
 * are set once per process).
 */
class KeysInitTask(private val keys: AppKeys) : AbstractTask<Unit>() {

    override fun getTag(): String = "keys"

    override fun isBackground(): Boolean = false

    override fun canRun(): Boolean = true

    override fun finishSynchronously() {
        doWork()
        super.finishSynchronously()
    }

    override fun doWork() {
        val credentials = keys.getCredentials() ?: return
        val network = AdNetwork(AppContext.getInstance().context)
        if (!network.isEnabled(false)) return
        val params = ParamList().apply { add(NamedParam(SettingsResponse::class.java, "${credentials.id}.json")) }
        network.request(params).blockingFirst().keys?.let { keys.store(it) }
    }
}
