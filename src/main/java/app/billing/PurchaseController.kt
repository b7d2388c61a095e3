package app.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.ads.Binder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.Purchase as StorePurchase

/**
 * A screen's way to the store, with its own store client: it buys products and reports to its
 * [listener]. The purchases the store reports go first to the app's [callback], which records them.
 */
class PurchaseController(
    context: Context,
    private val callback: Callback,
    private val listener: BillingListener,
) {

    /** The app's side of the store, shared by every controller (PurchaseCallbacks.BillingCallback). */
    interface Callback {
        /** Whether the app's store connection is set up. */
        fun isBillingAvailable(): Boolean

        /** Binder.execute hands itself over: it is reloaded whenever the purchases change. */
        fun bind(binder: Binder<*>)

        /** Records the purchases the store reported. */
        fun onPurchasesUpdated(purchases: List<StorePurchase>)
    }

    /** Makes the controllers the core hands out as purchaseFactory.create(listener). */
    class Factory(private val context: Context, private val callback: Callback) {
        fun create(listener: BillingListener) = PurchaseController(context, callback, listener)
    }

    private val client = BillingClient.newBuilder(context)
        .setListener(::onPurchasesUpdated)
        .enablePendingPurchases()
        .build()

    /**
     * Marked not connected (as each start of the screen does), the controller connects anew; once
     * the store is set up the listener hears onSubscriptionPrefsChanged and loads the offers.
     */
    fun setConnected(connected: Boolean) {
        if (connected) return
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) {
                    listener.onSubscriptionPrefsChanged(SubscriptionPrefs(0))
                } else report(result)
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun dispose() = client.endConnection()

    /** Play Billing reports purchases to the client's listener, not through activity results. */
    @Suppress("UNUSED_PARAMETER")
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun buyProduct(sku: String, activity: Activity) = launch(activity, sku, SkuType.SUBS, null)

    /** Replaces the subscription [oldSku] when it is owned and is not [sku]. */
    fun buyProductWithOldSku(sku: String, oldSku: String, activity: Activity) =
        launch(activity, sku, SkuType.SUBS, oldSku)

    fun buyInApp(sku: String, activity: Activity) = launch(activity, sku, SkuType.INAPP, null)

    /**
     * The purchase flow needs the product's details. Any answer but OK reaches the listener as a
     * BillingError with the store's code.
     */
    private fun launch(activity: Activity, sku: String, type: String, oldSku: String?) {
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(type).build()
        client.querySkuDetailsAsync(params) { result, list ->
            val details = list?.firstOrNull { it.sku == sku }
            val answer = when {
                result.responseCode != BillingResponseCode.OK -> result
                details == null -> BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "$sku is not sold")
                else -> client.launchBillingFlow(activity, flowParams(details, oldSku))
            }
            if (answer.responseCode != BillingResponseCode.OK) report(answer)
        }
    }

    private fun flowParams(details: SkuDetails, oldSku: String?): BillingFlowParams {
        val builder = BillingFlowParams.newBuilder().setSkuDetails(details)
        val old = oldSku?.takeIf { it != details.sku }?.let(SubscriptionManager::findPurchase)
        if (old != null) builder.setOldSku(old.sku, old.token)
        return builder.build()
    }

    /** A cancelled purchase is no error. */
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<StorePurchase>?) {
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                callback.onPurchasesUpdated(purchases.orEmpty())
                listener.onSubscriptionPrefsChanged(SubscriptionPrefs(purchases.orEmpty().size))
            }
            BillingResponseCode.USER_CANCELED -> Unit
            else -> report(result)
        }
    }

    private fun report(result: BillingResult) =
        listener.onError(BillingError(result.debugMessage, result.responseCode))
}
