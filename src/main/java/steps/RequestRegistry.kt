package steps

import page.OnboardingHost
import page.RequestListener

/**
 * Runs the flow: the requests in order, the current one, and the listener that shows each request
 * that becomes current.
 */
class RequestRegistry {

    private var host: OnboardingHost? = null
    private var listener: RequestListener? = null
    private var order: List<Request> = emptyList()
    private var current: Request? = null

    /**
     * Runs the default intro on host, which also shows the requests: welcome, showcase,
     * confirmation, consent, guide and the final page.
     */
    fun attach(host: OnboardingHost) {
        init(host, null, listOf(Request(7), Request(4), Request(2), ConsentStep(), Request(10), Request(9)))
    }

    /**
     * Sets up host's views and dispatches the first of requests. A null listener means host shows
     * the requests.
     */
    fun init(host: OnboardingHost, listener: RequestListener?, requests: List<Request>) {
        this.host = host
        this.listener = listener ?: host as RequestListener
        order = requests
        requests.forEach { it.registry = this }
        current = null
        host.initViews()
        requests.firstOrNull()?.let { show(it) } ?: host.onFinish()
    }

    /**
     * The current request, or null before the flow starts and after it ends.
     */
    fun peek(): Request? = current

    fun requests(): Map<Int, Request> = order.associateBy { it.type() }

    /**
     * Moves on from request, when it is the current one; after the last the flow is finished.
     */
    internal fun next(request: Request) {
        if (request !== peek()) return
        val following = order.getOrNull(order.indexOf(request) + 1)
        if (following == null) {
            current = null
            host?.onFinish()
        } else show(following)
    }

    /**
     * Steps back from request, when it is the current one; from the first the flow is left.
     */
    internal fun back(request: Request) {
        if (request !== peek()) return
        val previous = order.getOrNull(order.indexOf(request) - 1)
        if (previous == null) cancel() else show(previous)
    }

    internal fun cancel() {
        current = null
        host?.close()
    }

    private fun show(request: Request) {
        current = request
        listener?.onRequest(request)
    }
}
