/*
 * Persists app-level settings as JSON, tracks when the banner, settings refresh, rating and
 * version prompts next become due, and merges server payloads into the stored state. The time
 * fields hold future due times that the reset methods set from session delays, and the is/should
 * checks compare them against the clock. The public reset and mark methods call save() after
 * changing fields. merge() saves and then passes the new values map to the LoggerBase adapter
 * created lazily by getOrCreateAdapter. readJson and writeJson use the same keys, so a written
 * object reads back into the same fields.
 */
package app.config;

import android.text.TextUtils;
import android.util.Pair;

import app.base.AppInitializer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.json.JsonCodec;
import app.model.SettingsBase;
import app.json.Updatable;

import app.remote.CampaignInfo;
import app.remote.SettingsPayload;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class AppSettings extends SettingsBase implements Updatable<SettingsPayload> {
    /**
     * Version code recorded by resetSettingsTimer; isSettingsStale reports stale once the
     * installed version code exceeds it.
     */
    private int storedAppVersion;
    /**
     * Version code at which the paid-version notice was last marked seen; isPgrdBehind is true
     * while this is below the installed code.
     */
    private int paidVersionOn;
    private int appVersion;
    private int appVersionMin;
    /**
     * Clock time in ms after which isVersionBehind may report true; 0 means already due.
     */
    private long appVersionCheckingTime;
    private int backendDataVersion;
    private int backendDataVersionMin;
    private int appDataVersion;
    private boolean payment;
    private boolean analytic;
    /**
     * Holds the next due time, not a past one: resetSettingsTimer sets it to now plus the refresh
     * delay.
     */
    private long lastSettingsUpdateTime;
    private long lastBlnUpTime;
    /**
     * Rating becomes due once the clock passes this value; applyDefaults, markRated and
     * resetRatingCheckTime set it.
     */
    private long ratingCheckingTime;
    @Deprecated
    private CampaignInfo campaign;
    private boolean rated;
    private int ratingType;
    @Deprecated
    private String backgroundConsent;
    @Deprecated
    private String foregroundConsent;
    private String consent;
    private String email;
    private String privacyPolicy;
    private String tos;
    private String website;
    private String devPage;
    private String packageName;
    @Deprecated
    private Map<String, Object> valuesMap;
    /**
     * volatile so the unlocked first read in getOrCreateAdapter sees an adapter only after it has
     * been fully published.
     */
    private volatile LoggerBase settingsBridge;

    /**
     * The constructor is private, so create() is the only way to get an instance, and load() runs
     * during construction.
     */
    private AppSettings() {
        super();
        load();
    }

    public static AppSettings create() {
        return new AppSettings();
    }

    /**
     * Example: a resume delay of 0 makes the banner stale 6 hours from now, and a delay of 30000
     * makes it stale 30 seconds from now.
     */
    public void resetBannerTimer() {
        long delay = AppInitializer.getInstance().getSession().getResumeMs();
        if (delay == 0) delay = TimeUnit.HOURS.toMillis(6);
        lastBlnUpTime = System.currentTimeMillis() + delay;
        save();
    }

    /**
     * The installed version code is recorded too, so the version clause of isSettingsStale stays
     * false until the app is upgraded.
     */
    public void resetSettingsTimer() {
        long delay = AppInitializer.getInstance().getSession().getRefreshMs();
        if (delay == 0) delay = TimeUnit.HOURS.toMillis(12);
        lastSettingsUpdateTime = System.currentTimeMillis() + delay;
        storedAppVersion = AppInitializer.getInstance().getConfig().getVersionCode();
        save();
    }

    /**
     * The rating and update prompts become due again.
     */
    public static void resetCounters() {
        // This changes the instance returned by getCore().getSettings(), not a caller's own
        // instance if that is a different object.
        AppSettings settings = AppInitializer.getCore().getSettings();
        settings.rated = false;
        settings.ratingCheckingTime = 0;
        settings.appVersionCheckingTime = 0;
        settings.save();
    }

    /**
     * Once rated is true, shouldShowRating returns false whatever ratingCheckingTime holds.
     */
    public final void markRated() {
        rated = true;
        ratingCheckingTime = 0;
        save();
    }

    public void markPaidVersionSeen() {
        paidVersionOn = AppInitializer.getInstance().getConfig().getVersionCode();
        save();
    }

    /**
     * A pause delay of 0 adds no wait, so isVersionBehind can report true as soon as the clock
     * moves past now.
     */
    public final void resetVersionCheckTime() {
        appVersionCheckingTime = System.currentTimeMillis() + AppInitializer.getInstance().getSession().getPauseMs();
        save();
    }

    public final void resetRatingCheckTime() {
        ratingCheckingTime = System.currentTimeMillis() + AppInitializer.getInstance().getSession().getCacheTimeMs();
        save();
    }

    @Override
    protected void applyDefaults() {
        // The first rating prompt waits one session timeout. payment and analytic match the
        // defaults that readJson uses for missing keys.
        ratingCheckingTime = System.currentTimeMillis() + AppInitializer.getInstance().getSession().getSessionTimeoutMs();
        payment = true;
        analytic = false;
    }

    @Override
    protected void readJson(JSONObject json) throws JSONException {
        storedAppVersion = json.optInt("storedAppVersion");
        // A missing key defaults to one below the stored version. For example, stored 40 gives 39,
        // so isPgrdBehind is true on installed version 40. Stored 0 gives 0.
        paidVersionOn = json.optInt("pgrd_pp_von", storedAppVersion == 0 ? 0 : storedAppVersion - 1);
        // A missing appVersion defaults to the installed code, so isVersionBehind starts out
        // false.
        appVersion = json.optInt("appVersion", AppInitializer.getInstance().getConfig().getVersionCode());
        appVersionMin = json.optInt("appVersionMin");
        appVersionCheckingTime = json.optLong("appVersionCheckingTime");
        backendDataVersion = json.optInt("backendDataVersion");
        backendDataVersionMin = json.optInt("backendDataVersionMin");
        appDataVersion = json.optInt("appDataVersion");
        lastSettingsUpdateTime = json.optLong("lastSettingsUpdateTime");
        lastBlnUpTime = json.optLong("lastBlnUpTm");
        ratingCheckingTime = json.optLong("ratingCheckingTime");
        rated = json.optBoolean("rated");
        ratingType = json.optInt("ratingType", 0);
        campaign = JsonCodec.readObject(json, "campaign", CampaignInfo.class);
        payment = json.optBoolean("payment", true);
        analytic = json.optBoolean("analytic", false);
        privacyPolicy = json.optString("privacyPolicy");
        tos = json.optString("tos");
        backgroundConsent = json.optString("bkgConsent", "UMP");
        foregroundConsent = json.optString("frgConsent", "UMP");
        consent = json.optString("consent", "UMP");
        email = json.optString("email", "ask@support.example");
        website = json.optString("website");
        devPage = json.optString("devPage");
        packageName = json.optString("packageName");
        // valuesMap is replaced only when "values" is present, and that value must be a JSON
        // object for the cast to succeed.
        if (json.has("values")) {
            valuesMap = JsonCodec.toMap((JSONObject) json.get("values"));
        }
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("storedAppVersion", storedAppVersion);
        json.put("pgrd_pp_von", paidVersionOn);
        json.put("appVersion", appVersion);
        json.put("appVersionMin", appVersionMin);
        json.put("appVersionCheckingTime", appVersionCheckingTime);
        json.put("backendDataVersion", backendDataVersion);
        json.put("backendDataVersionMin", backendDataVersionMin);
        json.put("appDataVersion", appDataVersion);
        json.put("lastSettingsUpdateTime", lastSettingsUpdateTime);
        json.put("lastBlnUpTm", lastBlnUpTime);
        json.put("ratingCheckingTime", ratingCheckingTime);
        json.put("rated", rated);
        json.put("ratingType", ratingType);
        // getCampaign() creates an empty CampaignInfo when none is held, so "campaign" is always
        // written as an object.
        json.put("campaign", getCampaign().toJson());
        json.put("payment", payment);
        json.put("analytic", analytic);
        json.put("privacyPolicy", privacyPolicy);
        json.put("tos", tos);
        json.put("bkgConsent", backgroundConsent);
        json.put("frgConsent", foregroundConsent);
        json.put("consent", consent);
        json.put("email", email);
        json.put("website", website);
        json.put("devPage", devPage);
        json.put("packageName", packageName);
        json.put("values", JsonCodec.toJson(valuesMap));
    }

    @Deprecated
    public CampaignInfo getCampaign() {
        if (campaign == null) {
            campaign = new CampaignInfo();
        }
        return campaign;
    }

    public final boolean shouldShowRating() {
        // Example: with rated false and ratingCheckingTime in the past this returns true. After
        // markRated it returns false until rated is cleared.
        return !rated && isRatingCheckDue();
    }

    public final boolean isRatingCheckDue() {
        // The comparison is strict, so a due time equal to now is not yet due, while a value of 0
        // is due.
        return System.currentTimeMillis() > ratingCheckingTime;
    }

    public boolean isBannerStale() {
        // Uses >= where the other checks use >, so a due time equal to now already counts as
        // stale.
        return System.currentTimeMillis() >= lastBlnUpTime;
    }

    public boolean isSettingsStale() {
        // Either clause is enough. For example, stored version 40 with installed 41 is stale even
        // before the refresh time passes.
        return System.currentTimeMillis() > lastSettingsUpdateTime ||
                AppInitializer.getInstance().getConfig().getVersionCode() > storedAppVersion;
    }

    public final boolean isBelowMinVersion() {
        // Example: installed 10, appVersionMin 12 and appVersion 15 gives true. If appVersionMin
        // is 12 but appVersion is 11, the minimum is ignored and the result is false.
        return AppInitializer.getInstance().getConfig().getVersionCode() < appVersionMin && appVersionMin <= appVersion;
    }

    public String getPackageName() {
        // The context package name is used only when both the stored value and the config
        // application id are empty. It is then cached in packageName. Otherwise the stored value
        // is returned as it is.
        if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(AppInitializer.getInstance().getConfig().getApplicationId())) {
            packageName = AppInitializer.getInstance().getAppContext().getPackageName();
        }
        return packageName;
    }

    public final boolean isVersionBehind() {
        int code = AppInitializer.getInstance().getConfig().getVersionCode();
        boolean isBehind = code < appVersion;
        // True only when the installed code is below appVersion and appVersionCheckingTime has
        // passed. For example, installed 10, appVersion 12 and a past check time give true.
        return isBehind ? System.currentTimeMillis() > appVersionCheckingTime : isBehind;
    }

    public Pair<Integer, Integer> getVersionPair() {
        return new Pair<>(paidVersionOn, AppInitializer.getInstance().getConfig().getVersionCode());
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getTos() {
        return tos;
    }

    public boolean isPayment() {
        return payment;
    }

    public boolean isAnalytic() {
        return analytic;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getDevPage() {
        return devPage;
    }

    public String getConsent() {
        return consent;
    }

    public boolean isPgrdBehind() {
        int code = AppInitializer.getInstance().getConfig().getVersionCode();
        // Example: paidVersionOn 39 with installed 40 gives true. markPaidVersionSeen sets them
        // equal, which makes the result false.
        return paidVersionOn < code;
    }

    public int getRatingType() {
        return ratingType;
    }

    @Override
    public void merge(SettingsPayload update) {
        // A null payload changes nothing and skips both save and the adapter notice.
        if (update == null) return;

        // 0 and -1 mean "not set" and keep the current value
        int av = update.getAppVersion();
        if (av != 0 && av != -1) appVersion = av;
        av = update.getAppVersionMin();
        if (av != 0 && av != -1) appVersionMin = av;

        av = update.getBackendDataVersion();
        if (av != 0 && av != -1) backendDataVersion = av;
        av = update.getBackendDataVersionMin();
        if (av != 0 && av != -1) backendDataVersionMin = av;

        // From here on, fields are replaced with whatever the payload holds, including null.
        campaign = update.getCampaign();

        Boolean flag = update.getPayment();
        // A null flag becomes false here, whereas readJson defaults a missing payment key to true.
        payment = flag == null ? false : flag;

        flag = update.getAnalytic();
        analytic = flag == null ? false : flag;

        privacyPolicy = update.getPrivacyPolicy();
        tos = update.getTos();

        backgroundConsent = update.getBackgroundConsent();
        foregroundConsent = update.getForegroundConsent();
        consent = update.getConsent();
        email = update.getEmail();
        website = update.getWebsite();
        devPage = update.getDevPage();
        packageName = update.getPackageName();
        int rating = update.getRatingType();
        // Only -1 keeps the current rating type; any other value, including 0, is applied.
        if (rating != -1) ratingType = rating;

        valuesMap = update.getValues();

        save();

        notifyAdapterUpdated();
    }


    /**
     * Created once per instance with double-checked locking on LoggerBase.class. If newInstance
     * throws, null is returned and the next call retries. If onCreate throws, the adapter is still
     * kept and returned.
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    public <V extends LoggerBase> V getOrCreateAdapter(Class<V> clazz) {
        // Once settingsBridge is set, later calls return it without locking, even when a different
        // clazz is passed.
        LoggerBase adapter = settingsBridge;
        if (adapter == null) {
            synchronized (LoggerBase.class) {
                if ((adapter = settingsBridge) == null) {
                    try {
                        adapter = clazz.newInstance();
                        try {
                            adapter.onCreate(valuesMap);
                        } finally {
                            // Published after onCreate, so no other thread gets a half-made adapter.
                            settingsBridge = adapter;
                        }
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }

        return (V) adapter;
    }

    @Deprecated
    public void notifyAdapterReset() {
        try {
            // Reading the field once into a local keeps the null check and the call on the same
            // adapter. Any Throwable from onReset is dropped.
            LoggerBase adapter = settingsBridge;
            if (adapter != null) {
                adapter.onReset(valuesMap);
            }
        } catch (Throwable ignored) {
        }
    }

    @Deprecated
    public void notifyAdapterUpdated() {
        try {
            // Nothing happens until getOrCreateAdapter has stored an adapter, and errors from
            // onUpdate never reach merge.
            LoggerBase adapter = settingsBridge;
            if (adapter != null) {
                adapter.onUpdate(valuesMap);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected String getStorageKey() {
        return SettingsBase.KEY_PREFIX + "u1HTUa6rBd";
    }
}
