/*
 * Holds the app's shared helpers, each built lazily on first read, exposes a theme manager as the
 * values holder and gates premium features on the billing level; initialize() runs the parent
 * setup first, then forces three of the helpers into being.
 */
package app.core

import android.annotation.SuppressLint
import app.ads.AdsSetup
import app.base.AppInitializer
import app.data.ActionIcons
import app.keys.AppKeys
import app.sql.SqlStatements
import app.settings.SettingsHelper
import app.ui.ThemeManager
import text.LabelSet

@SuppressLint("StaticFieldLeak")
class AppCore : AdsSetup() {

    val billingKeys by lazy { AppInitializer.getInstance().getSessionAs(AppKeys::class.java) }
    val actionIcons by lazy { ActionIcons() }
    val sqlStatements by lazy { SqlStatements() }
    /**
     * Reading this also creates sqlStatements, since the database is built with it.
     */
    val noteDatabase by lazy { NoteDatabase(AppInitializer.getInstance().getAppContext(), sqlStatements) }
    val settingsHelper by lazy { SettingsHelper() }
    val widgetPrefs by lazy { WidgetPrefs() }

    /**
     * NONE mode skips locking, so the first access must come from one thread; the manager starts
     * in night mode.
     */
    private val themeManager by lazy(mode = LazyThreadSafetyMode.NONE) {
        ThemeManager(data.tinyDB)
                .apply { setNightMode(true) }
    }
    override val valuesHolder: ThemeManager get() = themeManager

    /**
     * The premium features: reminders (4) come with any premium purchase (level 3 or higher).
     */
    val features = Features()

    inner class Features {
        // Only REMINDERS can be unlocked; for any other number the comparison fails first and the
        // billing level is never asked.
        fun isUnlocked(feature: Int): Boolean = feature == REMINDERS && getBillingRouter().hasLevel(3)
    }

    fun getLabels() = LabelSet(context)

    override fun initialize() {
        super.initialize()

        // initialize appCore instances
        billingKeys; actionIcons; sqlStatements
    }

    companion object {
        const val REMINDERS = 4
    }

}
