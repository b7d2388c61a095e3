/*
 * Runs a refresh cycle: it may fetch remote settings and apply them to settings, cache and ad
 * model, then start the billing router and pair each router result with a loaded PurchaseManager
 * in a TaskResponse. canRun picks requestType from the staleness flags. onPending fills in the
 * setting keys and logger class, and doWork builds the Rx chain that subscribeObservable runs on
 * an IO thread and delivers on the Android main thread. requestType is shared state that onError,
 * onCancel and onComplete each reset to FORCE_SETTINGS. notifyPurchasesUpdated uses the same
 * delivery path for a purchase-only NOTIFICATION response.
 */
package app.billing.task

import app.ads.AdRepository
import app.ads.Binder
import app.base.AppInitializer
import app.billing.BillingError
import app.billing.BillingListener
import app.billing.PurchaseManager
import app.billing.SubscriptionManager
import app.billing.SubscriptionPrefs
import app.collections.ParamList
import app.config.AppSettings
import app.config.ConfigSnapshot
import app.config.LoggerBase
import app.network.AdNetwork
import app.params.KeyParam
import app.params.NamedParam
import app.remote.SettingsPayload
import app.settings.SettingsResponse
import app.storage.CacheStore
import app.task.AbstractTask
import app.task.TaskListenerAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.observers.ResourceObserver
import io.reactivex.rxjava3.schedulers.Schedulers

