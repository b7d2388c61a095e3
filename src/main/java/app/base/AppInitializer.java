/*
 * Sets up the app's process-wide services once, through a lazily created singleton. initialize
 * takes a key and a secret from a JPEG instance. It then asks the caller's InitCallbacks to build,
 * in order, the session, the billing binder and the core, and gives the core its context,
 * AppContext data and billing before starting it. The stored config, context, session and core are
 * read through the getters, which return null until initialize has assigned them. A last queued
 * task reports a version pair back to the callbacks when the core's settings allow it.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.AdsSetup;
import app.ads.Binder;
import app.billing.PlacementLoader;
import app.config.LoggerBase;
import app.config.RemoteConfigBase;
import app.storage.AppContext;
import app.storage.AppDirs;
import app.storage.ClassChecker;
import app.storage.ErrorLogger;
import app.task.AsyncTask;
import app.ui.CrashlyticsLogger;

import com.jpeg.JPEG;

import java.io.File;

import app.credentials.AppCredentials;
import tracking.Tracker;

public final class AppInitializer {

    /**
     * Volatile, so under double-checked locking a thread that sees a non-null reference also sees
     * a fully built object.
     */
    private static volatile AppInitializer instance;
    private Config config;

    private Context appContext;
    private RemoteConfigBase session;
    private AdsSetup core;
    private AppInitializer() {
    }
    @NonNull
    public static AppInitializer getInstance() {
        // The field is read once into a local. The second read inside the lock catches an instance
        // created by another thread between the first check and taking the lock.
        AppInitializer tmp = instance;
        if (tmp == null) {
            synchronized (AppInitializer.class) {
                tmp = instance;
                if (tmp == null) {
                    tmp = new AppInitializer();
                    instance = tmp;
                }
            }
        }
        return tmp;
    }

    /**
     * The cast is unchecked, so a wrong C only fails with ClassCastException where the caller uses
     * the result; getCoreAs checks at the call instead.
     */
    @SuppressWarnings({"unchecked"})
    @NonNull
    public static <C extends AdsSetup> C getCore() {
        return (C) getInstance().core;
    }

    /**
     * Class.cast throws ClassCastException here if the core is not a C, and passes null through
     * while initialize has not run.
     */
    @NonNull
    public static <C extends AdsSetup> C getCoreAs(@NonNull Class<C> clazz) {
        return clazz.cast(getInstance().core);
    }

    /**
     * The core's event hub is registered on the calling thread first; core.initialize is then
     * handed to an AsyncTask's doInBackground.
     */
    private void initCore(@NonNull AdsSetup core) {
        core.getEventHub().register();
        new AsyncTask<Void>() {
            @Override
            protected Void doInBackground() {
                core.initialize();
                return null;
            }
        }.execute();
    }

    /**
     * Copies the debuggable flag, the tag and a CrashlyticsLogger into the static ErrorLogger.
     * File logging into the Logger directory from AppDirs is turned on only when the config
     * enables logging.
     */
    private void configureLogger(@NonNull Context context, @NonNull Config config, @NonNull ClassChecker classChecker) {
        ErrorLogger.setDebuggable(Config.isDebuggable(config));
        ErrorLogger.setLoggerTag(Config.getLoggerTag(config));
        ErrorLogger.setLogger(new CrashlyticsLogger(classChecker));
        if (Config.isLoggingEnabled(config)) {
            File dir = AppDirs.getDirectory(context, "Logger");
            boolean flag = Config.isLoggingEnabled(config);
            ErrorLogger.enableFileLogging(flag, dir.getAbsolutePath());
        }
    }

    /**
     * Queues a one-off task on the core's task manager; canRun lets it proceed only while the
     * settings report isPgrdBehind.
     */
    private <K extends RemoteConfigBase, C extends AdsSetup> void scheduleStartup(@NonNull final InitCallbacks<K, C> callbacks, @NonNull final AdsSetup core) {
        core.getTaskManager().start(new AsyncTask<Void>() {
            @Override
            protected Void doInBackground() {
                Pair<Integer, Integer> pair = core.getSettings().getVersionPair();
                // The pair's first value goes to paidVersionSeen and its second to versionCode.
                // The callback sees both before markPaidVersionSeen updates the settings.
                callbacks.onPairReceived(pair.first, pair.second);
                core.getSettings().markPaidVersionSeen();
                return null;
            }

            @Override
            public boolean canRun() {
                return core.getSettings().isPgrdBehind();
            }
        });
    }

    @Nullable
    public Config getConfig() {
        return config;
    }

    @Nullable
    public Context getAppContext() {
        return appContext;
    }

    @Nullable
    public RemoteConfigBase getSession() {
        return session;
    }

    /**
     * Throws ClassCastException if the session is of another type, and yields null before
     * initialize.
     */
    @NonNull
    public <T extends RemoteConfigBase> T getSessionAs(@NonNull Class<T> clazz) {
        return clazz.cast(session);
    }

    public <K extends RemoteConfigBase, C extends AdsSetup> void initialize(@NonNull Application app,
                                                                            @NonNull InitCallbacks<K, C> callbacks) {
        // Repeat calls are ignored once context, config and session are all set. A call that threw
        // before the session was stored leaves isInitialized false, so the next call runs the
        // whole sequence again.
        if (isInitialized()) return;

        AppContext.checkNotNull(callbacks, "Callbacks must not be null");
        Context context = app.getApplicationContext();
        this.appContext = context;
        AppContext.checkNotNull(context, "Application context must not be null");
        Config config = callbacks.getConfig();
        this.config = config;
        AppContext.checkNotNull(config, "Config must not be null");
        // Config leaves the logger class null by default, so setLoggerClass must have been called
        // or initialization stops here.
        AppContext.checkNotNull(config.getLoggerClass(), "Logger class must not be null");

        // Key and secret come from JPEG initialised with the configured log level, not from
        // the config.
        JPEG jpeg = new JPEG();
        JPEG jpegConfigured = jpeg.init(context, Config.getLogLevel(config));
        String key = jpegConfigured.getKey();
        String secret = jpegConfigured.getSecret();
        // Missing credentials: fail with an empty stack trace
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            RuntimeException ex = new RuntimeException();
            ex.setStackTrace(new StackTraceElement[0]);
            throw ex;
        }

        AppCredentials params = new AppCredentials(key, secret);

        Tracker.getInstance().start(app);

        // This AppContext supplies the class checker used by configureLogger and the analytics
        // that receive the campaign ids.
        AppContext data = AppContext.builder().withContext(context);
        // createSession is the first factory call and receives the credentials; billing and core
        // below are both built from the session it returns.
        K session = callbacks.createSession(params);
        this.session = session;
        AppContext.checkNotNull(session, "Session must not be null");

        configureLogger(context, config, data.getClassChecker());

        data.getAnalytics().setCampaignIds(session.getCampaignC(), session.getCampaignB(), session.getCampaignA());

        Binder<? extends PlacementLoader> billing = callbacks.createLifecycle(session);
        AppContext.checkNotNull(billing, "Billing must not be null");

        AdsSetup core = callbacks.createCore(session);
        this.core = core;
        AppContext.checkNotNull(core, "Core must not be null");

        // The core gets its context, data and billing before initCore and startBilling run.
        core.setContext(context);
        core.setData(data);
        core.setBilling(billing);
        initCore(core);
        core.startBilling();
        // The main task is tried only when the session reports itself enabled; onSessionCreated
        // fires either way, after billing has started.
        if (session.isEnabled()) {
            core.getMainTaskController().tryStartTask();
        }
        callbacks.onSessionCreated(session);
        // The version-pair task is queued last, after the caller has been told of the session.
        scheduleStartup(callbacks, core);
    }

    /**
     * True once initialize has stored context, config and session; each is assigned before its own
     * null check.
     */
    public boolean isInitialized() {
        return appContext != null && config != null && session != null;
    }

    /**
     * initialize calls these in a fixed order: getConfig, createSession, createLifecycle,
     * createCore, onSessionCreated, and then onPairReceived from the queued task, if that task
     * runs.
     */
    public interface InitCallbacks<K extends RemoteConfigBase, C extends AdsSetup> {
        @NonNull
        Config getConfig();

        @NonNull
        K createSession(@NonNull AppCredentials params);

        @NonNull
        Binder<? extends PlacementLoader> createLifecycle(@NonNull K session);

        @NonNull
        C createCore(@NonNull K session);

        void onSessionCreated(@NonNull K session);

        void onPairReceived(int paidVersionSeen, int versionCode);
    }

    /**
     * Fluent settings builder. Unset fields keep defaults of 0, empty strings, false, and null for
     * loggerTag and loggerClass; the package-private static readers serve AppInitializer's logger
     * and JPEG setup.
     */
    public static class Config {

        private boolean debuggable;
        private boolean loggingEnabled;
        private String loggerTag;
        private int logLevel = 0;
        private String applicationId = "";
        private String appName = "";
        private String buildType = "";
        private boolean debugging;
        private Class<? extends LoggerBase> loggerClass;
        private int versionCode = 0;
        private String versionName = "";
        static boolean isLoggingEnabled(@NonNull Config c) {
            return c.loggingEnabled;
        }
        static boolean isDebuggable(@NonNull Config c) {
            return c.debuggable;
        }
        static String getLoggerTag(@NonNull Config c) {
            return c.loggerTag;
        }
        static int getLogLevel(@NonNull Config c) {
            return c.logLevel;
        }

        @NonNull
        public static Config create() {
            return new Config();
        }

        @NonNull
        public String getApplicationId() {
            return applicationId;
        }

        @NonNull
        public String getAppName() {
            return appName;
        }

        @NonNull
        public Class<? extends LoggerBase> getLoggerClass() {
            return loggerClass;
        }

        public int getVersionCode() {
            return versionCode;
        }

        @NonNull
        public String getVersionName() {
            return versionName;
        }

        public boolean isDebugging() {
            return debugging;
        }

        @NonNull
        public Config setApplicationId(@NonNull String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        @NonNull
        public Config setAppName(@NonNull String appName) {
            this.appName = appName;
            return this;
        }

        @NonNull
        public Config setBuildType(@NonNull String buildType) {
            this.buildType = buildType;
            return this;
        }

        @NonNull
        public Config setDebugging(boolean debugging) {
            this.debugging = debugging;
            return this;
        }

        @NonNull
        public Config setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        @NonNull
        public Config setLoggerClass(@NonNull Class<? extends LoggerBase> loggerClass) {
            this.loggerClass = loggerClass;
            return this;
        }

        @NonNull
        public Config setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        @NonNull
        public Config setVersionName(@NonNull String versionName) {
            this.versionName = versionName;
            return this;
        }

        /**
         * Sets all three logger options together; a null tag is passed straight to
         * ErrorLogger.setLoggerTag.
         */
        @NonNull
        public Config setLoggerOptions(@Nullable String loggerTag, boolean debuggable, boolean loggingEnabled) {
            this.loggerTag = loggerTag;
            this.debuggable = debuggable;
            this.loggingEnabled = loggingEnabled;

            return this;
        }
    }
}
