package app.checker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.activity.BaseActivity
import app.billing.task.MainTask
import com.fenlavo.common.view.viewmodel.CheckerViewModel

/**
 * Runs the checks for the activity it is in (the activity's checker model, or the Info checks) and
 * hands the actions that are the screen's to it. It shows nothing itself.
 */
class CheckerFragment : BaseCheckerFragment() {

    private val host get() = activity as? BaseActivity

    override fun createViewModel(): CheckerViewModel.Main = host?.createCheckerViewModel() ?: CheckerViewModel.Info()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)

    override fun onPurchaseResult(response: MainTask.TaskResponse) {
        super.onPurchaseResult(response)
        host?.handleResponse(response)
    }

    override fun onNeutralAction() {
        host?.showPrivacyPolicy()
    }

    override fun onSettingsShown() {
        host?.showPayWall()
    }

    override fun onRestoreAction() {
        host?.showRateDialog()
    }

    override fun onPaymentAction() {
        host?.showPayWall()
    }

    companion object {
        const val TAG = "checker"

        @JvmStatic
        fun newInstance() = CheckerFragment()
    }
}
