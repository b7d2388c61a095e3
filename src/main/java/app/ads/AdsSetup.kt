/*
 * Wires the ad, billing and settings services together as lazily built members of one abstract
 * container. context and data must be set, and billing assigned, before any member that reads them
 * is touched. initialize migrates the old encrypted keys and then forces the core members to be
 * built. startBilling runs the billing binder, registers the ad controller and installs the main
 * task.
 */
package app.ads

import android.annotation.SuppressLint
import android.content.Context
import app.adengine.AdsRegistry
import app.base.AppInitializer
import app.billing.PlacementLoader
import app.billing.PurchaseCallbacks
import app.billing.PurchaseController
import app.billing.PurchaseManager
import app.billing.task.MainTask
import app.billing.task.MainTaskController
import app.config.AdConfigSource
import app.config.AppPreferences
import app.config.AppSettings
import app.config.ConfigRepository
import app.billing.BillingRouter
import app.config.ConfigHolder
import app.config.LoggerBase
import app.config.SettingsLoader
import app.crypto.CampaignStrategy
import app.device.DeviceInfo
import app.network.AdNetwork
import app.json.SerializableItem
import app.storage.AppContext
import app.storage.ObjectCache
import app.task.TaskListener
import app.task.TaskManager
import app.ui.ActionCallbacks
import app.ui.AdController
import app.ui.AdManager
import app.ui.ThemeManager
import app.video.VideoCatalog

abstract class AdsSetup {

    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context

    lateinit var data: AppContext

    val taskManager = TaskManager()

    /**
     * Read by getPurchaseManager, getBillingRouter and createAdsGateway; getBillingRouter's cast
     * requires the assigned value to also be a BillingRouter.
     */
    lateinit var billing: Binder<out PlacementLoader>

    val mainTaskController by lazy { MainTaskController(taskManager) }

    val network by lazy { AdNetwork(context) }

    val adManager by lazy { AdManager(context, data.res) }

    val settings by lazy { AppSettings.create() }

    val dataCache by lazy { ObjectCache(data.tinyDB, data.encryption.appAES, data.res) }

    val deviceInfo by lazy { DeviceInfo(context, data.res, dataCache) }

    /**
     * The config source asks billing for its purchase manager, so billing must already be assigned
     * when adStore is first read.
     */
    val adStore by lazy {
        val config = AdConfigSource(data.res, deviceInfo, getPurchaseManager())
        val holder = ConfigHolder(config)
        val dependency = SerializableItem.Builder(holder)
        AdRepository(dataCache, dependency)
    }

    val preferences by lazy { AppPreferences(settings) }

    /**
     * The help videos; the help screen lists them from the video source.
     */
    val videoCatalog by lazy { VideoCatalog() }

    open val eventHub = ActionCallbacks()

    /** Starts loading its data (if necessary) as soon as possible. */
    open fun initialize() {
        checkMigration()
        // Each bare reference forces its lazy initializer in this order. adStore also builds
        // deviceInfo and dataCache if they do not exist yet, and getValues builds settings.
        run {
            network
            mainTaskController
            settings
            dataCache
            deviceInfo
            adStore
            getValues<LoggerBase>()
        }
    }

    open fun startBilling() {
        // The pending callback dismisses through eventHub. The ad controller is registered and the
        // main task set only after execute returns.
        billing.execute(taskManager, createBillingCallback(), object : TaskListener<PurchaseManager> {
            override fun onPending() {
                eventHub.onDismiss()
            }
        })
        AdsRegistry.getInstance().register(context, createAdsEngine())
        mainTaskController.setMainTask(createAdsGateway())
    }

    fun getPurchaseManager(): PurchaseManager =
        billing.purchaseManager()

    /**
     * The default callback is the shared router, the same instance that getRefresher returns and
     * purchaseFactory receives.
     */
    open fun createBillingCallback(): PurchaseController.Callback = router

    /**
     * The store side of billing: router.addListener(...).start(force) refreshes the purchases.
     */
    val router by lazy { PurchaseCallbacks.BillingCallback(context, taskManager) }

    fun getRefresher(): PurchaseCallbacks.BillingCallback = router

    val purchaseFactory by lazy { PurchaseController.Factory(context, router) }

    val configRepository by lazy { ConfigRepository(settings) }

    /**
     * The offers: the binder the app hands in is its billing router.
     */
    fun getBillingRouter(): BillingRouter = billing as BillingRouter

    open fun createSettingsLoader(): SettingsLoader =
        SettingsLoader()

    open fun createAdsEngine(): BaseAdController =
        AdController(network, adManager, getPurchaseManager()) {
            adStore.getAdModel()
        }

    open fun createAdsGateway(): MainTask =
        MainTask(network, settings, dataCache, adStore, billing)

    protected open fun checkMigration() {
        // Migration happens only while the old PrivacySettings key exists, and migrateKey removes
        // that key, so later startups skip the migration.
        if (data.tinyDB.contains("PrivacySettings"))
            migrateKeys(data.encryption.des, data.encryption.appAES)
    }

    protected open fun migrateKeys(des: CampaignStrategy, aes: CampaignStrategy) {
        migrateKey(
            "PrivacySettings", des,
            "cch_tag:NOsV2R554b", aes,
        )
        migrateKey(
            "ARH_KEY", des,
            "cch_tag:NGdicHEHFZ", aes,
        )
        migrateKey(
            "P_KEY", des,
            "cch_tag:JVupm195gH", aes,
        )
        migrateKey(
            "blng_prefs", des,
            "cch_tag:y9wycLU7Sn", aes,
        )
        migrateKey(
            "S_KEY", des,
            "cch_tag:u1HTUa6rBd", aes,
        )
    }

    protected open fun migrateKey(
        oldKey: String,
        oldEncryption: CampaignStrategy,
        newKey: String,
        newEncryption: CampaignStrategy,
    ) {
        // The value is written under the new key and cipher before the old entry is deleted.
        val value = data.readEncrypted(oldEncryption, oldKey)
        data.writeEncrypted(newEncryption, newKey, value)
        data.remove(oldKey)
    }

    open fun <V : LoggerBase> getValues(): V {
        // The logger class comes from the initializer's config. The !! throws if that config is
        // null, and the cast to the caller's V is unchecked.
        return settings.getOrCreateAdapter(AppInitializer.getInstance().config!!.loggerClass) as V
    }

    open val valuesHolder by lazy(LazyThreadSafetyMode.NONE) {
        ThemeManager(data.tinyDB)
    }
}
