/*
 * Shared contract for ad settings, implemented here by AdConfig and DefaultAdSettings. merge takes
 * any other AdSettings, and in AdConfig the Boolean values may be null.
 */
package com.fenlavo.ads.model;

import app.json.Updatable;

public interface AdSettings extends Updatable<AdSettings> {

    int getAdultAge();

    int getMinAllowedAge();

    Boolean getUserInEea();

    void setUserInEea(Boolean userInEea);

    Boolean getPersonalizationAllowed();

    void setPersonalizationAllowed(Boolean personalizationAllowed);

    int getFrequency();

    int getAdLoadingDelay();

    void setAdLoadingDelay(int delay);

    int getUserAge();

    void setUserAge(int age);

    Boolean getUseMaxAdContentRating();
}
