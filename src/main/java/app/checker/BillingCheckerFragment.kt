/*
 * Shows a paywall that is bound to a product from a BillingViewModel and closes the activity
 * whenever the paywall cannot be used. onViewCreated first finds the views in setupViews, then
 * wires the billing streams in observeBilling, so product, error, message and readiness updates
 * reach an existing PaywallView. Product selection and activity results are forwarded to the
 * billing view model.
 */
package app.checker

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import app.base.R
import app.base.Strings
import app.billing.model.Product
import app.billing.model.ProductItem
import app.storage.AppContext
import com.fenlavo.billing.widget.PaywallView
import com.fenlavo.billing.widget.BasePurchaseView
import com.fenlavo.common.view.viewmodel.BillingViewModel
import com.fenlavo.common.view.viewmodel.CheckerViewModel

open class BillingCheckerFragment : BaseCheckerFragment(R.layout.billing_checker),
    BasePurchaseView.PurchaseListener {

    /**
     * The narrowed return type means the base class's lazy viewModel holds a
     * CheckerViewModel.Info.
     */
    override fun createViewModel(): CheckerViewModel.Info {
        return CheckerViewModel.Info()
    }

    /**
     * Assigned in setupViews, so it must not be read before onViewCreated has run.
     */
    protected lateinit var payWallView: PaywallView
    private var billingViewModel: BillingViewModel? = null


    protected open fun closeScreen() {
        requireActivity().finish()
    }

    protected open fun onPurchasesLoaded(list: SparseArray<Product>?) {
        // The paywall stays open only when key 5 holds a product that payWallView binds.
        if (list == null || list.size() == 0) closeScreen()

        val product = list?.get(5) ?: return closeScreen()
        if (!payWallView.bindData(product)) {
            closeScreen()
        }
    }

    protected open fun observeBilling() {
        // Unlike the checker view model, this one comes from ViewModelProvider and is scoped to
        // this fragment.
        billingViewModel = ViewModelProvider(this)[BillingViewModel::class.java]

        lifecycle.addObserver(billingViewModel!!)
        billingViewModel!!.subsProducts.observe(viewLifecycleOwner) {
            onPurchasesLoaded(it)
        }
        billingViewModel!!.error.observe(viewLifecycleOwner) {
            if (it != null) errorDialog(it).show(requireActivity())
        }

        billingViewModel!!.message.observe(viewLifecycleOwner) {
            if (it != null) messageDialog(
                AppContext.get().resources.getString(Strings.ALERT_TITLE),
                it
            ).show(requireActivity())
        }

        billingViewModel!!.billingReady.observe(viewLifecycleOwner) {
            // Only an explicit false closes the screen, so a null value leaves it open.
            if (it == false) {
                closeScreen()
            }
        }

    }

    protected open fun setupViews(view: View) {
        view.findViewById<ImageButton>(R.id.paywall_close)
            .setOnClickListener { closeScreen() }
        payWallView = view.findViewById(R.id.paywall_purchase_view)
        payWallView.setBuyRequest(this)
    }

    override fun onProductSelected(product: ProductItem) {
        // Depends on observeBilling having set billingViewModel first; otherwise the non-null
        // assertion throws.
        billingViewModel!!.purchase(product, requireActivity())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Purchase flows that return through activity results reach the billing view model here,
        // after the fragment's own handling.
        billingViewModel!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must come first because the subsProducts observer calls bindData on the
        // lateinit payWallView.
        setupViews(view)
        observeBilling()
    }

}
