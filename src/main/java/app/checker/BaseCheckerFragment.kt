/*
 * Hosts the shared checker screen logic: it turns integer action codes from a CheckerViewModel
 * into dialogs, the in-app review flow, a test crash or subclass hooks. The view model is made
 * lazily by the overridable createViewModel, and observeViewModel runs from onViewCreated to wire
 * its result, response and error streams to handleAction, onPurchaseResult and handleError. Dialog
 * buttons update rating and version-check state on the AdsSetup settings, and a finished review
 * flow is reported back to the view model's repository.
 */
package app.checker

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import app.billing.BillingError
import app.billing.task.MainTask
import app.base.AppInitializer
import app.base.Strings
import app.dialog.DialogBuilder
import app.fragment.BaseFragment
import app.config.AppSettings
import app.storage.BackgroundExecutor
import app.storage.AppContext
import app.storage.ErrorLogger
import app.utils.AppUtils
import app.ui.DeviceUtils
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.fenlavo.common.view.viewmodel.CheckerViewModel

abstract class BaseCheckerFragment : BaseFragment {

    constructor() : super()

    constructor(@LayoutRes layoutRes: Int) : super(layoutRes)

    /**
     * Built on first access by a direct createViewModel call, not through ViewModelProvider, so
     * each fragment instance gets its own view model and a subclass override picks its type.
     */
    protected val viewModel: CheckerViewModel.Main by lazy { createViewModel() }

    private fun onReviewRequested(
        manager: ReviewManager,
        task: Task<ReviewInfo>
    ) {
        // When requestReviewFlow fails, the failure is only logged and no review UI is shown.
        if (task.isSuccessful) {
            val activity = activity
            // The activity may be gone by the time the async request finishes, so the flow is only
            // launched on a live activity.
            if (AppUtils.isAlive(activity)) {
                val request = task.result
                val flow: Task<Void> = manager.launchReviewFlow(activity!!, request)
                flow.addOnCompleteListener { finished: Task<Void> ->
                    onReviewFlowFinished(finished)
                }
            }
        } else {
            ErrorLogger.log("in-app review error: ${task.exception}")
        }
    }

    private fun onReviewFlowFinished(
        finished: Task<Void>
    ) {
        // Called whatever the outcome of the flow task, since finished is never inspected.
        viewModel.getRepository().onReviewFlowCompleted()
    }

    private fun triggerTestCrash() {
        // The throw happens inside the block handed to BackgroundExecutor rather than on the
        // caller of handleAction.
        BackgroundExecutor.execute { throwTestCrash() }
    }

    // Crashes on purpose with an empty stack trace.
    private fun throwTestCrash() {
        val exception = RuntimeException()
        exception.stackTrace = emptyArray()
        throw exception
    }

    protected fun showForceUpdateDialog() {
        val msg = getString(
            Strings.FORCE_UPDATE,
            AppInitializer.getInstance().config!!.appName
        )
        DialogBuilder.message(msg)
            .setListener(object : DialogBuilder.DialogListener() {
                override fun onPositive(tag: String, data: Any?) {
                    // Positive and negative share one path, so either button finishes the activity
                    // and only the neutral button leaves it open.
                    onNegative(tag, data)
                }

                override fun onNegative(tag: String, data: Any?) {
                    val activity = activity
                    if (!AppUtils.isClosing(activity)) {
                        activity!!.finish()
                    }
                }

                override fun onNeutral(tag: String, data: Any?) {
                    // The neutral button passes the AdsSetup package name to DeviceUtils.rateApp
                    // and does not close the activity.
                    val appId = AppInitializer.getCore<app.ads.AdsSetup>().settings.packageName
                    DeviceUtils.rateApp(appId)
                }
            })
            .show(requireActivity())
    }

    protected open fun onSettingsShown() = Unit

    protected open fun onNeutralAction() = Unit

    /**
     * Handles action codes from the viewModel that are not handled here
     */
    protected open fun onUnknownAction(action: Int) = Unit

