/*
 * Drives a billing screen through LiveData: refreshBilling reads whether billing is available and,
 * if so, starts three independent background loads. They fetch the purchase-readiness flag, the
 * subscription status label and the in-app and subscription product lists, and each result is
 * delivered on the main thread. The PurchaseController built in the constructor reports back
 * through a listener that posts messages and errors, and that re-runs refreshBilling when
 * subscription prefs change. purchase routes a product to one of three controller calls, gated by
 * the readiness flag. The lifecycle hooks mark the controller not connected on create, clear
 * one-shot values on stop and dispose the controller on destroy.
 */
package com.fenlavo.common.view.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.AppInitializer;
import app.base.Strings;
import app.billing.BillingError;
import app.billing.BillingListener;
import app.billing.BillingRouter;
import app.billing.BillingStrings;
import app.billing.PurchaseController;
import app.billing.SubscriptionPrefs;
import app.core.R;
import app.billing.model.Product;
import app.billing.model.ProductItem;
import app.storage.AppContext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class BillingViewModel extends LifecycleViewModel {

    /**
     * Both product lists are posted together from one Pair, so after a successful load they come
     * from the same pair of router reads.
     */
    private final MutableLiveData<SparseArray<Product>> inAppProducts = new MutableLiveData<>();
    private final MutableLiveData<SparseArray<Product>> subsProducts = new MutableLiveData<>();
    private final MutableLiveData<String> statusText = new MutableLiveData<>();
    private final MutableLiveData<Boolean> billingAvailable = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();

    private final BillingRouter billingRouter;
    private final PurchaseController purchaseController;
    /**
     * Tri-state: null until checkBillingSupported completes, then true or false; purchase blocks
     * only on false, so a purchase made before the first check finishes goes through.
     */
    private Boolean billingReady;

    public BillingViewModel() {
        // A missing router aborts construction with NullPointerException, and since the check
        // comes before the factory call, no controller is created in that case.
        this.billingRouter = AppInitializer.<app.ads.AdsSetup>getCore().getBillingRouter();
        if (billingRouter == null) {
            throw new NullPointerException("BillingRouter should not be null");
        }

        // The listener is an anonymous inner class holding this view model, so controller
        // callbacks post straight into this instance's LiveData.
        this.purchaseController = AppInitializer.<app.ads.AdsSetup>getCore().getPurchaseFactory().create(createBillingListener());
    }

    @Override
    protected final void onCreateView() {
        // Runs on ON_CREATE of the observed lifecycle, not on view creation, and marks the
        // controller as not connected.
        purchaseController.setConnected(false);
    }

    @Override
    protected void onStop() {
        // Nulling these means an observer that re-attaches after a restart receives null instead
        // of the last availability flag, message or error being delivered again.
        billingAvailable.setValue(null);
        message.setValue(null);
        error.setValue(null);
    }

    @Override
    protected final void onDestroyView() {
        // Runs on ON_DESTROY; the null check covers a factory that returned null.
        if (purchaseController != null) {
            purchaseController.dispose();
        }
    }

    public final void onActivityResult(int requestId, int resultCode, Intent intent) {
        // Results are passed to the controller unchanged; nothing else in this class receives
        // activity results, so the hosting screen has to forward them here.
        purchaseController.handleActivityResult(requestId, resultCode, intent);
    }

    public final void refreshBilling() {
        // Availability is posted first, even when false; when it is false, products, status text
        // and billingReady keep whatever values they had before.
        boolean billingAvailable = AppInitializer.<app.ads.AdsSetup>getCore().getBilling().isBillingAvailable();
        this.billingAvailable.postValue(billingAvailable);

        if (billingAvailable) {
            // The three loads run concurrently on the computation scheduler and can finish in any
            // order.
            checkBillingSupported();
            loadStatusText();
            loadProducts();
        }
    }

    private BillingListener createBillingListener() {
        return new BillingListener() {
            @Override
            public void onRefreshRequested() {
                AppInitializer.<app.ads.AdsSetup>getCore().getRefresher().refresh();
            }

            @Override
            public void onSubscriptionPrefsChanged(SubscriptionPrefs sp) {
                // Each prefs change repeats the availability read and all three loads.
                refreshBilling();
            }

            @Override
            public void onMessage(String sku) {
                message.postValue(sku);
            }

            @Override
            public void onError(BillingError error) {
                // Only code 2 is replaced, by a new BillingError carrying the localized
                // R.string.billingError text; an error with code 5, for example, is posted
                // unchanged.
                if (error instanceof BillingError
                        && error.getCode() == 2) {
                    error = new BillingError(AppContext.instance().getContext()
                            .getString(R.string.billingError));
                }
                // Qualified access is needed because the parameter named error shadows the field.
                BillingViewModel.this.error.postValue(error);
            }
        };
    }

    private void loadProducts() {
        Single.create(new SingleOnSubscribe<Pair<SparseArray<Product>, SparseArray<Product>>>() {
            @Override
            public void subscribe(SingleEmitter<Pair<SparseArray<Product>, SparseArray<Product>>> e) {
                try {
                    // Emits nothing if the subscriber was already disposed.
                    if (!e.isDisposed()) {
                        SparseArray<Product> inApp = null;
                        SparseArray<Product> subs = null;
                        // Either list can come back null, and a null list is posted as-is to its
                        // LiveData.
                        if (billingRouter != null) {
                            inApp = billingRouter.getInAppProducts();
                            subs = billingRouter.getSubsProducts();
                        }
                        e.onSuccess(new Pair<>(inApp, subs));
                    }
                } catch (Throwable throwable) {
                    e.onError(throwable);
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Pair<SparseArray<Product>, SparseArray<Product>>>() {
                    @Override
                    public void onSuccess(Pair<SparseArray<Product>, SparseArray<Product>> pair) {
                        inAppProducts.postValue(pair.first);
                        subsProducts.postValue(pair.second);
                    }

                    @Override
                    public void onError(Throwable e) {
                        error.postValue(e);
                    }
                });
    }

    private void checkBillingSupported() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                try {
                    if (!e.isDisposed()) {
                        // The result is true unless isMatched returns Boolean.TRUE: false or null
                        // both give true, and only TRUE gives false, which later blocks purchase.
                        e.onSuccess(!Boolean.TRUE.equals(new Check.BooleanParamCheck().isMatched()));
                    }
                } catch (Throwable throwable) {
                    e.onError(throwable);
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        billingReady = value;
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failing check leaves purchasing allowed.
                        billingReady = true;
                    }
                });
    }


    public final void purchase(ProductItem item, Activity activity) {
        // The readiness gate comes before the null-item check, so with billingReady false even a
        // null item yields the generic error rather than the NullPointerException.
        if (billingReady != null && !billingReady) {
            String error = activity.getString(Strings.errorTitle)
                    + " " + activity.getString(Strings.errorMessage);
            // UnknownError is java.lang.UnknownError here, used only as a Throwable carrying the
            // combined title and message text.
            this.error.postValue(new UnknownError(error));
            return;
        }

        if (item == null) {
            error.postValue(new NullPointerException("Can't buy, because product is null"));
            return;
        }

        boolean subs = item.isSubscription();
        String sku = item.getSku();

        // Special items skip sku resolution: subscriptions are bought by their own sku, while
        // special in-app items only post a not-available message.
        if (item.isSpecial()) {
            if (subs) {
                purchaseController.buyProduct(sku, activity);
            } else {
                message.postValue(AppContext.instance().getContext()
                        .getString(Strings.notAvailable));
            }
        } else {
            // Example: if resolveSku returns null or an empty string, replaceSku becomes sku, so a
            // subscription call gets the same sku twice; a non-empty result is what the in-app
            // path buys.
            String replaceSku = billingRouter.resolveSku(sku, subs);
            if (TextUtils.isEmpty(replaceSku)) {
                // no replacement sku, buy the original one
                replaceSku = sku;
            }

            if (subs) {
                // The original sku goes first and the resolved one second; the in-app path below
                // uses only the resolved sku.
                purchaseController.buyProductWithOldSku(sku, replaceSku, activity);
            } else {
                purchaseController.buyInApp(replaceSku, activity);
            }
        }
    }

    public LiveData<String> getStatusText() {
        return statusText;
    }

    private void loadStatusText() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    if (!e.isDisposed()) {
                        // Starts empty, so a null router or an empty status name posts an empty
                        // string rather than a bare label.
                        String statusText = "";
                        if (billingRouter != null) {
                            String statusName = billingRouter.getStatusName();
                            if (!TextUtils.isEmpty(statusName)) {
                                // Example: a status name of Gold gives Gold, a space, then the
                                // subscription label text.
                                statusText = statusName + " " + AppContext.instance().getContext()
                                        .getString(BillingStrings.subscriptionLabel);
                            }
                        }
                        e.onSuccess(statusText);
                    }
                } catch (Throwable throwable) {
                    e.onError(throwable);
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String value) {
                        statusText.postValue(value);
                    }

                    @Override
                    public void onError(Throwable error) {
                        BillingViewModel.this.error.postValue(error);
                    }
                });
    }

    public final LiveData<SparseArray<Product>> getInAppProducts() {
        return inAppProducts;
    }

    public final LiveData<Throwable> getError() {
        return error;
    }

    /**
     * Returns the availability LiveData posted by refreshBilling and nulled in onStop, not the
     * billingReady field set by checkBillingSupported.
     */
    public final LiveData<Boolean> getBillingReady() {
        return billingAvailable;
    }

    public final LiveData<String> getMessage() {
        return message;
    }

    public final LiveData<SparseArray<Product>> getSubsProducts() {
        return subsProducts;
    }
}
