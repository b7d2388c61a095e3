/*
 * Fallback AdSettings with fixed starting values, such as an adult age of 21 and personalization
 * allowed. Its setters ignore values that mean "unset" instead of storing them: null Booleans, a
 * user or minimum age of -1 or less, and an adult age of 14 or less. The delay and frequency are
 * clamped to at least 10 and 30. So merging another AdSettings overwrites only the fields the
 * other one sets, and none of the Boolean getters returns null.
 */
package com.fenlavo.ads.model;

import androidx.annotation.Nullable;

public class DefaultAdSettings implements AdSettings {

    private int adLoadingDelay = 10;
    private int userAge = -1;
    private int minAllowedAge = -1;
    private int adultAge = 21;

    private Boolean userInEea = Boolean.FALSE;
    private Boolean personalizationAllowed = Boolean.TRUE;
    private Boolean useMaxAdContentRating = Boolean.FALSE;

    private int frequency = 30;

    @Override
    public int getAdLoadingDelay() {
        return adLoadingDelay;
    }

    @Override
    public void setAdLoadingDelay(int delay) {
        this.adLoadingDelay = Math.max(delay, 10);
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public int getAdultAge() {
        return adultAge;
    }

    public void setAdultAge(int adultAge) {
        // Values of 14 or less are ignored, so merging an AdConfig whose adultAge is -1 keeps 21.
        if (adultAge > 14) {
            this.adultAge = adultAge;
        }
    }

    @Override
    public Boolean getUserInEea() {
        // Null maps to false.
        return userInEea == null ? false : userInEea;
    }

    @Override
    public void setUserInEea(Boolean userInEea) {
        if (userInEea != null) {
            this.userInEea = userInEea;
        }
    }

    @Override
    public int getUserAge() {
        return userAge;
    }

    @Override
    public void setUserAge(int userAge) {
        // -1, the unset marker in AdConfig, leaves the current age in place.
        if (userAge > -1) {
            this.userAge = userAge;
        }
    }

    public void setFrequency(int frequency) {
        this.frequency = Math.max(frequency, 30);
    }

    @Override
    public Boolean getUseMaxAdContentRating() {
        return useMaxAdContentRating == null ? false : useMaxAdContentRating;
    }

    @Override
    public int getMinAllowedAge() {
        return minAllowedAge;
    }

    public void setMinAllowedAge(int minAllowedAge) {
        if (minAllowedAge > -1) {
            this.minAllowedAge = minAllowedAge;
        }
    }

    @Override
    public Boolean getPersonalizationAllowed() {
        // Null maps to true, unlike the other two Booleans.
        return personalizationAllowed == null ? true : personalizationAllowed;
    }

    @Override
    public void setPersonalizationAllowed(Boolean personalizationAllowed) {
        if (personalizationAllowed != null) {
            this.personalizationAllowed = personalizationAllowed;
        }
    }

    public void setUseMaxAdContentRating(Boolean useMaxAdContentRating) {
        if (useMaxAdContentRating != null) {
            this.useMaxAdContentRating = useMaxAdContentRating;
        }
    }

    /**
     * Example: merging an AdConfig with userAge 25, personalizationAllowed null and frequency 40
     * sets the age to 25 and the frequency to 40, and keeps the current personalization value.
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

}
