/*
 * Drives the launcher and privacy policy screens under Robolectric. The main looper is advanced by
 * hand, so timed pages and click handlers run in step with the assertions. The first test walks a
 * first launch through the intro, then checks that a second launch in the same process skips it
 * and goes straight to help. The second test starts from a widget screen and checks that the
 * policy screen is requested until its consent step is answered. Both tests rely on progress from
 * an earlier screen still being there when a later activity opens.
 */
package com.alravia.notewidgetold.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import app.storage.ErrorLogger
import app.ui.CrashlyticsLogger
import onboarding.R
import com.alravia.notewidgetold.notes.Notes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import page.ShowcaseFragment
import page.WelcomePage
import testing.AppStart
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Before
    fun setUp() {
        AppStart.start()
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the returned
     * activity already has its views attached.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Moves the main looper forward by the welcome page's duration, so its delayed step has run
     * before the test looks for the next page.
     */
    private fun passWelcome() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WelcomePage.WELCOME_MS))

    /**
     * Takes the next intent this activity started off Robolectric's list, or gives null if it
     * started none; a second call does not see the same intent again.
     */
    private fun Activity.opened(): String? = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun theFirstLaunchRunsTheIntroThenOpensHelpAndLaterOnesOnlyTheConsent() {
        val first = open(LauncherActivity::class.java)
        passWelcome()
        // Once the welcome delay has passed, the content container holds the showcase page.
        assertTrue(first.supportFragmentManager.findFragmentById(R.id.content) is ShowcaseFragment)
        // Showcase, confirmation, (the consent answers at once), guide, final page.
        repeat(4) {
            // Each click is followed by an idle, so the page change it posts has run before the
            // next click looks up the action view.
            first.requireViewById<View>(R.id.action).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(first.isFinishing)
        assertEquals(NoteHelpActivity::class.java.name, first.opened())
        // The consent step let the crash logger collect (and count towards its deferred sync).
        assertEquals(true, (ErrorLogger.getLogger() as CrashlyticsLogger).getConsent())

        // A second launcher opened in the same process finishes at once and opens help directly,
        // so the intro does not run twice.
        val later = open(LauncherActivity::class.java)
        assertTrue(later.isFinishing)
        assertEquals(NoteHelpActivity::class.java.name, later.opened())
    }

    @Test
    fun aWidgetScreenShowsThePrivacyPolicyUntilItsConsentStepHasAnswered() {
        // A process started from the widget: the intro has not run.
        val title = Notes.open(TitleActivity::class.java, Notes.place())
        AppStart.settle()
        Notes.confirm(false) // the promo comes first: "no"
        // The pause and resume cycle, followed by settle, is what makes the title screen start its
        // next screen in this test.
        title.pause().resume()
        AppStart.settle()
        val intent = shadowOf(title.get()).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component!!.className)

        // The policy screen is opened with the exact intent the title screen sent, so any extras
        // in it reach the screen.
        val policy = open(PrivacyPolicyActivity::class.java, intent)
        passWelcome()
        val link = policy.requireViewById<TextView>(R.id.title).text as Spanned
        // The title text must carry exactly one link span; single() fails if there are none or
        // several.
        assertEquals("http://privacy.example/notetodo-lite-pp", link.getSpans(0, link.length, URLSpan::class.java).single().url)
        // Showcase, confirmation; the consent answers at once.
        repeat(2) {
            policy.requireViewById<View>(R.id.action).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        title.pause().resume()
        AppStart.settle()
        // After the two steps the same pause and resume starts nothing, which shows that the
        // consent answer was kept.
        assertNull(shadowOf(title.get()).nextStartedActivity)
    }
}
