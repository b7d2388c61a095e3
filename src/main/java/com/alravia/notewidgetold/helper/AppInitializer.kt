/*
 * Sets up the app's shared services when the process starts. onCreate passes the application and
 * this object to the kit's initialize, and the overrides supply the config, keys built from the
 * credentials with their timing settings, the core and the purchase offers binder. Once a session
 * exists, onSessionCreated installs, in order, the Rx error sink, the deferred remote sync, the
 * service registry, the reminder engine and the consent sources. The nested tasks and the error
 * sink are private and used only from these callbacks.
 */
package com.alravia.notewidgetold.helper

import android.app.Application
import android.os.StrictMode
import app.ads.AdsSetup
import app.ads.Binder
import app.alarm.AlarmConfig
import app.alarm.AlarmListener
import app.alarm.AlarmLoader
import app.alarm.AlarmNotifier
import app.billing.PlacementLoader
import app.billing.task.KeysInitTask
import app.billing.task.RemoteSyncTask
import app.consent.ConsentHolder
import app.core.AppCore
import app.core.CoreListener
import app.core.OnboardingScreen
import app.core.PurchaseOffers
import app.core.getAppCore
import app.credentials.AppCredentials
import app.keys.AppKeys
import app.base.AppInitializer as CoreKit
import app.registry.ServiceRegistry
import app.rx.RxPlugins
import app.startup.AppStartup
import app.storage.LogCallback
import app.storage.ErrorLogger as LogUtils
import app.task.CoroutineTask
import app.ui.BaseInitProvider
import app.ui.CrashlyticsLogger
import app.ui.PendingAction
import app.widget.theme.ThemeValues
import com.fenlavo.alarm.core.AlarmHelper
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.view.activity.ItemActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import onboarding.ConsentManager
import java.util.concurrent.TimeUnit

class AppInitializer : BaseInitProvider(), CoreKit.InitCallbacks<AppKeys, AppCore> {

    override fun onCreate(): Boolean {
        val application = context as Application
        AppStartup.init(application)
        // An empty builder gives a VM policy with no detections and no penalties, replacing any VM
        // policy set earlier in the process, before the kit is initialized.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // This object is passed as the callbacks, so the overrides below supply what the kit
        // needs.
        CoreKit.getInstance().initialize(application, this)
        return true
    }

    override fun onPairReceived(paidVersionSeen: Int, versionCode: Int) {
    }

    override fun getConfig(): CoreKit.Config {
        return CoreKit.Config.create()
            .setLogLevel(5)
            .setApplicationId("com.alravia.notewidgetold")
            .setAppName(context!!.getString(R.string.app_name))
            .setBuildType("release")
            .setVersionCode(25)
            .setVersionName("1.1.74-25")
            .setDebugging(false)
            .setLoggerOptions("NoteToDo Lite", false, false)
            .setLoggerClass(ThemeValues::class.java)
    }

    override fun createSession(primaryKey: AppCredentials): AppKeys {
        val keys = AppKeys.create(primaryKey)
        // Worked values: session timeout 60,000 ms, cache 21,600,000 ms, refresh 172,800,000 ms,
        // pause 86,400,000 ms and resume 43,200,000 ms. The chain's own result is discarded and
        // keys itself is returned.
        keys.setSessionTimeoutMs(TimeUnit.MINUTES.toMillis(1))
            .setCacheTimeMs(TimeUnit.HOURS.toMillis(6)).setRefreshMs(TimeUnit.DAYS.toMillis(2))
            .setPauseMs(TimeUnit.DAYS.toMillis(1)).setResumeMs(TimeUnit.HOURS.toMillis(12)).setEnabled(true)
        return keys
    }

    override fun createCore(key: AppKeys): AppCore {
        // Key setup is started before the core is made.
        KeysInitTask(key).execute()
        return AppCore()
    }

    override fun onSessionCreated(keys: AppKeys) {
        // The error sink goes in first, so it is already in place while the later steps run.
        initRxErrorHandler()
        // Only queues the remote sync when LogUtils' logger is a CrashlyticsLogger; otherwise this
        // step does nothing.
        runDeferredStartup()
        initAppServices()
        initAlarmSdk()
        // The intro that the launcher and the privacy policy screen show.
        ConsentManager.install(OnboardingScreen())
        // The paywall's policy links: the settings' privacy policy and terms, read when shown.
        ConsentHolder.instance.setSource {
            val settings = getAppCore().settings
            ConsentHolder.Policies(settings.privacyPolicy, settings.tos)
        }
    }

    /**
     * The purchase offers binder is built from the same session keys.
     */
    override fun createLifecycle(keys: AppKeys): Binder<out PlacementLoader> =
        PurchaseOffers(keys)

    /**
     * Configures the AlarmHelper singleton; alarms open ItemActivity, and SDK notifications are
     * turned off.
     */
    private class AlarmSdkSetupTask : CoroutineTask<Unit>() {
        // Runs the same configure that initAlarmSdk calls directly.
        override suspend fun doInBackground() = configure()

        fun configure() {
            AlarmHelper.getInstance()
                .setContext(CoreKit.getInstance().getAppContext())
                .setNotifierClass(AlarmNotifier::class.java)
                .setLoaderClass(AlarmLoader::class.java)
                .setActivityClass(ItemActivity::class.java)
                .setDebug(false)
                .setShowNotification(false)
                .setConfig(AlarmConfig())
                .setListener(AlarmListener())
        }
    }

    /**
     * Held as the Crashlytics logger's pending action. When run, it clears itself from the logger,
     * takes the stored data, crypto key, values and ad store from the core, and starts a remote
     * sync that reports through the same logger.
     */
    private class DeferredStartupTask(callback: LogCallback) : PendingAction() {
        private val logger: LogCallback = callback

        override fun run() {
            (logger as CrashlyticsLogger).setPendingAction(null)
            // The core's type comes from the declared AdsSetup type of ads.
            val ads: AdsSetup = CoreKit.getCore()
            val tinyDb = ads.data.tinyDB
            val zipSdkAes = ads.data.getCrypto().getZipSdkAes()
            val values = ads.getValues<app.config.LoggerBase>()
            val adStore = ads.adStore
            RemoteSyncTask(tinyDb, zipSdkAes, values, adStore, logger).execute()
        }
    }

    /**
     * Rx error handler that hands each throwable to the storage error logger and does nothing
     * else.
     */
    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            logError(e)
        }

        private fun logError(e: Throwable) {
            LogUtils.log(e)
        }
    }

    companion object {}

    private fun runDeferredStartup() {
        val callback = LogUtils.getLogger()
        if (callback != null && callback is CrashlyticsLogger) {
            // The action is queued before attaching, so it is already held when the attach step
            // happens.
            callback.setPendingAction(DeferredStartupTask(callback))
            // Attaching is one of the two steps the deferred work waits for; consent is the other.
            callback.attachCrashlytics(FirebaseCrashlytics.getInstance())
        }
    }

    private fun initAppServices() {
        val registry = ServiceRegistry
        // The data source and listener are set before attach, which takes the application context.
        registry.setSource(getAppCore().data)
        registry.setListener(CoreListener())
        registry.attach(CoreKit.getInstance().getAppContext())
    }

    private fun initRxErrorHandler() {
        RxPlugins.setErrorHandler(ErrorLogger)
    }

    /**
     * Runs on the starting thread, so a receiver or service of a fresh process finds the reminder
     * engine set up.
     */
    private fun initAlarmSdk() {
        AlarmSdkSetupTask().configure()
    }
}
