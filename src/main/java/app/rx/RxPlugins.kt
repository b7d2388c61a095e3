package app.rx

import io.reactivex.rxjava3.plugins.RxJavaPlugins

object RxPlugins {
    /**
     * Errors that no Rx subscriber can take go to the handler instead of crashing the process.
     */
    @JvmStatic
    fun setErrorHandler(handler: (Throwable) -> Unit) {
        RxJavaPlugins.setErrorHandler { handler(it) }
    }
}
