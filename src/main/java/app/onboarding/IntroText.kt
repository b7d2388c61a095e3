package app.onboarding

import app.storage.AppContext
import onboarding.R

/**
 * The text under the showcase: markup linking to the privacy policy, or empty without a link.
 */
class IntroText(private val links: IntroLinks) {

    fun text(): String {
        val link = links.getUrl() ?: links.getFallback() ?: return ""
        return AppContext.getInstance().res.formatString(R.string.onboarding_policy_text, link)
    }
}
