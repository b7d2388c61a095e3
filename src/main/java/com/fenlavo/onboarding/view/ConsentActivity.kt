/*
 * Runs onboarding with a single ConsentStep, registered through requestRegistry.init instead of
 * the base attach. It also starts the welcome page directly.
 */
package com.fenlavo.onboarding.view

import page.WelcomePage
import steps.ConsentStep

class ConsentActivity : BaseOnboardingActivity() {

    override fun showWelcome() {
        clearBackStack()
        val welcome = WelcomePage(this)
        currentFragment = welcome
        welcome.start()
    }

    override fun registerRequests() {
        val requests = listOf(ConsentStep())
        requestRegistry.init(this, null, requests)
    }
}
