package app.storage

import android.content.Context
import app.credentials.AppCredentials
import app.crypto.CampaignStrategy
import app.crypto.Encryption
import tracking.Tracker

/**
 * The app's storage and resources, created once by builder().withContext(context) at start-up and
 * then reached through getInstance().
 */
class AppContext private constructor(val context: Context) {

    val res = AppResources(context)

    val tinyDB = TinyDB(context)

    val encryption = Encryption(context.packageName)

    /**
     * The same object as res.
     */
    val resources: AppResources get() = res

    fun getPreferences(): TinyDB = tinyDB

    fun getCrypto(): Encryption = encryption

    fun getPalette(): AppResources = res

    fun getClassChecker(): ClassChecker = res

    fun getAnalytics(): Tracker = Tracker.getInstance()

    fun getStrategyFactory(): StrategyFactory = StrategyFactory(context.packageName)

    /**
     * The decrypted value under key, or null when it is absent or can't be decrypted.
     */
    fun readEncrypted(strategy: CampaignStrategy, key: String): String? {
        val stored = tinyDB.getString(key, "")
        if (stored.isEmpty()) return null
        return try {
            strategy.decrypt(stored)
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            null
        }
    }

    /**
     * A null value removes the key.
     */
    fun writeEncrypted(strategy: CampaignStrategy, key: String, value: String?) {
        tinyDB.putString(key, value?.let { strategy.encrypt(it) })
    }

    fun remove(key: String) {
        tinyDB.remove(key)
    }

    /**
     * Makes the AES for a set of credentials; without credentials the app's own key is used.
     */
    class StrategyFactory(private val seed: String) {
        fun create(credentials: AppCredentials?): CampaignStrategy =
            CampaignStrategy(
                CampaignStrategy.AES,
                if (credentials == null) "$seed:aes" else "${credentials.id}:${credentials.token}"
            )
    }

    class Builder internal constructor() {
        /**
         * Creates the instance on the first call and returns it on every later one for the same
         * application.
         */
        fun withContext(context: Context): AppContext = synchronized(AppContext::class.java) {
            val app = context.applicationContext ?: context
            instance?.takeIf { it.context === app } ?: AppContext(app).also { instance = it }
        }
    }

    companion object {
        @Volatile
        private var instance: AppContext? = null

        @JvmStatic
        fun builder(): Builder = Builder()

        /**
         * Throws before start-up has built the instance.
         */
        @JvmStatic
        fun getInstance(): AppContext = checkNotNull(instance) { "AppContext is not built yet" }

        @JvmStatic
        fun get(): AppContext = getInstance()

        @JvmStatic
        fun instance(): AppContext = getInstance()

        @JvmStatic
        fun <T> checkNotNull(value: T?, message: String): T {
            if (value == null) throw NullPointerException(message)
            return value
        }
    }
}
