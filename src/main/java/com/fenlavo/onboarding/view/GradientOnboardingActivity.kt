/*
 * Adds a gradient step to the base onboarding. Request type 6 shows GradientFragment fullscreen
 * with all surrounding views hidden. Every other type goes to the base class. A task listener
 * restyles the title and reapplies the gradient each time a MainTask result arrives. The listener
 * is passed to mainTaskController.sendEvent in onCreate and to postEvent in onDestroy. The
 * gradient is also applied once the views exist.
 */
package com.fenlavo.onboarding.view

import android.os.Bundle
import app.base.AppInitializer
import com.fenlavo.view.widget.shaper.SwitchView
import onboarding.ConsentManager
import page.GradientFragment
import steps.Request
import app.task.TaskListener
import app.task.TaskListenerAdapter
import app.billing.task.MainTask

open class GradientOnboardingActivity : BaseOnboardingActivity() {

    private val gradientListener: TaskListener<MainTask.TaskResponse> = object : TaskListenerAdapter<MainTask.TaskResponse>() {
        override fun onResult(data: MainTask.TaskResponse) {
            applyTextStyle()
            applyGradient()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.getCore<app.ads.AdsSetup>().mainTaskController.sendEvent(gradientListener)
    }

    override fun onRequest(request: Request) {
        when (request.type()) {

            // This path skips the base onRequest, so the pager is not paused for type 6.
            6 -> showGradientStep()

            else -> super.onRequest(request)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppInitializer.getCore<app.ads.AdsSetup>().mainTaskController.postEvent(gradientListener)
    }

    override fun initViews() {
        super.initViews()
        applyGradient()
    }

    protected open fun showGradientStep() {
        updateViewVisibility(false, false, false, false)
        // Fullscreen constraints stretch the content container from parent top to bottom.
        updateConstraints(true)
        showFragment(GradientFragment(), false)
    }

    protected open fun applyGradient() {
        // Action views that are not a SwitchView are left unchanged. A SwitchView is checked
        // before its gradient is set.
        actionView?.apply {
            if (this is SwitchView) {
                with(this) {
                    setChecked(true)
                    setGradient(ConsentManager.config().gradient())
                }
            }
        }
    }
}
