/*
 * Wraps a fixed coroutine context as a scope; closing it cancels that context's Job, and with it
 * the coroutines it launched.
 */
package app.task

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

open class CoroutineScopeHolder(private val context: CoroutineContext): Closeable, CoroutineScope {
    override fun close() {
        coroutineContext.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = context
}
