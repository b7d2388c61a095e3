/*
 * Robolectric tests of the billing layer. The catalogue served by StandInStore is loaded through
 * the app's refresher into PurchaseOffers, which then answers purchase state, status titles and
 * priced paywall sections. startBilling must run before any check that reads prices or purchases,
 * since the offers only know products once a reload has ended. The other tests drive
 * PurchaseController, PaywallView and SubscriptionManager directly, without the refresher.
 * SubscriptionManager is called on its type and keeps the data a test gives it until
 * updateFrom(null) clears it.
 */
package app.billing

import android.app.Activity
import android.os.Looper
import android.util.SparseArray
import app.billing.PurchaseCallbacks.BillingCallback
import app.billing.model.Product
import app.billing.model.ProductItem
import app.billing.model.SubscriptionData
import app.core.AppCore
import app.core.PurchaseOffers
import testing.AppStart
import testing.AppStart.await
import app.model.Placement
import app.storage.AppContext
import app.task.TaskListener
import app.task.TaskManager
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.StandInStore
import com.fenlavo.billing.widget.BasePurchaseView
import com.fenlavo.billing.widget.PaywallView
import com.fenlavo.billing.widget.ProductButton
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val res get() = AppContext.get().res
    private lateinit var core: AppCore
    private lateinit var offers: PurchaseOffers
    /**
     * Counts the reloads seen by the listener that startBilling registers. JUnit builds a new test
     * object for each test, so the count starts at zero every time.
     */
    private var loads = 0

    /**
     * Each price is given twice, as display text and as an amount in millionths, so 5_000_000 is
     * €5.00. The subscriptions carry ISO 8601 periods: P1M for one month and P1Y for one year.
     */
    private val adFree = SkuDetails("ad_free", "inapp", "€5.00", 5_000_000, "EUR")
    private val monthly = SkuDetails("subs_monthly", "subs", "€3.00", 3_000_000, "EUR", "P1M")
    private val annual = SkuDetails("subs_annual", "subs", "€24.00", 24_000_000, "EUR", "P1Y")

    @Before
    fun setUp() {
        core = AppStart.start()
        offers = core.billing as PurchaseOffers
    }

    /** The store now sells the catalogue: the app refreshes it and its offers reload. */
    private fun startBilling(vararg catalogue: SkuDetails) {
        StandInStore.addProducts(*catalogue)
        // Each onCancel callback is counted as the end of one reload of the offers.
        offers.register(object : TaskListener<PurchaseManager> {
            override fun onCancel() {
                loads++
            }
        })
        core.getRefresher().start(true)
        // The start's own load may end first: wait for the load that knows the catalogue.
        await { loads >= 1 && offers.purchaseManager().getKnownSkuDetails().size == catalogue.size }
    }


    @Test
    fun unpaidUntilATestRecordsAPurchaseThroughTheStore() {
        startBilling(adFree, monthly, annual)
        assertTrue(offers.isBillingAvailable())
        assertFalse(offers.purchaseManager().isPurchased(2))
        assertFalse(offers.hasLevel(4))
        assertEquals(res.getString(BillingStrings.TITLE_DEFAULT), offers.getStatusName())

        // The purchase reaches the offers asynchronously, so the test waits for the level to
        // appear before it checks the rest.
        StandInStore.recordPurchase("subs_annual")
        await { offers.hasLevel(4) }

        assertTrue(offers.hasLevel(4))
        assertTrue(offers.purchaseManager().isPurchased(2))
        assertFalse(offers.hasLevel(6))
        assertEquals(res.getString(BillingStrings.TITLE_ANNUAL), offers.getStatusName())
        // Twelve is the annual product's P1Y period counted in months.
        assertEquals(12, offers.purchaseManager().getProductPeriod("subs_annual"))
    }

    @Test
    fun offersArePricedFromTheStoreCatalogue() {
        startBilling(adFree, monthly, annual)
        val sections = offers.getSubsProducts()

        // valueAt(0) takes the entry with the smallest key in the section's SparseArray.
        val oneTime = sections[2].products.valueAt(0)
        assertEquals(7, oneTime.type)
        assertEquals("€5.00", oneTime.description())

        val premium = sections[5]
        val month = premium.products[Placement.Id.PREMIUM_MONTHLY.ordinal]
        val year = premium.products[Placement.Id.PREMIUM_ANNUAL.ordinal]
        assertEquals(res.formatString(BillingStrings.PERIOD_FORMAT_DURATION, "€3.00"), month.label().toString())
        assertEquals(res.formatQuantity(Plurals.DURATION, 12), year.title())
        // €2.00 is the annual €24.00 spread over twelve months.
        assertEquals("€2.00\n" + res.getString(BillingStrings.PRICE_NOTE), year.description())
        // Twelve monthly payments of €3.00 make €36.00. The annual €24.00 saves €12.00 of that, a
        // third, which is shown as 33.
        assertEquals(res.formatString(BillingStrings.DISCOUNT_FORMAT, 33), year.discount())
        assertFalse(month.isPurchased() || year.isPurchased() || oneTime.isPurchased())
    }

    @Test
    fun noOffersWithoutProductDetails() {
        // With an empty catalogue, the await in startBilling ends with the first reload, since
        // zero known products already match zero given.
        startBilling()
        assertEquals(0, offers.getSubsProducts().size())
        assertEquals(0, offers.getInAppProducts().size())
    }

    @Test
    fun aPurchaseAttemptEndsInTheStoreError() {
        // No startBilling here: the product is only added to the store, and the controller is
        // built on its own, outside the refresher.
        StandInStore.addProducts(SkuDetails("donate_2", "inapp", "€1.00", 1_000_000, "EUR"))
        val errors = mutableListOf<BillingError>()
        var reloads = 0
        val controller = PurchaseController.Factory(app, BillingCallback(app, TaskManager())).create(object : BillingListener() {
            override fun onError(e: BillingError) {
                errors += e
            }

            override fun onSubscriptionPrefsChanged(prefs: SubscriptionPrefs) {
                reloads++
            }
        })
        // Marking the controller as disconnected reports its subscription prefs exactly once, as
        // the count shows.
        controller.setConnected(false)
        assertEquals(1, reloads)

        controller.buyInApp("donate_2", Robolectric.buildActivity(Activity::class.java).get())
        // The purchase fails with one error carrying code 2, and the SKU is not recorded as owned
        // afterwards.
        assertEquals(listOf(2), errors.map { it.code })
        assertFalse(SubscriptionManager.isOwned("donate_2"))
    }

    @Test
    fun paywallButtonsForwardOnlyPricedProducts() {
        val view = PaywallView(app)
        // A fully priced item. The annual item below gets none of these setters, so its button is
        // expected to stay disabled and to ignore clicks.
        val month = ProductItem(3, "3", "subs_monthly", null, null).apply {
            setTitle("1 month"); setLabel("€3.00"); setPrice("€3.00"); setDescription("per month")
        }
        val unpriced = ProductItem(6, "4", "subs_annual", null, 4)
        val selected = mutableListOf<ProductItem>()
        view.setBuyRequest(object : BasePurchaseView.PurchaseListener {
            override fun onProductSelected(item: ProductItem) {
                selected += item
            }
        })
        val items = SparseArray<ProductItem>().apply { put(4, month); put(5, unpriced) }
        // bindData returns true for a product that has items, and false, at the end, for one with
        // an empty array.
        assertTrue(view.bindData(Product(5, "Premium", "", null, listOf(R.drawable.ic_check_circle to "No ads"), null, items)))

        view.findViewById<ProductButton>(R.id.paywall_monthly_purchase).performClick()
        val annualButton = view.findViewById<ProductButton>(R.id.paywall_annual_purchase)
        annualButton.performClick()
        // Only the priced monthly item reaches the listener; the click on the unpriced annual
        // button adds nothing.
        assertEquals(listOf(month), selected)
        assertFalse(annualButton.isEnabled)
        assertFalse(view.findViewById<ProductButton>(R.id.paywall_one_time_purchase).isShown)
        assertFalse(view.bindData(Product(5, "Premium", "", null, null, null, SparseArray())))
    }

    @Test
    fun remotePaywallSettingsAreKeptAndReplaceOnUpdate() {
        // The start-up's settings fetch has applied its subscription data.
        AppStart.await { core.settings.privacyPolicy.orEmpty().isNotEmpty() }
        val data = SubscriptionData().apply {
            // One placement with id 9, of type inapp, with the single SKU extra, and showPercent
            // turned off.
            parseJson(JSONObject("""{"showPercent":false,"pls":[{"id":"9","type":"inapp","skus":["extra"]}]}"""))
        }
        SubscriptionManager.updateFrom(data)
        assertEquals(listOf("extra"), SubscriptionManager.getPlacement("9")?.skus())
        assertFalse(SubscriptionManager.showPercent()!!)
        // PaywallConfig.load() reads back the same placement, so data set through updateFrom also
        // reaches the paywall configuration.
        assertEquals("extra", PaywallConfig().apply { load() }.placements!!.single().sku)

        // Updating with null drops the placements set above.
        SubscriptionManager.updateFrom(null)
        assertNull(SubscriptionManager.getPlacement("9"))
    }
}
