package page

import android.os.Bundle

/**
 * The screen that runs the onboarding flow. index is a request's type code.
 */
interface OnboardingHost {

    /**
     * The page of request index is done: the flow moves on to the next request.
     */
    fun onNext(index: Int, args: Bundle?)

    /**
     * Steps back from request index to the request before it.
     */
    fun onBack(index: Int, args: Bundle?)

    /**
     * The flow is complete.
     */
    fun onFinish()

    fun showProgress()

    fun showContent()

    /**
     * Sets up the screen's views; called once, before the first request is dispatched.
     */
    fun initViews()

    /**
     * Leaves the flow without completing it.
     */
    fun close()
}
