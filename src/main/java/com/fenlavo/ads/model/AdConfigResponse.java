/*
 * Bundles the pieces of an ad configuration response: settings for the banner, interstitial and
 * native formats, an AdConfig, a list of BannerAd entries and a raw params object. parseJson fills
 * each field from its JSON key, and toJson writes back only the parts that are set. merge folds
 * another response into this one by merging the nested objects and replacing the list and params
 * whole.
 */
package com.fenlavo.ads.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.ModelList;
import app.json.JsonCodec;
import app.json.SerializableItem;
import app.json.Updatable;

import org.json.JSONObject;

public class AdConfigResponse extends SerializableItem implements Updatable<AdConfigResponse> {

    protected AdConfig config;

    protected ModelList<BannerAd> banners;

    /**
     * Raw JSON stored under the key "prms" and passed through unchanged.
     */
    protected JSONObject params;

    protected AdFormatData banner;
    protected AdFormatData interstitial;
    protected AdFormatData nativeSettings;

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            // All reads share one try, so a failure leaves the later fields at their previous
            // values.
            try {
                banner = JsonCodec.readObject(json, "banner", AdFormatData.class);
                interstitial = JsonCodec.readObject(json, "interstitial", AdFormatData.class);
                nativeSettings = JsonCodec.readObject(json, "native", AdFormatData.class);

                config = JsonCodec.readObject(json, "config", AdConfig.class);

                banners = parseList(json, "banners", BannerAd.class);

                params = json.optJSONObject("prms");
            } catch (Throwable ex) {
                // ignores
            }
        }
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (banner != null) {
                json.put("banner", banner.toJson());
            }
            if (interstitial != null) {
                json.put("interstitial", interstitial.toJson());
            }
            if (nativeSettings != null) {
                json.put("native", nativeSettings.toJson());
            }

            if (config != null) {
                json.put("config", config.toJson());
            }

            putList(json, "banners", banners);

            // putOpt skips a null value, so absent params add no key.
            json.putOpt("prms", params);
        } catch (Throwable ex) {
            // ignores
        }
        return json;
    }

    /**
     * When a format or the config is null here, this response takes other's instance itself, so
     * both responses then share that same object. When it is non-null, other's values are merged
     * into it.
     */
    @Override
    public void merge(@Nullable AdConfigResponse other) {
        if (other == null) return;

        if (banner == null) {
            banner = other.banner;
        } else {
            banner.merge(other.banner);
        }

        if (interstitial == null) {
            interstitial = other.interstitial;
        } else {
            interstitial.merge(other.interstitial);
        }

        if (nativeSettings == null) {
            nativeSettings = other.nativeSettings;
        } else {
            nativeSettings.merge(other.nativeSettings);
        }

        if (config == null) {
            config = other.config;
        } else {
            config.merge(other.config);
        }

        // The params and the banner list are replaced as a whole, not combined, and only when
        // other has them.
        if (other.params != null) {
            params = other.params;
        }
        if (other.banners != null) {
            banners = other.banners;
        }
    }
}
