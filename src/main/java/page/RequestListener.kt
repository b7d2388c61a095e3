package page

import steps.Request

/**
 * Shows the page of each request that becomes current.
 */
fun interface RequestListener {
    fun onRequest(request: Request)
}
