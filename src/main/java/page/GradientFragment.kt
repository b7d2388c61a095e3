package page

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import onboarding.ConsentManager
import onboarding.R

/**
 * Request 6: a full-screen page painted with the intro's gradient. The host shows no action button
 * for it, so a tap on the page is the action.
 */
class GradientFragment : PageFragment(6, R.string.onboarding_gradient) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, ConsentManager.config().gradient()
        )
        view.setOnClickListener { onAction() }
    }
}
