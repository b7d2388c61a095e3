package app.ads

import app.billing.PlacementLoader
import app.billing.PurchaseController
import app.billing.PurchaseManager
import app.promo.Promotions
import app.task.TaskListener
import app.task.TaskManager

/**
 * Runs the app's placement loader [T], which is the purchase manager the app asks, and loads it
 * again whenever the store's purchases change.
 */
abstract class Binder<T : PlacementLoader> {

    @Volatile
    private var taskManager = TaskManager()

    @Volatile
    private var callback: PurchaseController.Callback? = null

    private var loader: T? = null

    private val promotions = Promotions()

    abstract fun createLoader(): T

    /** The one loader: created on first use, before or after execute. */
    @Synchronized
    private fun loader(): T = loader ?: createLoader().also { loader = it }

    fun purchaseManager(): PurchaseManager = loader()

    /**
     * Starts the first load on [taskManager]. [callback] is the store connection: it refreshes the
     * store after the load and has the binder reload after purchases change.
     */
    fun execute(
        taskManager: TaskManager,
        callback: PurchaseController.Callback,
        listener: TaskListener<PurchaseManager>,
    ) {
        this.taskManager = taskManager
        this.callback = callback
        callback.bind(this)
        taskManager.startWithListener(loader(), listener)
    }

    /** [listener] hears every load. */
    fun register(listener: TaskListener<PurchaseManager>) = loader().addListener(listener)

    fun unregister(listener: TaskListener<PurchaseManager>) = loader().removeListener(listener)

    /**
     * Loads again (or joins a running load): listeners hear onResult with the purchase manager,
     * then onCancel.
     */
    fun connect() {
        taskManager.executeUnique(loader(), null)
    }

    fun isBillingAvailable(): Boolean = callback?.isBillingAvailable() == true

    fun getPromotions(): Promotions = promotions
}
