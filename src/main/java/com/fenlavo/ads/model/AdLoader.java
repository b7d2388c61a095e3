package com.fenlavo.ads.model;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.AdEvent;
import event.AdEventBus;
import manager.AdListener;
import manager.AdsManager;

import java.util.concurrent.TimeUnit;

public abstract class AdLoader implements AdTypeProvider {

    protected String unitId;
    protected AdListener listener;

    private f9.a_2 disposables;

    /**
     * A new container replaces one that is missing or already disposed, so disposables can be
     * added after clearDisposables().
     */
    private f9.a_2 getDisposables() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new f9.a_2();
        }
        return disposables;
    }

    protected void addDisposable(f9.b_2 disposable) {
        getDisposables().c(disposable);
    }

    protected void clearDisposables() {
        getDisposables().dispose();
    }

    public String getUnitId() {
        return unitId;
    }

    // Posts a timeout error once the configured loading time has passed
    @NonNull
    protected f9.b_2 createTimeout() {
        // The returned value is not added to this loader's disposables.
        return c9.a_2.f(AdsManager.getInstance().getLoadingTimeout(), TimeUnit.SECONDS, u9.a_2.b())
                .e(u9.a_2.b())
                .b(e9.a_2.a())
                .c(new h9.a_2() {
                    @Override
                    public void run() {
                        AdsError error = AdsError.FACTORY.create(getAdType(), getPlacement());
                        AdEventBus.getInstance().post(new AdEvent(getAdType(), 5, error));
                    }
                });
    }

    public boolean hasUnitId() {
        return !isUnitIdEmpty();
    }

    public boolean isUnitIdEmpty() {
        return TextUtils.isEmpty(getUnitId());
    }

    /**
     * Does nothing without a listener; otherwise onError always precedes onFinish.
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
     * Reported with code -1 and the throwable's toString() as message.
     */
    protected void notifyException(Throwable error) {
        if (listener != null) {
            AdsError ex = new AdsError(getAdType(), -1, error.toString());
            listener.onError(ex);
            listener.onFinish();
        }
    }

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
