/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, which Maven Central does not
 * serve): the part of its API the app calls. No store is reached. It answers unpaid: nothing is owned
 * and a purchase flow ends in SERVICE_UNAVAILABLE. Product details come only from its own catalogue and
 * purchases only from a test's own call, both through [StandInStore].
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: BillingResult, details: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

class Purchase(val skus: List<String>, val purchaseToken: String, val purchaseState: Int) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}

class SkuDetails(
    val sku: String,
    val type: String,
    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val subscriptionPeriod: String = "",
)

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus = emptyList<String>()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?, val oldSku: String?) {
    class Builder internal constructor() {
        private var details: SkuDetails? = null
        private var oldSku: String? = null
        fun setSkuDetails(details: SkuDetails) = apply { this.details = details }
        fun setOldSku(oldSku: String, purchaseToken: String) = apply { this.oldSku = oldSku }
        fun build() = BillingFlowParams(details, oldSku)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    @Volatile
    var isReady = false
        private set

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val ITEM_UNAVAILABLE = 4
    }

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        StandInStore.clients += this
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
        StandInStore.clients -= this
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.mapNotNull { StandInStore.catalogue[it] }.filter { it.type == params.skuType }
        listener.onSkuDetailsResponse(answer(), details.takeIf { isReady })
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val owned = StandInStore.owned.filter { p -> p.skus.any { StandInStore.catalogue[it]?.type == skuType } }
        listener.onQueryPurchasesResponse(answer(), if (isReady) owned else emptyList())
    }

    /** There is no store to show a purchase flow: the answer is SERVICE_UNAVAILABLE. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
        if (isReady) BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Billing service unavailable on device.")
        else answer()

    private fun answer() =
        if (isReady) BillingResult(BillingResponseCode.OK)
        else BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.")

    internal fun deliver(purchases: List<Purchase>) =
        listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), purchases)

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(checkNotNull(listener) { "Please provide a valid listener for purchases updates." })
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

/**
 * The stand-in's store, set by tests: the catalogue it answers product details from and the
 * purchases it holds.
 */
object StandInStore {
    internal val catalogue = ConcurrentHashMap<String, SkuDetails>()
    internal val owned = CopyOnWriteArrayList<Purchase>()
    internal val clients = CopyOnWriteArraySet<BillingClient>()

    fun addProducts(vararg details: SkuDetails) = details.forEach { catalogue[it.sku] = it }

    /**
     * Records that the user bought [sku], a catalogue product. Every connected client hears of it,
     * as Play tells an app of a purchase, and later purchase queries answer it.
     */
    fun recordPurchase(sku: String) {
        checkNotNull(catalogue[sku]) { "$sku is not in the catalogue" }
        val purchase = Purchase(listOf(sku), "token:$sku:${owned.size}", Purchase.PurchaseState.PURCHASED)
        owned += purchase
        clients.forEach { it.deliver(listOf(purchase)) }
    }

    /** Empties the catalogue and the purchases and forgets the connected clients. */
    fun reset() {
        catalogue.clear()
        owned.clear()
        clients.clear()
    }
}
