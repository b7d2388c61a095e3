/*
 * Stand-in for the page that runs Google's consent SDK (User Messaging Platform), which is not
 * served here: it shows no form and answers at once that no consent is required.
 */
package ump

import onboarding.ConsentManager
import page.OnboardingHost
import page.OnboardingPage

class UmpPage(private val host: OnboardingHost) : OnboardingPage {

    override fun pageId(): Int = 11

    fun start() {
        ConsentManager.setConsentNeeded(false)
        host.onNext(pageId(), null)
    }

    override fun onAction() {}
}
