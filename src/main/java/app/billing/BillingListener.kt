package app.billing

/**
 * Hears the store: a refresh ends with onSuccess then onComplete (or onError); a screen's controller
 * reports purchases, errors and messages.
 */
abstract class BillingListener {
    open fun onSuccess(result: SubscriptionPrefs) {}
    open fun onComplete() {}
    open fun onError(e: BillingError) {}
    open fun onRefreshRequested() {}
    open fun onSubscriptionPrefsChanged(prefs: SubscriptionPrefs) {}
    open fun onMessage(message: String) {}
}
