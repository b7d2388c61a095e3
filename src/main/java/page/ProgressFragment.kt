package page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment

/**
 * Request 11 in state "PRG": a spinner while the request waits. It has no action.
 */
class ProgressFragment : Fragment(), OnboardingPage {

    override fun pageId(): Int = 11

    override fun onAction() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ProgressBar(inflater.context).apply { isIndeterminate = true }
}
