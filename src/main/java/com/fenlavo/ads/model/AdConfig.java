/*
 * Holds ad settings that can be read from JSON, written back to JSON and merged from any other
 * AdSettings. Ages use -1 for "unset", Boolean fields use null for "unset", and the loading delay
 * and frequency default to 10 and 30. parseJson assigns the raw values, while the setters that
 * merge calls clamp them first. toJson leaves out keys that are still at their defaults, and
 * parseJson restores those defaults when the keys are absent.
 */
package com.fenlavo.ads.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.SerializableItem;

import org.json.JSONObject;

public class AdConfig extends SerializableItem implements AdSettings {

    private int adLoadingDelay;
    private int userAge;
    private int minAllowedAge;
    private int adultAge;

    private int frequency;

    private Boolean userInEea;
    private Boolean personalizationAllowed;
    private Boolean useMaxAdContentRating;

    @Override
    public int getAdLoadingDelay() {
        return adLoadingDelay;
    }

    @Override
    public void setAdLoadingDelay(int delay) {
        // Clamps the delay to at least 10, so 3 becomes 10 and 15 stays 15.
        this.adLoadingDelay = Math.max(delay, 10);
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            // Missing keys take the same defaults that reset assigns.
            adLoadingDelay = json.optInt("adLoadingDelay", 10);

            userAge = json.optInt("userAge", -1);
            minAllowedAge = json.optInt("minAllowedAge", -1);
            adultAge = json.optInt("adultAge", -1);

            // The value is read as given, without the minimum of 30 that setFrequency applies, so
            // a stored 5 stays 5.
            frequency = json.optInt("frequency", 30);

            // A null default keeps "not specified" distinct from false.
            userInEea = optBoolean(json, "userInEea", null);
            personalizationAllowed = optBoolean(json, "personalizationAllowed", null);

            useMaxAdContentRating = optBoolean(json, "useMaxAdContentRating", null);
        }
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // The default of 10 is left out, since parseJson restores it when the key is absent.
            if (adLoadingDelay != 10) {
                json.put("adLoadingDelay", adLoadingDelay);
            }

            if (userAge > -1) {
                json.put("userAge", userAge);
            }
            // This key is written even at -1, unlike the other two ages.
            json.put("minAllowedAge", minAllowedAge);
            if (adultAge > -1) {
                json.put("adultAge", adultAge);
            }

            // Values of 0 or less are left out, and parseJson then reads 30 in their place.
            if (frequency > 0) {
                json.put("frequency", frequency);
            }

            // In org.json, putting a null value removes the key, so unset Booleans are left out
            // and are read back as null.
            json.put("userInEea", userInEea);
            json.put("personalizationAllowed", personalizationAllowed);
            json.put("useMaxAdContentRating", useMaxAdContentRating);
        } catch (Throwable ex) {
            // ignores
        }

        // If any put above fails, the keys written so far are still returned.
        return json;
    }

    /**
     * Restores every field to the same defaults that parseJson uses for missing keys.
     */
    protected void reset() {
        adLoadingDelay = 10;
        userAge = -1;
        minAllowedAge = -1;
        adultAge = -1;

        frequency = 30;

        userInEea = null;
        personalizationAllowed = null;
        useMaxAdContentRating = null;
    }

    public void setAdultAge(int adultAge) {
        // Any value below -1 collapses to the unset marker -1.
        this.adultAge = Math.max(adultAge, -1);
    }

    public void setFrequency(int frequency) {
        // Raises anything under 30 to 30, so 12 becomes 30 and 45 stays 45.
        this.frequency = Math.max(frequency, 30);
    }

    public void setMinAllowedAge(int minAllowedAge) {
        this.minAllowedAge = Math.max(minAllowedAge, -1);
    }

    public void setUseMaxAdContentRating(Boolean useMaxAdContentRating) {
        this.useMaxAdContentRating = useMaxAdContentRating;
    }

    /**
     * Copies every field from other through the setters, so their clamps apply: a delay of 4
     * becomes 10 and a frequency of 20 becomes 30. Boolean values are copied as they are, so a
     * null in other clears the value here.
     */
    @Override
    public void merge(@Nullable AdSettings other) {
        if (other == null) return;

        setAdLoadingDelay(other.getAdLoadingDelay());
        setUserAge(other.getUserAge());
        setMinAllowedAge(other.getMinAllowedAge());
        setAdultAge(other.getAdultAge());

        setUserInEea(other.getUserInEea());
        setPersonalizationAllowed(other.getPersonalizationAllowed());
        setUseMaxAdContentRating(other.getUseMaxAdContentRating());

        setFrequency(other.getFrequency());
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public Boolean getUserInEea() {
        return userInEea;
    }

    public void setUserInEea(Boolean userInEea) {
        this.userInEea = userInEea;
    }

    @Override
    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = Math.max(userAge, -1);
    }

    public Boolean getUseMaxAdContentRating() {
        return useMaxAdContentRating;
    }

    public int getAdultAge() {
        return adultAge;
    }

    @Override
    public int getMinAllowedAge() {
        return minAllowedAge;
    }

    @Override
    public Boolean getPersonalizationAllowed() {
        return personalizationAllowed;
    }

    public void setPersonalizationAllowed(Boolean personalizationAllowed) {
        this.personalizationAllowed = personalizationAllowed;
    }

}
