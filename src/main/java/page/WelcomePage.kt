package page

import android.os.Handler
import android.os.Looper

/**
 * Request 7: the welcome. It has no view of its own and no action button; it holds the screen for
 * WELCOME_MS and then moves the flow on. A move after the flow has left request 7 is ignored by
 * the registry.
 */
class WelcomePage(private val host: OnboardingHost) : OnboardingPage {

    private val handler = Handler(Looper.getMainLooper())

    override fun pageId(): Int = 7

    fun start() {
        handler.postDelayed({ onAction() }, WELCOME_MS)
    }

    override fun onAction() {
        handler.removeCallbacksAndMessages(null)
        host.onNext(pageId(), null)
    }

    companion object {
        const val WELCOME_MS = 2000L
    }
}
