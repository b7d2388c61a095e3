/*
 * Runs the purchase path from start to finish. StandInStore is given a catalogue, the app's
 * billing router refreshes from it, and the tests then drive the item screen, the paywall and the
 * alarm button. A locked reminder opens the paywall, and a purchase attempt from the paywall ends
 * in the billing error with nothing unlocked. A purchase recorded in the store unlocks the
 * feature, turns ads off and sets the billing level. A store with no products makes the paywall
 * close itself. core comes from AppHost.start() before each test and is shared by the helpers.
 */
package com.alravia.notewidgetold.view.activity

import android.Manifest
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.adengine.AdsRegistry
import app.billing.BillingListener
import app.checker.AppHost
import app.core.AppCore
import com.alravia.notewidgetold.R
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.StandInStore
import com.fenlavo.billing.widget.ProductButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AppStart

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp; lateinit throws if a helper reads it before then.
     */
    private lateinit var core: AppCore

    @Before
    fun setUp() {
        core = AppHost.start()
    }

    /** The store's catalogue, and the app's refresh of product details and purchases from it. */
    private fun sell(vararg products: SkuDetails) {
        StandInStore.addProducts(*products)
        // Flag for the await below; the listener's onComplete sets it once the refresh has
        // finished.
        var done = false
        core.router.addListener(object : BillingListener() {
            override fun onComplete() {
                done = true
            }
        }).start(true)
        AppStart.await { done }
    }

    private fun openPaywall(intent: Intent = Intent(app, AppPayWallActivity::class.java)) =
        Robolectric.buildActivity(AppPayWallActivity::class.java, intent).setup().get()

    @Test
    fun lockedRemindersOpenThePaywallAndAPurchaseThroughTheStoreUnlocksThem() {
        sell(SkuDetails("subs_monthly", "subs", "€3.00", 3_000_000, "EUR", "P1M"),
            SkuDetails("subs_annual", "subs", "€24.00", 24_000_000, "EUR", "P1Y"))
        core.noteDatabase.createDefaultTable(0)
        // createDefaultTable(0) made a table for widget 0; its page number identifies that table,
        // and the item screen opens its first note.
        val table = core.widgetPrefs.getPageNumber(0)
        val itemIntent = Intent(app, ItemActivity::class.java)
            .putExtra("page_number", table).putExtra("item_id", core.noteDatabase.getNotesOfTable(table)[0].getItemId())
        val item = Robolectric.buildActivity(ItemActivity::class.java, itemIntent).setup().get()
        AppStart.settle()

        // While feature 4 is locked, tapping the alarm button starts the paywall instead of the
        // alarm form.
        AppStart.tap(item.findViewById(R.id.alarm_button))
        assertFalse(core.features.isUnlocked(4))
        val paywallIntent = shadowOf(item).nextStartedActivity
        assertEquals(AppPayWallActivity::class.java.name, paywallIntent.component!!.className)

        val paywall = openPaywall(paywallIntent)
        val monthly = paywall.findViewById<ProductButton>(R.id.paywall_monthly_purchase)
        // The label fills in only after the prices arrive, so the test waits for any text before
        // checking that it holds the monthly price.
        AppStart.await { monthly.labelTextView.text.isNotEmpty() }
        assertTrue(monthly.labelTextView.text.contains("€3.00"))
        // The footer links to the policies that the app's settings name.
        val links = (paywall.findViewById<TextView>(R.id.paywall_footer).text as Spanned).getSpans(0, Int.MAX_VALUE, URLSpan::class.java)
        // Only the last two spans are compared, so links earlier in the footer do not affect the
        // result.
        assertEquals(listOf("https://localhost/privacy", "https://localhost/terms"), links.map { it.url }.takeLast(2))
        // A click before any purchase is recorded ends in the billingError dialog, and feature 4
        // stays locked.
        monthly.performClick()
        AppStart.settle()
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.billingError), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(core.features.isUnlocked(4))

        // Recording the purchase in the store is enough to unlock feature 4 without another click;
        // the await returns once the unlock is seen.
        StandInStore.recordPurchase("subs_monthly")
        AppStart.await { core.features.isUnlocked(4) }
        assertTrue(AdsRegistry.getInstance().getController()!!.isAdFree())
        // The monthly subscription gives level 3 but not level 4.
        assertTrue(core.getBillingRouter().hasLevel(3))
        assertFalse(core.getBillingRouter().hasLevel(4))
        assertFalse(paywall.isFinishing)
        paywall.findViewById<android.view.View>(R.id.paywall_close).performClick()
        assertTrue(paywall.isFinishing)

        // With the feature unlocked and the notification permission granted, the same tap shows
        // AlarmDialogFragment instead of starting an activity.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppStart.tap(item.findViewById(R.id.alarm_button))
        assertNull(shadowOf(item).nextStartedActivity)
        // Activity.getFragmentManager is deprecated, and the dialog is looked up there by its tag.
        @Suppress("DEPRECATION")
        assertNotNull(item.fragmentManager.findFragmentByTag("AlarmDialogFragment"))
    }

    @Test
    fun thePaywallClosesWhenTheStorePricesNothing() {
        // Refreshing with an empty catalogue leaves nothing to price, and the paywall is expected
        // to finish by itself.
        sell()
        val paywall = openPaywall()
        AppStart.await { paywall.isFinishing }
    }
}
