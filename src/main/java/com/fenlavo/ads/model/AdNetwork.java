/*
 * Lists the ad networks the library knows and tells whether each one's SDK is present in the app.
 * Most constants look for one SDK class the first time isAvailable is called and cache the answer;
 * NONE is never available and FENLAVO always is. Banner, interstitial and native support follow
 * availability, except that ADMOB native also needs an API level above 21. getType and optType map
 * a name such as "admob" to a constant.
 */
package com.fenlavo.ads.model;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.AppContext;

import java.util.Locale;

/**
 * Networks
 */
public enum AdNetwork {

    NONE,

    ADMOB {
        @Override
        public boolean hasNative() {
            // native ads need an API level above 21
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && isAvailable();
        }

        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                isAvailable = AppContext.getInstance().getClassChecker().isClassAvailable("com.google.android.gms.ads.MobileAds");
            }
            return isAvailable;
        }
    },

    FACEBOOK {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                isAvailable = AppContext.getInstance().getClassChecker().isClassAvailable("com.facebook.ads.AdSize");
            }
            return isAvailable;
        }
    },

    @Deprecated
    UNITY {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                isAvailable = AppContext.getInstance().getClassChecker().isClassAvailable("com.unity3d.services.monetization.UnityMonetization");
            }
            return isAvailable;
        }
    },

    YANDEX {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                isAvailable = AppContext.getInstance().getClassChecker().isClassAvailable("com.yandex.mobile.ads.common.MobileAds");
            }
            return isAvailable;
        }
    },

    INMOBI {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                isAvailable = AppContext.getInstance().getClassChecker().isClassAvailable("com.inmobi.sdk.InMobiSdk");
            }
            return isAvailable;
        }
    },

    APPLOVIN {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                isAvailable = AppContext.getInstance().getClassChecker().isClassAvailable("com.applovin.sdk.AppLovinSdk");
            }
            return isAvailable;
        }
    },

    FENLAVO {
        @Override
        public boolean isAvailable() {
            return true;
        }
    };

    /**
     * Cached result of the class check, null until the first isAvailable call on that constant.
     */
    protected Boolean isAvailable;

    /**
     * Never returns null: an empty or unknown name falls back to ADMOB.
     */
    @NonNull
    public static AdNetwork getType(String type) {
        AdNetwork adNetwork = optType(type);
        return adNetwork == null ? ADMOB : adNetwork;
    }

    /**
     * Looks up the name case-insensitively; Locale.ROOT keeps the upper-casing independent of the
     * device locale, so "inmobi" maps to INMOBI. Empty or unknown names give null, because
     * valueOf's exception is swallowed.
     */
    @Nullable
    public static AdNetwork optType(String type) {
        if (!TextUtils.isEmpty(type)) {
            try {
                return AdNetwork.valueOf(type.toUpperCase(Locale.ROOT));
            } catch (Throwable error) {
                // ignores
            }
        }
        return null;
    }

    /**
     * Default for constants without an override, which here is NONE only.
     */
    public boolean isAvailable() {
        return false;
    }

    /**
     * Support for each format defaults to plain availability, and a constant overrides a method to
     * narrow it.
     */
    public boolean hasBanner() {
        return isAvailable();
    }

    public boolean hasInterstitial() {
        return isAvailable();
    }

    public boolean hasNative() {
        return isAvailable();
    }

}
