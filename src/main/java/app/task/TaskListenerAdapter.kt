/*
 * Overrides every callback except onResult with empty bodies, so subclasses override selectively.
 */
package app.task

open class TaskListenerAdapter<T>:TaskListener<T>{
    override fun onProgress(current: Long, total: Long) {

    }

    override fun onError(e: Throwable) {

    }

    override fun onStart() {

    }

    override fun onCancel() {

    }

    override fun onComplete() {

    }

    override fun onPending() {

    }
}
