/*
 * Holds remote configuration read from JSON whose keys are numeric strings, plus session timing
 * values set through chained setters. readJson copies each numbered key into a string field and
 * builds three credential objects from keys 11 to 15. createWithCampaign sets the campaign
 * credentials, runs load(), then clears them, so createStrategy resolves a strategy from them only
 * while that call runs. Subclasses can override the default suffix, prefix and fallback key, and
 * they can read the protected fields.
 */
package app.config;

import android.text.TextUtils;

import app.storage.AppContext;

import java.util.concurrent.TimeUnit;

import app.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.credentials.AppCredentials;
import app.crypto.CampaignStrategy;

public abstract class RemoteConfigBase extends BaseModel {
    private boolean ready;
    private boolean enabled;
    private Boolean consentFlag;
    /**
     * A value of 0 or below means unset; getCacheTimeMs replaces it with 6 hours on first read.
     */
    private long cacheTimeMs;
    private long sessionTimeoutMs;
    private long resumeMs;
    private long pauseMs;
    private long refreshMs;
    protected String settingOne;
    protected String settingTwo;
    protected String settingThree;
    protected String settingFour;
    protected String settingFive;
    protected String settingSix;
    protected String settingSixteen;
    protected String settingSeventeen;
    protected String settingEighteen;
    protected String settingNineteen;
    protected String settingTwenty;
    protected String settingTwentySeven;
    protected String settingTwentyEight;
    protected String settingTwentyNine;
    protected String settingThirty;
    protected String settingThirtyOne;
    protected String settingThirtyTwo;
    protected String settingThirtyThree;
    protected String settingThirtyFour;
    protected String settingThirtyFive;

    /**
     * Set and cleared by createWithCampaign and clearCampaign, and read by createStrategy through
     * getCampaign.
     */
    protected AppCredentials campaign;
    protected AppCredentials campaignA;
    protected AppCredentials campaignB;
    protected AppCredentials campaignC;

    /**
     * Each key constant is the JSON property name that readJson looks up for the matching setting
     * field. Keys 11 to 15 feed the credential objects instead.
     */
    protected final String keyOne = "1";
    protected final String keyTwo = "2";
    protected final String keyThree = "3";
    protected final String keyFour = "4";
    protected final String keyFive = "5";
    protected final String keySix = "6";
    protected final String keyEleven = "11";
    protected final String keyTwelve = "12";

    protected final String keyThirteen = "13";
    protected final String keyFourteen = "14";
    protected final String keyFifteen = "15";

    protected final String keySixteen = "16";
    protected final String keySeventeen = "17";
    protected final String keyEighteen = "18";
    protected final String keyNineteen = "19";
    protected final String keyTwenty = "20";
    protected final String keyTwentySeven = "27";
    protected final String keyTwentyEight = "28";
    protected final String keyTwentyNine = "29";
    protected final String keyThirty = "30";
    protected final String keyThirtyOne = "31";
    protected final String keyThirtyTwo = "32";
    protected final String keyThirtyThree = "33";
    protected final String keyThirtyFour = "34";
    protected final String keyThirtyFive = "35";

    protected String[] tags;
    protected String[] extraTags;

    public String getSettingTwentyEight() {
        return settingTwentyEight;
    }

    public String getSettingTwentySeven() {
        return settingTwentySeven;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReady() {
        return ready;
    }

    public String getSettingOne() {
        return settingOne;
    }

    public String getSettingTwo() {
        return settingTwo;
    }

    public String getSettingThree() {
        return settingThree;
    }

    public String getSettingFive() {
        return settingFive;
    }

    public String getSettingSeventeen() {
        return settingSeventeen;
    }

    public String getSettingEighteen() {
        return settingEighteen;
    }

    public String getSettingNineteen() {
        return settingNineteen;
    }

    public String getSettingThirtyFour() {
        return settingThirtyFour;
    }

    public String getSettingThirtyFive() {
        return settingThirtyFive;
    }

    public String joinIfNotEmpty(String string, String suffix) {
        // Returns null rather than either part when either argument is null or empty. For example,
        // ("abc", "_x") gives "abc_x", but ("abc", "") gives null.
        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(suffix)) return null;
        return string + suffix;
    }

    public String appendSuffix(String string) {
        // The suffix is settingSix, read from key "6", so an empty key 6 makes every call return
        // null.
        return joinIfNotEmpty(string, settingSix);
    }

    public String[] getTags() {
        return tags;
    }

    public String[] getExtraTags() {
        return extraTags;
    }

    /**
     * Setters return this so calls can be chained, for example
     * setEnabled(true).setRefreshMs(60000).
     */
    public RemoteConfigBase setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public RemoteConfigBase setRefreshMs(long ms) {
        refreshMs = ms;
        return this;
    }

