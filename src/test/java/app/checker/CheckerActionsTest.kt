/*
 * Robolectric tests of the checks a screen runs when it resumes: force update, the promo dialog,
 * the rating dialog, the in-app review and the paywall offer. Each test starts from
 * AppHost.start(), so the start-up sync cannot overwrite settings the test sets. It then changes
 * one input (remote settings, counters, the config repository or subscription data) and opens a
 * screen. Building a screen and clicking a dialog button are each followed by AppStart.settle()
 * before anything is checked. tearDown resets the SubscriptionManager data and the helper flag
 * that setUp enabled.
 */
package app.checker

import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.base.AppInitializer
import app.billing.SubscriptionManager
import app.billing.model.SubscriptionData
import app.billing.task.MainTask
import app.config.AppSettings
import app.core.AppCore
import app.remote.SettingsPayload
import app.storage.ErrorLogger
import app.storage.LogCallback
import app.task.TaskListener
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.view.activity.AppPayWallActivity
import com.alravia.notewidgetold.view.activity.TitleActivity
import com.fenlavo.common.view.activity.InfoActivity
import onboarding.ConsentManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import testing.AppStart

/** Each resume of a screen runs its checks; the last matching check's code picks the action. */
@RunWith(RobolectricTestRunner::class)
class CheckerActionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var core: AppCore

    @Before
    fun setUp() {
        core = AppHost.start()
        // A user who has rated, answered the promo and been through the consent step.
        core.settings.markRated()
        core.settingsHelper.setEnabled(true)
        ConsentManager.setConsentNeeded(false)
    }

    @After
    fun tearDown() {
        SubscriptionManager.updateFrom(null)
        core.settingsHelper.setEnabled(false)
    }

    /**
     * Applies remote settings given as JSON by merging a parsed SettingsPayload into the app
     * settings.
     */
    private fun remoteSettings(json: String) =
        core.settings.merge(SettingsPayload().apply { parseJson(JSONObject(json)) })

    /**
     * Opens the title screen for widget 7 and settles afterwards, so the checks its resume starts
     * have run before the test looks.
     */
    private fun titleScreen() = Robolectric.buildActivity(
        TitleActivity::class.java, Intent(app, TitleActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
    ).setup().also { AppStart.settle() }

    private fun openTitle(): TitleActivity = titleScreen().get()

    /**
     * The promo dialog is told apart from other dialogs by its neutral button, which reads the
     * string later.
     */
    private fun promoShown() = (ShadowDialog.getLatestDialog() as AlertDialog).run {
        isShowing && getButton(DialogInterface.BUTTON_NEUTRAL).text == app.getString(R.string.later)
    }

    private fun dialogMessage() =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun click(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        AppStart.settle()
    }

    @Test
    fun infoOpensFromTheTitleScreenAndHomeClosesIt() {
        val title = openTitle()
        AppStart.tap(title.findViewById(R.id.info_button))
        val intent = shadowOf(title).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, intent.component!!.className)

        val info = Robolectric.buildActivity(InfoActivity::class.java, intent).setup().get()
        info.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(info.isFinishing)
    }

    @Test
    fun aForceUpdateShowsItsDialogAndLaterClosesTheScreen() {
        remoteSettings("""{"appVersion":30,"appVersionMin":30,"payment":true,"ratingType":1}""")
        // Reset before the screen is built, since the screen's resume is where the check runs.
        core.settings.resetVersionCheckTime()
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        AppStart.settle()

        val appName = AppInitializer.getInstance().config!!.appName
        assertEquals(app.getString(R.string.force_update, appName), dialogMessage())
        assertFalse(info.isFinishing)
        // The negative button closes the screen that showed the dialog.
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(info.isFinishing)
    }

    @Test
    fun thePromoComesBackOnEachResumeUntilAnswered() {
        // With the helper disabled, the promo is shown. The neutral answer lets it come back on
        // the next resume, and the negative answer ends it.
        core.settingsHelper.setEnabled(false)
        val title = titleScreen()
        assertTrue(promoShown())
        click(DialogInterface.BUTTON_NEUTRAL)
        title.pause().resume()
        AppStart.settle()
        assertTrue(promoShown())
        click(DialogInterface.BUTTON_NEGATIVE)
        title.pause().resume()
        AppStart.settle()
        assertFalse(promoShown())
    }

    @Test
    fun theRatingDialogsRateOpensTheAppsStorePage() {
        AppSettings.resetCounters()
        // After the config repository is updated with 1, the title screen shows the rating dialog,
        // whose neutral button opens the store page.
        core.configRepository.update(1)
        openTitle()
        assertEquals(app.getString(R.string.rate_message), dialogMessage())
        click(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun aDueReviewStartsPlayReviewWhichFailsWithoutTheStoreAndIsOnlyLogged() {
        val logged = mutableListOf<String>()
        // The app's logger is kept here and put back in finally, so the recording logger cannot
        // reach later tests.
        val appLogger = ErrorLogger.getLogger()
        ErrorLogger.setLogger(object : LogCallback {
            override fun sendUnsentReports() {}
            override fun isReady() = true
            override fun setCollectionEnabled(e: Boolean?) {}
            override fun log(message: String) {
                logged += message
            }
            override fun recordException(throwable: Throwable) {}
        })
        try {
            AppSettings.resetCounters()
            core.configRepository.update(2)
            openTitle()
            // The review fails where no store is installed. The failure shows up only as a log
            // line, and the rating stays due.
            AppStart.await { logged.any { it.startsWith("in-app review error") } }
            assertTrue(core.settings.shouldShowRating())
        } finally {
            ErrorLogger.setLogger(appLogger)
        }
    }

    @Test
    fun aMatchingPaywallOfferOpensThePaywall() {
        // Subscription data with a pwl section whose showOnly is false is enough for opening the
        // title screen to start the paywall.
        SubscriptionManager.updateFrom(SubscriptionData().apply { parseJson(JSONObject("""{"pwl":{"showOnly":false}}""")) })
        val next = shadowOf(openTitle()).nextStartedActivity
        assertEquals(AppPayWallActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun thePromoDialogSetsThePromoSettingAndOnlyShowStartsASync() {
        var syncs = 0
        var ended = 0
        // Counts syncs of the main task: onStart begins one, and onCancel or onError ends it.
        core.mainTaskController.sendEvent(object : TaskListener<MainTask.TaskResponse> {
            override fun onStart() {
                syncs++
            }

            override fun onCancel() {
                ended++
            }

            override fun onError(e: Throwable) {
                ended++
            }
        })
        val title = openTitle()
        val answers = listOf(DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)
        val seen = answers.map { button ->
            AppStart.await { ended == syncs } // a sync the screen's resume started
            val before = syncs
            // Disabled before each dialog, so the answer's effect on the flag shows in the pair
            // recorded below.
            core.settingsHelper.setEnabled(false)
            title.showRateDialog()
            click(button)
            core.settingsHelper.isEnabled() to syncs - before
        }
        // Neutral leaves the helper disabled. Negative enables it. Positive enables it and also
        // starts one sync.
        assertEquals(listOf(false to 0, true to 0, true to 1), seen)
        // Waits for the sync that the positive answer started to end.
        AppStart.await { ended == syncs }
    }
}
