package page

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import onboarding.R

/**
 * A page shown in the host's content container: the text of its step. The action moves the flow
 * on from the page's request.
 */
abstract class PageFragment(private val type: Int, @StringRes private val text: Int) :
    Fragment(R.layout.onboarding_page), OnboardingPage {

    override fun pageId(): Int = type

    override fun onAction() {
        (activity as? OnboardingHost)?.onNext(type, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.page_text)?.setText(text)
    }
}
