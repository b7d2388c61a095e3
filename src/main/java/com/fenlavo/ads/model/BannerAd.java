/*
 * One banner entry read from and written to JSON, holding an id, link, image URL, details,
 * languages, type, width and height. It is the element type of the banners list in
 * AdConfigResponse.
 */
package com.fenlavo.ads.model;

import androidx.annotation.NonNull;

import app.json.SerializableItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerAd extends SerializableItem {

    public String bannerId;
    public String link;
    public String imageUrl;
    public String details;
    public String languages;

    /**
     * Falls back to the literal "type" when the JSON has no such key.
     */
    public String type;

    public int width;
    public int height;

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            // A JSONException skips the remaining fields and leaves them at their previous values.
            try {
                bannerId = optString(json, "id");
                link = optString(json, "link");
                imageUrl = optString(json, "image");
                details = optString(json, "details");
                languages = optString(json, "languages");
                type = json.has("type") ? json.getString("type") : "type";
                width = optInt(json, "width");
                height = optInt(json, "height");
            } catch (JSONException exception) {
                // ignores
            }
        }
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // In org.json, a null string removes the key, so unset text fields are left out; width
            // and height are always written.
            json.put("id", bannerId);
            json.put("link", link);
            json.put("image", imageUrl);
            json.put("details", details);
            json.put("languages", languages);

            json.put("type", type);

            json.put("width", width);
            json.put("height", height);
        } catch (Throwable ignores) {
            // ignores
        }
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // A compact form with shortened keys.
        return "bnr {" +
                "id='" + bannerId + '\'' +
                ", lnk='" + link + '\'' +
                ", img='" + imageUrl + '\'' +
                ", details='" + details + '\'' +
                ", lang='" + languages + '\'' +
                ", type='" + type + '\'' +
                ", w=" + width + ", h=" + height +
                '}';
    }

}
