/*
 * Base for ad loaders that hold a unit id and a listener, report errors to that listener and run a
 * load timeout. Subscriptions are kept in a composite that is rebuilt after it has been disposed,
 * so a loader can drop its pending work and start again. Subclasses supply the ad type used in
 * every error and the placement used by the timeout error.
 */
package com.fenlavo.ads.model;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.AdEvent;
import event.AdEventBus;
import manager.AdListener;
import manager.AdsManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class AdLoader implements AdTypeProvider {

    protected String unitId;
    protected AdListener listener;

    /**
     * Created lazily and replaced whenever it has been disposed.
     */
    private CompositeDisposable disposables;

    private CompositeDisposable getDisposables() {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // made after clearDisposables.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    protected void addDisposable(Disposable disposable) {
        getDisposables().add(disposable);
    }

    protected void clearDisposables() {
        // Cancels every tracked subscription; the next add creates a new container.
        getDisposables().dispose();
    }

    public String getUnitId() {
        return unitId;
    }

    // Posts a timeout error once the configured loading time has passed
    @NonNull
    protected Disposable createTimeout() {
        // The timer waits the AdsManager loading timeout, in seconds, on the io scheduler and then
        // runs on the main thread. Disposing the returned Disposable before it fires, for example
        // after tracking it with addDisposable, cancels the error.
        return Completable.timer(AdsManager.getInstance().getLoadingTimeout(), TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        AdsError error = AdsError.AdsErrorFactory.createLongDelayError(getAdType(), getPlacement());
                        // The timeout goes to the event bus, not to the listener, as event code 5
                        // carrying the long-delay error.
                        AdEventBus.getInstance().post(new AdEvent(getAdType(), 5, error));
                    }
                });
    }

    public boolean hasUnitId() {
        return !isUnitIdEmpty();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty.
     */
    public boolean isUnitIdEmpty() {
        return TextUtils.isEmpty(getUnitId());
    }

    /**
     * Does nothing without a listener; otherwise onError is always followed by onFinish.
     */
    protected void notifyError(int code, String msg) {
        if (listener != null) {
            AdsError error = new AdsError(getAdType(), code, msg);
            listener.onError(error);
            listener.onFinish();
        }
    }

    protected void hideAndNotifyError(@Nullable View view, int code, String msg) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        notifyError(code, msg);
    }

    /**
     * Reports the error with code -1 and the throwable's toString as the message.
     */
    protected void notifyException(Throwable error) {
        if (listener != null) {
            AdsError ex = new AdsError(getAdType(), -1, error.toString());
            listener.onError(ex);
            listener.onFinish();
        }
    }

    /**
     * Returns this so the setters can be chained.
     */
    public AdLoader setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public AdLoader setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    public abstract String getPlacement();

    public interface Callback {
        void invoke();
    }

}
