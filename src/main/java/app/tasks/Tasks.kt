/*
 * Suspends a coroutine until a Play services Task finishes. It then returns the result, rethrows
 * the failure, or cancels when the task was cancelled.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> com.google.android.gms.tasks.Task<T>.await(): T = awaitImpl(null)

private suspend fun <T> com.google.android.gms.tasks.Task<T>.awaitImpl(cancellationTokenSource: CancellationTokenSource?): T =
    // fast path
    if (isComplete) {
        // A finished task is handled without suspending. The exception is checked before
        // cancellation, so a failed task always rethrows its exception.
        val e = exception
        if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    } else {
        // The listener runs on DirectExecutor, that is, on whichever thread completes the task.
        suspendCancellableCoroutine { cont ->
            addOnCompleteListener(DirectExecutor, { task ->
                val e = task.exception
                if (e == null) {
                    if (task.isCanceled) {
                        cont.cancel()
                    } else {
                        cont.resume(task.result)
                    }
                } else {
                    cont.resumeWithException(e)
                }
            })
            // await passes null, so cancelling the coroutine does not cancel the underlying task.
            cancellationTokenSource?.let { source -> cont.invokeOnCancellation { source.cancel() } }
        }
    }
