/*
 * Lifecycle callbacks with empty defaults, so implementers override only the events they need.
 */
package app.task

interface TaskListener<T> : TaskProgressListener {
    override fun onProgress(current: Long, total: Long) {}
    fun onResult(data: T) {}
    fun onError(e: Throwable) {}
    fun onStart() {}
    fun onPending() {}
    fun onCancel() {}
    fun onComplete() {}
}