    protected fun requestInAppReview() {
        // runCatching only covers synchronous failures here, such as requireContext throwing when
        // the fragment is detached; async failures arrive in onReviewRequested instead.
        runCatching {
            val manager = ReviewManagerFactory.create(requireContext())
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                onReviewRequested(manager, task)
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    protected fun showRateDialog() {
        DialogBuilder.rating()
            .setListener(object : DialogBuilder.DialogListener() {
                override fun onPositive(tag: String, data: Any?) {
                    // Positive marks the app as rated, while negative and neutral only reset the
                    // rating check time.
                    AppInitializer.getCore<app.ads.AdsSetup>().settings.markRated()
                }

                override fun onNegative(tag: String, data: Any?) {
                    AppInitializer.getCore<app.ads.AdsSetup>().settings.resetRatingCheckTime()
                }

                override fun onNeutral(tag: String, data: Any?) {
                    val appId = AppInitializer.getCore<app.ads.AdsSetup>().settings.packageName
                    DeviceUtils.rateApp(appId)
                    AppInitializer.getCore<app.ads.AdsSetup>().settings.resetRatingCheckTime()
                }
            }).show(requireActivity())
    }

    protected fun showRatingPrompt() {
        val resources = AppContext.get().resources
        val applicationName = AppInitializer.getInstance().config!!.appName

        DialogBuilder.message(resources.formatString(Strings.SUPPORT_MESSAGE, applicationName))
            .setListener(object : DialogBuilder.DialogListener() {
                override fun onNegative(tag: String, data: Any?) {
                    // Only the negative button resets the version check time; neutral passes the
                    // package name to DeviceUtils.rateApp without touching any check time.
                    AppInitializer.getCore<app.ads.AdsSetup>().settings.resetVersionCheckTime()
                }

                override fun onNeutral(tag: String, data: Any?) {
                    DeviceUtils.rateApp(AppInitializer.getCore<app.ads.AdsSetup>().settings.packageName)
                }
            }).show(requireActivity())
    }

    protected fun handleAction(action: Int) {
        // Maps view model codes to behaviour, where -1 is a no-op and any code outside -1 to 10
        // goes to onUnknownAction; for example 6 starts the in-app review and 9 triggers the test
        // crash.
        when (action) {
            -1 -> Unit
            1 -> {
                onNeutralAction()
            }
            2 -> {
                showForceUpdateDialog()
            }
            3 -> {
                showRatingPrompt()
            }
            4 -> {
                onSettingsShown()
            }
            5 -> {
                showRateDialog()
            }
            6 -> {
                requestInAppReview()
            }
            7 -> {
                AppSettings.resetCounters()
            }
            8 -> {
                onRestoreAction()
            }
            9 -> {
                triggerTestCrash()
            }
            10 -> {
                onPaymentAction()
            }
            else -> {
                onUnknownAction(action)
            }
        }
    }

    protected open fun onRestoreAction() = Unit

    protected open fun createViewModel(): CheckerViewModel.Main {
        return CheckerViewModel.Main()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    protected open fun onPurchaseResult(response: MainTask.TaskResponse) {
        viewModel.updateStatus()
    }

    protected open fun onPaymentAction() = Unit

    protected open fun handleError(e: Throwable) {
        // BillingError is dropped silently here; every other throwable goes to showError.
        if (e is BillingError) return
        showError(e)
    }

    protected open fun observeViewModel() {
        val vm = viewModel
        // The view model observes the fragment lifecycle, while its LiveData streams are bound to
        // viewLifecycleOwner and stop delivering once the view is destroyed.
        lifecycle.addObserver(vm)
        vm.getResult().observe(viewLifecycleOwner) { action: Int ->
            handleAction(action)
        }
        vm.getResponse().observe(viewLifecycleOwner) { response: MainTask.TaskResponse ->
            onPurchaseResult(response)
        }

        vm.getError().observe(viewLifecycleOwner) { e: Throwable ->
            handleError(e)
        }
    }

}
