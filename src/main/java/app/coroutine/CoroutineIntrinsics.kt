/*
 * Starts suspend lambdas directly on the calling thread, with no dispatcher, and reports how they
 * end to a completion continuation. The two start functions install the completion's thread
 * context around the lambda's first run, then fail the completion if it throws or complete it if
 * it returns without suspending. The third runs a block inside a ScopeCoroutine and turns its
 * outcome into that coroutine's completing state. The suppressions give access to internal
 * kotlinx.coroutines members such as ScopeCoroutine and updateThreadContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

@Suppress("UNCHECKED_CAST")
fun <T> (suspend () -> T).startCoroutineUnintercepted(completion: Continuation<T>) {
    // The returned continuation, not completion itself, is handed to the lambda and resumed, so
    // any probe wrapper sees every result.
    val actualCompletion = probeCoroutineCreated(completion)
    val result: Any?
    try {
        val context = completion.context
        // The previous thread state is restored in finally, so the caller's thread context comes
        // back even when the lambda throws.
        val oldValue = updateThreadContext(context, null)
        try {
            // Invoked this way, the lambda returns either COROUTINE_SUSPENDED or its finished
            // value.
            result = (this as Function1<Continuation<T>, Any?>).invoke(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception from the lambda's synchronous part goes to the completion as a failure
        // instead of escaping to the caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // If it suspended, whatever later resumes the lambda completes it; only an immediate result is
    // delivered here.
    if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T))
}

@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).startCoroutineUninterceptedWithReceiver(
    receiver: R, completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result: Any?
    try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            // Same as the receiver-less start, with the receiver passed as the first argument.
            result = (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T))
}

@Suppress("UNCHECKED_CAST")
fun <T, R> ScopeCoroutine<T>.runCoroutineUninterceptedOrReturn(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // Wrapping the exception lets a failure take the same completing path as a normal result.
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> {
            // COMPLETING_WAITING_CHILDREN means children are still running, so the caller suspends
            // until the scope coroutine finishes.
            val state = this.makeCompletingOnce(result)
            when {
                state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                // A failed final state is rethrown to the caller.
                state is CompletedExceptionally -> throw state.cause
                else -> state.unboxState()
            }
        }
    }
}
