/*
 * Keeps the app's record of store product details and purchases in step with Play Billing through
 * one BillingClient. A Refresh task run on the TaskManager connects if needed. It then queries
 * details for the SKUs that SubscriptionManager lists, followed by the owned purchases, and writes
 * both into SubscriptionManager. After each refresh, and after each purchase update, the bound
 * Binder reloads. Each Binder load in turn asks for a non-forced refresh, and that refresh runs
 * only until one has succeeded. Listeners added with addListener hear how the next refresh ends
 * and are then dropped.
 */
package app.billing

import android.content.Context
import app.ads.Binder
import app.model.Purchase
import app.model.SkuDetailsUnit
import app.task.CoroutineTask
import app.task.TaskListener
import app.task.TaskManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.suspendCoroutine
import com.android.billingclient.api.Purchase as StorePurchase

/**
 * Holds no state of its own; it only scopes BillingCallback.
 */
object PurchaseCallbacks {

    /**
     * The app's side of the store. Its own client keeps SubscriptionManager in step with the
     * store's product details and purchases, on [tasks]; the bound binder reloads after each change.
     * It is what the core exposes as router (addListener(...).start(force)) and refresher (refresh()).
     */
    class BillingCallback(context: Context, private val tasks: TaskManager) : PurchaseController.Callback {

        /**
         * Updates that arrive with any code but OK are ignored here; a null list counts as empty.
         */
        private val client = BillingClient.newBuilder(context)
            .setListener { result, purchases ->
                if (result.responseCode == BillingResponseCode.OK) onPurchasesUpdated(purchases.orEmpty())
            }
            .enablePendingPurchases()
            .build()

        /**
         * A copy-on-write set lets finish remove entries while it iterates; a listener added twice
         * is held once.
         */
        private val waiting = CopyOnWriteArraySet<BillingListener>()

        @Volatile
        private var binder: Binder<*>? = null

        @Volatile
        private var refreshed = false

        override fun isBillingAvailable() = client.isReady

        /** Each load of the binder's placements refreshes the store once, after the first load. */
        override fun bind(binder: Binder<*>) {
            this.binder = binder
            // This listener is never unregistered. On every load result it asks for a non-forced
            // refresh, which does nothing once a refresh has completed, so the reload that refresh
            // causes does not loop.
            binder.register(object : TaskListener<PurchaseManager> {
                override fun onResult(data: PurchaseManager) {
                    start(false)
                }
            })
        }

        /**
         * Only completed purchases are recorded. The binder then reloads so the purchase manager
         * sees them; if no binder has been bound yet, only SubscriptionManager changes.
         */
        override fun onPurchasesUpdated(purchases: List<StorePurchase>) {
            purchases.flatMap(::toBuilders).forEach(SubscriptionManager::addBuilder)
            binder?.connect()
        }

        /** [listener] hears how the next refresh ends: onSuccess then onComplete, or onError. */
        fun addListener(listener: BillingListener): BillingCallback = apply { waiting += listener }

        /**
         * Refreshes the store's product details and purchases; without [force] only the first time.
         * False when it does not run.
         */
        fun start(force: Boolean): Boolean = tasks.startWithListener(Refresh(force), relay)

        fun refresh() {
            start(true)
        }

        /**
         * On success the binder reloads before the listeners hear onSuccess. Completion or failure
         * then clears the set, so each listener hears one outcome.
         */
        private val relay = object : TaskListener<SubscriptionPrefs> {
            override fun onResult(data: SubscriptionPrefs) {
                binder?.connect()
                waiting.forEach { it.onSuccess(data) }
            }

            override fun onCancel() = finish { it.onComplete() }

            override fun onError(e: Throwable) = finish { it.onError(e as? BillingError ?: BillingError(e.message)) }

            private fun finish(action: (BillingListener) -> Unit) {
                // Each listener is removed before it is called, so one that adds itself back from
                // its callback waits for the following refresh.
                waiting.forEach { waiting.remove(it); action(it) }
            }
        }

        private inner class Refresh(private val force: Boolean) : CoroutineTask<SubscriptionPrefs>() {
            override fun getTag() = "blng_rfr"

            /**
             * Without force, a refresh is skipped once one has completed. A failed refresh leaves
             * refreshed false, so the next load tries again.
             */
            override fun canRun() = force || !refreshed

            /** Details first: a purchase takes its subscription period from them. */
            override suspend fun doInBackground(): SubscriptionPrefs {
                // A failed connection throws its BillingError here, and the refresh ends in
                // onError before any query is made.
                if (!client.isReady) connect()
                val details = details(SkuType.INAPP, SubscriptionManager.limitedSkus.toList()) +
                        details(SkuType.SUBS, SubscriptionManager.unlimitedSkus.toList())
                SubscriptionManager.updateSkuDetails(details.map {
                    SkuDetailsUnit(it.sku, it.price, it.priceAmountMicros.toDouble(), it.subscriptionPeriod, it.priceCurrencyCode)
                })
                val purchases = purchases(SkuType.INAPP) + purchases(SkuType.SUBS)
                SubscriptionManager.addBuilders(purchases.flatMap(::toBuilders))
                refreshed = true
                // The count is of store purchases including pending ones, not of the builders
                // added; one purchase holding two SKUs counts once.
                return SubscriptionPrefs(purchases.size)
            }
        }

        /**
         * Disconnects are ignored, so a lost connection is noticed only by the isReady check of a
         * later refresh.
         */
        private suspend fun connect() = suspendCoroutine { c ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) = c.resumeWith(result.check(Unit))
                override fun onBillingServiceDisconnected() {}
            })
        }

        private suspend fun details(type: String, skus: List<String>): List<SkuDetails> =
            if (skus.isEmpty()) emptyList() else suspendCoroutine { c ->
                val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
                client.querySkuDetailsAsync(params) { result, list -> c.resumeWith(result.check(list.orEmpty())) }
            }

        private suspend fun purchases(type: String): List<StorePurchase> = suspendCoroutine { c ->
            client.queryPurchasesAsync(type) { result, list -> c.resumeWith(result.check(list)) }
        }

        /**
         * Turns each store answer into a Result, so a suspended caller either resumes with the
         * value or throws a BillingError that carries the debug message and the response code.
         */
        private fun <T> BillingResult.check(value: T): Result<T> =
            if (responseCode == BillingResponseCode.OK) Result.success(value)
            else Result.failure(BillingError(debugMessage, responseCode))

        /** Only completed purchases are owned; a pending one is not yet. */
        private fun toBuilders(purchase: StorePurchase): List<Purchase.Builder> =
            if (purchase.purchaseState != StorePurchase.PurchaseState.PURCHASED) emptyList()
            else purchase.skus.map { Purchase.Builder(it, purchase.purchaseToken) }
    }
}