open class MainTask(
    private val network: AdNetwork,
    protected val settings: AppSettings,
    private val cache: CacheStore,
    private val model: AdRepository,
    private val billing: Binder<*>,
) : AbstractTask<MainTask.TaskResponse>() {


    enum class RequestType {
        FORCE_SETTINGS,
        OPTIONAL_SETTINGS,
        OPTIONAL_BILLING,
        NOTIFICATION,
    }

    /**
     * Carries the requestType that was current when the response was built, so listeners can tell
     * settings, billing-only and NOTIFICATION runs apart.
     */
    class TaskResponse(val request: RequestType, private val purchaseProvider: PurchaseManager)

    /**
     * Subclasses can read it, but only this class writes it: canRun sets it from staleness and
     * resetRequestType puts it back to FORCE_SETTINGS.
     */
    protected var requestType = RequestType.FORCE_SETTINGS
        private set
    /**
     * Filled in by onPending. A null key is left out of the request, and isBackground treats an
     * empty key as absent.
     */
    private var firstSettingKey: String? = null
    private var secondSettingKey: String? = null
    private var thirdSettingKey: String? = null
    private var fourthSettingKey: String? = null
    private val tag: String = "MainTask"
    /**
     * Set from config in onPending; while it is null, isBackground reports false.
     */
    private var loggerClass: Class<out LoggerBase>? = null

    /**
     * Turns the callback-based billing router into an Observable. Each SubscriptionPrefs becomes
     * onNext, and both a false return from start(true) and any thrown exception become onError.
     */
    private fun startTask(emitter: ObservableEmitter<SubscriptionPrefs>) {
        try {
            // A disposed emitter means nobody is listening, so no listener is added and the router
            // is not started.
            if (!emitter.isDisposed) {
                val listener = object : BillingListener() {
                    override fun onSuccess(result: SubscriptionPrefs) = emitter.onNext(result)
                    override fun onComplete() = emitter.onComplete()
                    override fun onError(e: BillingError) = emitter.onError(e)
                }
                val taskStarted = AppInitializer
                    .getCore<app.ads.AdsSetup>()
                    .router
                    .addListener(listener)
                    .start(true)
                if (!taskStarted) emitter.onError(RuntimeException("Task not started"))
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    /**
     * Registers a listener on the billing binder and then connects. Results are forwarded as they
     * arrive. Each terminal callback unregisters the listener before it ends the stream.
     */
    private fun loadPurchases(emitter: ObservableEmitter<PurchaseManager>) {
        try {
            if (!emitter.isDisposed) {
                val manager = billing
                manager.register(object : TaskListenerAdapter<PurchaseManager>() {
                    override fun onError(e: Throwable) {
                        manager.unregister(this)
                        emitter.onError(e)
                    }

                    // Does not unregister, so several results can be emitted before a terminal
                    // callback arrives.
                    override fun onResult(provider: PurchaseManager) = emitter.onNext(provider)

                    override fun onCancel() {
                        manager.unregister(this)
                        emitter.onComplete()
                    }

                    override fun onComplete() {
                        manager.unregister(this)
                        emitter.onError(RuntimeException("Update the PurPro was canceled"))
                    }
                })
                // Registration comes first, so a callback raised while connecting already reaches
                // the listener.
                manager.connect()
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    /**
     * Used as a map step. It stores the payload as a side effect and passes on the same settings
     * instance, updated in place.
     */
    private fun applySettings(settingsResponse: SettingsResponse): AppSettings {
        saveSettings(settingsResponse.payload)
        return settings
    }

    /**
     * Supplies the current settings without a network call for the OPTIONAL_BILLING path.
     */
    private fun cancelTaskObservable(): Observable<AppSettings> = Observable.just(settings)

    /**
     * A null payload changes nothing, not even the cache entries. Otherwise it updates
     * subscriptions, settings, preferences, cached parameters and the ad model, in that order.
     */
    private fun saveSettings(payload: SettingsPayload?) {
        if (payload == null) return
        SubscriptionManager.updateFrom(payload.subscriptions)
        settings.merge(payload)
        val snapshot = ConfigSnapshot()
        snapshot.load(payload.prefs)
        snapshot.commit()
        val params = payload.cacheParams
        // The six cache keys always change together. A payload without cacheParams clears all six,
        // so values from an earlier payload cannot linger, and a payload with cacheParams
        // overwrites all six.
        when {
            params == null -> {
                cache.remove("mds")
                cache.remove("mnPrm")
                cache.remove("infPrm")
                cache.remove("jkPrm")
                cache.remove("lgPrm")
                cache.remove("blnPrm")
            }

            else -> {
                cache.put("mds", params.mdsValue, false)
                cache.put("mnPrm", params.mnPrmValue, false)
                cache.put("infPrm", params.infPrmValue, false)
                cache.put("jkPrm", params.jkPrmValue, false)
                cache.put("lgPrm", params.lgPrmValue, false)
                cache.put("blnPrm", params.blnPrmValue, false)
            }
        }
        // Runs after the cache is written, whichever branch was taken.
        model.updateAdModel(payload.configValues)
    }

    private fun resetRequestType() {
        requestType = RequestType.FORCE_SETTINGS
    }

    /**
     * Called when any chain built by subscribeObservable is subscribed, including notification
     * chains.
     */
    private fun onSubscribeSettings() {
        settings.resetBannerTimer()
    }

    private fun onDisposeSettings() {
        settings.notifyAdapterReset()
    }

    /**
     * Cold, so the router is started anew for each subscriber.
     */
    protected fun startTaskObservable(): Observable<SubscriptionPrefs> = Observable.create(::startTask)

    /**
     * Both the connection and the listener callbacks run on the IO scheduler.
     */
    protected fun providerObservable(): Observable<PurchaseManager> = Observable
        .create(::loadPurchases)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())

    /**
     * Keys are added in a fixed order: the first two as KeyParam and the last two as NamedParam.
     * For example, with only the second and fourth keys set, the list holds one KeyParam and one
     * NamedParam.
     */
    protected open fun buildRequestParams(): Observable<SettingsResponse> {
        val params = ParamList()
        firstSettingKey?.let { params.add(KeyParam(SettingsResponse::class.java, it)) }
        secondSettingKey?.let { params.add(KeyParam(SettingsResponse::class.java, it)) }
        thirdSettingKey?.let { params.add(NamedParam(SettingsResponse::class.java, it)) }
        fourthSettingKey?.let { params.add(NamedParam(SettingsResponse::class.java, it)) }
        return network.request(params)
    }

    override fun getTag(): String = tag

    /**
     * Needs the network enabled and a logger class first. After that, any one non-empty setting
     * key is enough; for example, only fourthSettingKey set gives true.
     */
    override fun isBackground(): Boolean {
        return when {
            !network.isEnabled(fallback = false) -> false
            loggerClass == null -> false
            !firstSettingKey.isNullOrEmpty() -> true
            !secondSettingKey.isNullOrEmpty() -> true
            !thirdSettingKey.isNullOrEmpty() -> true
            !fourthSettingKey.isNullOrEmpty() -> true
            else -> false
        }
    }

    override fun onResult(response: TaskResponse) {
        super.onResult(response)
    }

    /**
     * Also reached from onErrorReturn in doWork, so a failed settings fetch resets requestType
     * while the chain goes on with the unchanged settings. For example, a failed OPTIONAL_SETTINGS
     * fetch yields a TaskResponse tagged FORCE_SETTINGS.
     */
    override fun onError(error: Throwable) {
        resetRequestType()
        super.onError(error)
    }

    /**
     * Work runs on the IO scheduler and callbacks arrive on the Android main thread. Disposing the
     * returned observer stops the chain and triggers the adapter reset.
     */
    protected fun subscribeObservable(observable: Observable<TaskResponse>): ResourceObserver<TaskResponse> =
        observable
            .doOnSubscribe { onSubscribeSettings() }
            .doOnDispose { onDisposeSettings() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ResourceObserver<TaskResponse>() {
                override fun onNext(response: TaskResponse) = onResult(response)
                // Normal completion of the stream is reported as onCancel, which resets
                // requestType and the banner timer.
                override fun onComplete() = onCancel()
                override fun onError(e: Throwable) = this@MainTask.onError(e)
            })

    override fun onStart() {
        super.onStart()
        settings.resetSettingsTimer()
    }

    override fun onCancel() {
        resetRequestType()
        settings.resetBannerTimer()
        super.onCancel()
    }

    override fun onComplete() {
        resetRequestType()
        super.onComplete()
    }

    /**
     * Both lookups use !!, so a missing config or session throws here. The third key comes from
     * settingFive and the fourth from settingThree.
     */
    override fun onPending() {
        super.onPending()
        val config = AppInitializer.getInstance().config!!
        loggerClass = config.loggerClass
        val session = AppInitializer.getInstance().session!!
        firstSettingKey = session.appendSuffix(session.settingOne)
        secondSettingKey = session.appendSuffix(session.settingTwo)
        thirdSettingKey = session.appendSuffix(session.settingFive)
        fourthSettingKey = session.appendSuffix(session.settingThree)
    }

    override fun canRun(): Boolean {
        // Stale settings take precedence over stale billing data
        val settingsExpired = settings.isSettingsStale
        val bannerExpired = settings.isBannerStale
        when {
            settingsExpired -> requestType = RequestType.OPTIONAL_SETTINGS
            bannerExpired -> requestType = RequestType.OPTIONAL_BILLING
            else -> Unit
        }
        // When neither flag is set, requestType keeps its previous value. The default
        // FORCE_SETTINGS makes this false, while an OPTIONAL_ value not yet reset by onError,
        // onCancel or onComplete still makes it true.
        return requestType == RequestType.OPTIONAL_SETTINGS || requestType == RequestType.OPTIONAL_BILLING
    }

    /**
     * onCancel runs first, then onComplete resets requestType.
     */
    override fun finishSynchronously() {
        onCancel()
        onComplete()
    }

    override fun doWork() {
        // FORCE_SETTINGS and OPTIONAL_SETTINGS fetch settings, and OPTIONAL_BILLING reuses the
        // current ones. NOTIFICATION ends at once through finishSynchronously, without building a
        // chain.
        val settingsObservable = when (requestType) {

            RequestType.OPTIONAL_BILLING -> {
                Observable.defer(::cancelTaskObservable)
            }

            RequestType.FORCE_SETTINGS,
            RequestType.OPTIONAL_SETTINGS -> {
                buildRequestParams()
                    .map(::applySettings)
                    .onErrorReturn { error -> onError(error).let { settings } }
            }

            else -> return finishSynchronously()
        }
        // Each settings value starts the billing router. If that fails, purchases are loaded and
        // the original error is raised when the first provider arrives. Each router result is then
        // paired with a fresh provider load, so two SubscriptionPrefs give two TaskResponses, each
        // tagged with requestType as read at that moment.
        val task = settingsObservable
            .flatMap { startTaskObservable() }
            .onErrorResumeNext { error ->
                providerObservable().flatMap { provider ->
                    Observable.error(error)
                }
            }
            .flatMap(
                { providerObservable() },
                { status, provider ->
                    TaskResponse(
                        request = requestType,
                        purchaseProvider = provider,
                    )
                },)
        subscribeObservable(task)
    }

    /**
     * Loads the purchase manager without touching settings or the router. It delivers one
     * NOTIFICATION response per provider through the same main-thread observer, resetting the
     * adapter for each one.
     */
    fun notifyPurchasesUpdated() {
        subscribeObservable(
            providerObservable()
                .map { provider ->
                    settings.notifyAdapterReset()
                    TaskResponse(RequestType.NOTIFICATION, provider)
                },
        )
    }
}