    public long getCacheTimeMs() {
        // Unset or negative values are replaced with 6 hours and stored, so after
        // setCacheTimeMs(0) the next read again yields 6 hours.
        if (cacheTimeMs <= 0) {
            cacheTimeMs = TimeUnit.HOURS.toMillis(6);
        }
        return cacheTimeMs;
    }

    public RemoteConfigBase setCacheTimeMs(long ms) {
        cacheTimeMs = ms;
        return this;
    }

    public long getSessionTimeoutMs() {
        // Unlike getCacheTimeMs, this and the other timing getters return 0 when never set.
        return sessionTimeoutMs;
    }

    public RemoteConfigBase setSessionTimeoutMs(long ms) {
        sessionTimeoutMs = ms;
        return this;
    }

    public long getResumeMs() {
        return resumeMs;
    }

    public RemoteConfigBase setResumeMs(long ms) {
        resumeMs = ms;
        return this;
    }

    public long getPauseMs() {
        return pauseMs;
    }

    public RemoteConfigBase setPauseMs(long ms) {
        pauseMs = ms;
        return this;
    }

    public long getRefreshMs() {
        return refreshMs;
    }

    public RemoteConfigBase setTags(String... tags) {
        // The array itself is kept, so later changes a caller makes to an array it passed show up
        // in getTags.
        this.tags = tags;
        return this;
    }

    /**
     * Overridable; the base returns an empty string for both suffix and prefix.
     */
    public String getDefaultSuffix() {
        return "";
    }

    public String getDefaultPrefix() {
        return "";
    }

    public AppCredentials getCampaignC() {
        return campaignC;
    }

    public AppCredentials getCampaignA() {
        return campaignA;
    }

    @Deprecated
    public AppCredentials getCampaignB() {
        return campaignB;
    }

    @Override
    protected void readJson(JSONObject json) throws JSONException {
        // optString gives "" for a missing key, so after reading, every setting and credential
        // part is non-null but possibly empty.
        String id = json.optString(keyThirteen);
        // Credentials B take only an id, while A and C each take an id and a token.
        campaignB = new AppCredentials(id);

        String id_c = json.optString(keyFourteen);
        String token_c = json.optString(keyFifteen);
        campaignC = new AppCredentials(id_c, token_c);


        String id_a = json.optString(keyEleven);
        String token_a = json.optString(keyTwelve);
        campaignA = new AppCredentials(id_a, token_a);

        settingOne = json.optString(keyOne);
        settingTwo = json.optString(keyTwo);
        settingThree = json.optString(keyThree);
        settingFour = json.optString(keyFour);
        settingFive = json.optString(keyFive);
        settingSix = json.optString(keySix);
        settingSixteen = json.optString(keySixteen);
        settingSeventeen = json.optString(keySeventeen);
        settingEighteen = json.optString(keyEighteen);
        settingNineteen = json.optString(keyNineteen);
        settingTwenty = json.optString(keyTwenty);
        settingTwentySeven = json.optString(keyTwentySeven);
        settingTwentyEight = json.optString(keyTwentyEight);
        settingTwentyNine = json.optString(keyTwentyNine);
        settingThirty = json.optString(keyThirty);
        settingThirtyOne = json.optString(keyThirtyOne);
        settingThirtyTwo = json.optString(keyThirtyTwo);
        settingThirtyThree = json.optString(keyThirtyThree);
        settingThirtyFour = json.optString(keyThirtyFour);
        settingThirtyFive = json.optString(keyThirtyFive);
    }

    protected AppCredentials getCampaign() {
        return campaign;
    }

    // The credentials are only held while loading.
    public <T extends RemoteConfigBase> T createWithCampaign(Class<T> clazz, AppCredentials campaign) {
        // The campaign must be set before load() for createStrategy to see it. clazz.cast throws
        // ClassCastException when this object is not a T, after loading has already run.
        this.campaign = campaign;
        load();
        clearCampaign();
        return clazz.cast(this);
    }

    public void clearCampaign() {
        campaign = null;
    }


    @Override
    protected CampaignStrategy createStrategy() {
        // Uses whatever getCampaign holds at call time, which is the createWithCampaign argument
        // only while that method runs.
        return AppContext.getInstance().getStrategyFactory().create(getCampaign());
    }

    /**
     * Whether the session's flags (key "20", numbers separated by commas) hold this one.
     */
    public boolean hasFlag(int flag) {
        if (TextUtils.isEmpty(settingTwenty)) return false;
        // Matching is on whole trimmed parts: "3, 7,12" holds 7 and 12 but not 1 or 2.
        for (String part : settingTwenty.split(",")) {
            if (part.trim().equals(String.valueOf(flag))) return true;
        }
        return false;
    }

    public Boolean getConsentFlag() {
        return consentFlag;
    }

    public String getFallbackKey() {
        // The base returns null; subclasses may override.
        return null;
    }
}
