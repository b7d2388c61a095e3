/*
 * Hosts an onboarding flow driven by a RequestRegistry. Each request reaches onRequest with a type
 * code, which sets the visibility of the pager, action, title and footer views and swaps a page
 * into R.id.content. The current page is remembered so action clicks and pager pausing can reach
 * it. Back presses go to the registry's top request and are dispatched by that same code, while
 * onNext and onBack look requests up by index. The result stays RESULT_CANCELED until onFinish
 * sets RESULT_OK. The view fields are null until initViews runs, and every helper guards them with
 * ?..
 */
package com.fenlavo.onboarding.view

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import com.fenlavo.onboarding.view.widget.intro.ImagesViewPager
import confirm.ConfirmFragment
import device.DeviceUtils
import onboarding.ConsentManager
import onboarding.R
import page.FinalFragment
import page.GuideFragment
import page.OnboardingHost
import page.OnboardingPage
import page.ProgressFragment
import page.RequestListener
import page.ShowcaseFragment
import page.WelcomePage
import steps.Request
import steps.RequestRegistry
import ump.UmpPage
import util.applyStyle

abstract class BaseOnboardingActivity : AppCompatActivity(),
    OnboardingHost, RequestListener {

    protected open var layout: ConstraintLayout? = null
    protected open var progressBar: ProgressBar? = null
    protected open var containerView: View? = null

    protected open var pager: ImagesViewPager? = null
    protected open var footerView: View? = null
    protected open var actionView: View? = null
    protected open var titleView: TextView? = null
    protected open var guideline: Guideline? = null

    protected var currentFragment: OnboardingPage? = null
    protected open val constraintSet = ConstraintSet()
    protected val requestRegistry = RequestRegistry()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting as cancelled means that leaving through back or close() reports cancellation to
        // the caller.
        setResult(Activity.RESULT_CANCELED)
        // Phones are locked to portrait, while tablets keep any orientation.
        if (!DeviceUtils.isTablet(applicationContext)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        registerRequests()
    }

    override fun onBackPressed() {
        val request = requestRegistry.peek()
        if (request == null) {
            super.onBackPressed()
        } else dispatchBack(request)
    }

    // Back handling depends on the request type code
    protected open fun dispatchBack(request: Request) {
        // The type code also serves as the key into requests(). Types 6, 7 and 11 cancel that
        // request, while 4, 9 and 10 run its back action. If no request is registered under the
        // key, nothing happens, and any other type falls back to the system back.
        when (val type = request.type()) {

            6, 7, 11 -> {
                val actual = requestRegistry.requests()[type]
                actual?.cancel()
            }
            4, 9, 10 -> {
                val actual = requestRegistry.requests()[type]
                actual?.executeBack()
            }
            else -> super.onBackPressed()
        }
    }

    override fun onNext(index: Int, args: Bundle?) {
        // An index with no registered request is ignored. Otherwise args are attached before the
        // request runs.
        val current = requestRegistry.requests()[index] ?: return
        current.withArgs(args).execute()
    }

    override fun onBack(index: Int, args: Bundle?) {
        val current = requestRegistry.requests()[index] ?: return
        current.withArgs(args).executeBack()
    }

    override fun onRequest(request: Request) {
        // The pager is paused before any page change, but only once some page is already current.
        pausePager()
        when (request.type()) {

            2 -> {
                // The flags control, in order, the pager and guideline, the action view, the
                // title, and footerView. Here everything except the title is shown.
                updateViewVisibility(
                    true, true, false, true
                )
                showFragment(ConfirmFragment(), false)
            }
            9 -> {
                updateViewVisibility(
                    false, true, false, true
                )
                showFragment(FinalFragment(), false)
            }
            4 -> {
                // Type 4 shows all four and also styles the title text.
                updateViewVisibility(
                    true, true, true, true
                )
                showFragment(ShowcaseFragment(), false)
                applyTextStyle()
            }
            10 -> {
                updateViewVisibility(
                    false, true, false, true
                )
                showFragment(GuideFragment(), false)
            }
            // Types not listed here only pause the pager and change nothing else.
            11 -> handleStateCode(request.stateCode())

            7 -> {
                updateViewVisibility(
                    false, false, false, true
                )
                showWelcome()
            }
        }
    }

    override fun onFinish() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showProgress() {
        progressBar?.visibility = View.VISIBLE
        containerView?.visibility = View.GONE
        // While loading, only footerView stays visible and the content container is hidden.
        updateViewVisibility(false, false, false, true)
    }

    override fun showContent() {
        progressBar?.visibility = View.GONE
        containerView?.visibility = View.VISIBLE
    }

    override fun initViews() {
        setContentView(R.layout.activity_onboarding)
        layout = findViewById(R.id.layout)
        titleView = findViewById(R.id.title)
        progressBar = findViewById(R.id.progress)
        containerView = findViewById(R.id.content)
        actionView = findViewById<View>(R.id.action).apply {
            setOnClickListener { onActionClicked(it) }
        }
        footerView = findViewById(R.id.footer)

        // The pager is optional in the layout. Drawables are set only when the config supplies
        // images.
        pager = findViewById<ImagesViewPager?>(R.id.pager)
            ?.apply {
                with(ConsentManager.config().images()) {
                    if (this != null) setDrawables(this)
                }
            }
        guideline = findViewById(R.id.guideline)
    }

    override fun close() = finish()

    open fun pausePager() {
        if (currentFragment != null) pager?.pause()
    }

    protected open fun showWelcome() {
        clearBackStack()
        val welcome = WelcomePage(this)
        currentFragment = welcome
        welcome.start()
    }

    protected open fun showFragment(
        fragment: OnboardingPage?,
        addToBack: Boolean
    ) {
        // Pages that are not also Fragments are ignored. The fragment tag is the page id as a
        // string.
        if (fragment == null || fragment !is Fragment) return
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            replace(R.id.content, fragment, fragment.pageId().toString())
            if (addToBack) addToBackStack(null)
            // Allowing state loss lets a page change commit even after the activity state has been
            // saved. currentFragment then points at the new page.
            commitAllowingStateLoss()
            currentFragment = fragment
        }
    }

    protected fun clearBackStack() {
        val fm = supportFragmentManager
        // Each fragment is removed in its own transaction before the whole back stack is popped.
        // This leaves R.id.content empty ahead of non-fragment pages such as WelcomePage and
        // UmpPage.
        fm.fragments.forEach {
            fm.beginTransaction().remove(it).commit()
        }
        fm.popBackStack(null, POP_BACK_STACK_INCLUSIVE)
    }

    protected open fun handleStateCode(code: String?) {
        // A null or empty code runs the back action of the request at index 11. The codes "PRG"
        // and "UMP" are matched ignoring case, and any other code does nothing.
        if (code.isNullOrEmpty())
            onBack(11, null)
        else when {

            code.equals("PRG", ignoreCase = true) -> {
                updateViewVisibility(
                    true, false, false, false
                )
                showFragment(ProgressFragment(), false)
            }
            code.equals("UMP", ignoreCase = true) -> {
                updateViewVisibility(
                    false, false, false, true
                )
                clearBackStack()
                val ump = UmpPage(this)
                currentFragment = ump
                ump.start()
            }
        }
    }

    protected open fun applyTextStyle() {
        titleView?.apply {
            val config = ConsentManager.config().textConfig()
            movementMethod = LinkMovementMethod.getInstance()
            applyStyle(config.text())
        }
    }

    protected open fun updateViewVisibility(
        hasFooter: Boolean,
        hasAction: Boolean,
        hasTitle: Boolean,
        hasContent: Boolean
    ) {
        pager?.apply {
            visibility = if (hasFooter) View.VISIBLE else View.GONE
        }
        guideline?.apply {
            // The guideline sits at 50% while the pager is shown and collapses to 0 otherwise.
            setGuidelinePercent(if(hasFooter) .5F else .0F)
        }
        actionView?.apply {
            visibility = if (hasAction) View.VISIBLE else View.GONE
        }
        titleView?.apply {
            visibility = if (hasTitle) View.VISIBLE else View.GONE
        }
        footerView?.apply {
            visibility = if (hasContent) View.VISIBLE else View.GONE
        }
    }

    protected open fun registerRequests() {
        requestRegistry.attach(this)
    }

    protected open fun updateConstraints(fullscreen: Boolean) {
        containerView?.let {
            // Cloning first keeps the layout's other constraints. Fullscreen pins the container to
            // the parent's top and bottom; otherwise it sits between the pager's bottom and the
            // action view's top.
            constraintSet.clone(layout)
            if (fullscreen) {
                constraintSet.connect(it.id, TOP, PARENT_ID, TOP)
                constraintSet.connect(it.id, BOTTOM, PARENT_ID, BOTTOM)
            } else {
                constraintSet.connect(it.id, TOP, R.id.pager, BOTTOM)
                constraintSet.connect(it.id, BOTTOM, R.id.action, TOP)
            }
            constraintSet.applyTo(layout)
        }
    }

    private fun onActionClicked(v: View) {
        currentFragment?.onAction()
    }
}
