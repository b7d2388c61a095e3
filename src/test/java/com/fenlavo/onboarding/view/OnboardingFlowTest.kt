/*
 * Robolectric tests drive an onboarding activity through its request sequence. They check which
 * request types it shows, which fragment fills the content view and the result code it finishes
 * with. setUp clears the companion's request list and installs an intro screen with two pages and
 * a privacy link. IntroActivity runs that list when a test has set one, and otherwise falls back
 * to the base activity's own requests. Because registerRequests reads the list while the activity
 * is created, a test must set requests before calling start.
 */
package com.fenlavo.onboarding.view

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.onboarding.IntroLinks
import app.onboarding.IntroScreen
import app.storage.AppContext
import consent.OnboardingPage
import onboarding.ConsentManager
import onboarding.R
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
import page.ProgressFragment
import page.ShowcaseFragment
import page.WelcomePage
import steps.Request
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {

    /** Records the requests it is shown; runs [requests] instead of the default intro when set. */
    class IntroActivity : BaseOnboardingActivity() {
        /**
         * Appended before delegating to super, so a request is recorded even when it answers at
         * once and the flow moves straight past it.
         */
        val shown = mutableListOf<Int>()

        override fun onRequest(request: Request) {
            shown += request.type()
            super.onRequest(request)
        }

        override fun registerRequests() {
            // A null list keeps the base activity's default requests; a set list is handed to the
            // registry with this activity and a null second argument.
            requests?.let { requestRegistry.init(this, null, it) } ?: super.registerRequests()
        }

        /**
         * The type of the request on top of the registry, or null when the registry holds none.
         */
        fun current() = requestRegistry.peek()?.type()
    }

    @Before
    fun setUp() {
        // The companion field outlives each test instance, so a list set by one test would
        // otherwise carry into the next.
        requests = null
        AppContext.builder().withContext(RuntimeEnvironment.getApplication())
        ConsentManager.install(object : IntroScreen() {
            // Two pages give the pager its count of 2 checked in the first test; the URL below is
            // the one its title's URLSpan must carry.
            override fun getPages() = listOf(OnboardingPage(R.drawable.onboarding_3), OnboardingPage(R.drawable.onboarding_3))
            override fun createLinks() = object : IntroLinks() {
                override fun getUrl() = "http://privacy.example/pp"
            }
        })
    }

    /**
     * The theme is set on the activity before setup() runs onCreate, so the layout is inflated
     * with the AppCompat theme that has no action bar.
     */
    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls)
        .also { it.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()

    private fun IntroActivity.action() {
        requireViewById<TextView>(R.id.action).performClick()
        // Runs work posted to the main looper, so the next request is already shown when the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Advances the paused main clock by WELCOME_MS, which runs the delayed tasks due by then.
     */
    private fun passWelcome() =
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WelcomePage.WELCOME_MS))

    @Test
    fun introRunsItsRequestsInOrderAndFinishesOk() {
        val activity = start(IntroActivity::class.java)
        // Right after start only the first request, type 7, has been shown.
        assertEquals(listOf(7), activity.shown)
        passWelcome()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content) is ShowcaseFragment)
        val title = activity.requireViewById<TextView>(R.id.title).text as Spanned
        assertEquals("http://privacy.example/pp", title.getSpans(0, title.length, URLSpan::class.java).single().url)
        assertEquals(2, activity.requireViewById<ViewPager>(R.id.pager).adapter!!.count)

        repeat(3) { activity.action() }
        // The consent step (11) answers at once and moves on to the guide.
        assertEquals(listOf(7, 4, 2, 11, 10, 9), activity.shown)
        assertFalse(activity.isFinishing)
        // A fourth action on the last request, type 9, finishes the activity with RESULT_OK.
        activity.action()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun backCancelsTheWelcome() {
        val activity = start(IntroActivity::class.java)
        // Back on the first request cancels the whole flow rather than stepping anywhere.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun backStepsFromTheShowcaseToTheWelcome() {
        val activity = start(IntroActivity::class.java)
        passWelcome()
        activity.onBackPressed()
        // Back on the request after the welcome steps back to type 7 and keeps the activity open.
        assertEquals(7, activity.current())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backOnTheConfirmationLeavesAsCancelled() {
        val activity = start(IntroActivity::class.java)
        passWelcome()
        activity.action()
        // Passing the welcome shows type 4, and one action moves on to type 2.
        assertEquals(2, activity.current())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun progressStateShowsProgressAndBackCancelsIt() {
        // The second request overrides stateCode with "PRG". The flow then shows ProgressFragment
        // instead of moving on, and back from it cancels.
        requests = listOf(Request(4), object : Request(11) {
            override fun stateCode() = "PRG"
        })
        val activity = start(IntroActivity::class.java)
        activity.action()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content) is ProgressFragment)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun emptyStateCodeStepsBack() {
        // Here Request(11) keeps its default stateCode, so the flow steps back and 4 is shown a
        // second time: [4, 11, 4].
        requests = listOf(Request(4), Request(11))
        val activity = start(IntroActivity::class.java)
        activity.action()
        assertEquals(listOf(4, 11, 4), activity.shown)
    }

    @Test
    fun consentActivityFinishesAsNotRequired() {
        // With the installed intro screen, consent counts as required but not needed, so
        // ConsentActivity finishes at once with RESULT_OK.
        val activity = start(ConsentActivity::class.java)
        assertTrue(ConsentManager.isRequired())
        assertFalse(ConsentManager.isConsentNeeded())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    companion object {
        /**
         * Read by IntroActivity.registerRequests; null means the default intro.
         */
        var requests: List<Request>? = null
    }
}
