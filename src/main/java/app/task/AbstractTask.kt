/*
 * Runs a task and reports its lifecycle to a set of listeners, recording a state code as it goes.
 * execute() first dispatches onPending. A background task then gets onStart and doWork. Any other
 * task goes through finishSynchronously, which fires onComplete and drops every listener.
 * onPending and onStart set RUNNING, onError sets ERROR, onCancel sets CANCELED and onComplete
 * sets FINISHED, while onProgress and onResult leave the state alone. Subclasses supply doWork.
 */
package app.task

import android.util.SparseArray

abstract class AbstractTask<DATA> : Task<DATA> {

    /**
     * Keyed by the listener's hashCode, so adding the same listener twice keeps one entry, and a
     * second listener with an equal hash code replaces the first.
     */
    private val listeners = SparseArray<TaskListener<DATA>>()

    /**
     * Stays STATE_UNKNOWN until the first state-changing event.
     */
    private var state: Int = Task.STATE_UNKNOWN

    override fun getState(): Int {
        return state
    }

    /**
     * Sets task's state
     */
    open fun setState(state: Int) {
        this.state = state
    }

    override fun onProgress(current: Long, total: Long) {
        // Walks from the last index down, so a listener that removes itself during dispatch, as
        // TaskManager's registry listener does, shifts only entries already visited and none is
        // skipped.
        var i = getListeners().size() - 1
        while (i >= 0) {
            val listener = getListeners().valueAt(i)
            listener?.onProgress(current, total)
            i--
        }
    }

    /**
     * Use to dispatch Listener.onPending() state
     */
    override fun onPending() {
        // A pending task already reads as running, so TaskManager joins it rather than starting a
        // duplicate.
        setState(Task.STATE_RUNNING)

        var i = getListeners().size() - 1
        while (i >= 0) {
            val listener = getListeners().valueAt(i)
            listener?.onPending()
            --i
        }

    }

    /**
     * Use to dispatch Listener.onResult(data) state
     */
    override fun onResult(data: DATA) {
        var i = getListeners().size() - 1
        while (i >= 0) {
            val listener = getListeners().valueAt(i)
            listener?.onResult(data)
            i--
        }
    }

    /**
     * Use to dispatch Listener.onError(e) state
     */
    override fun onError(e: Throwable) {
        // The state is set before dispatch, so listeners already see ERROR when they are called.
        setState(Task.STATE_ERROR)
        var i = getListeners().size() - 1
        while (i >= 0) {
            val listener = getListeners().valueAt(i)
            listener?.onError(e)
            i--
        }
    }

    /**
     * Use to dispatch Task.Listener.onStart() state
     */
    override fun onStart() {
        setState(Task.STATE_RUNNING)
        var i = getListeners().size() - 1
        while (i >= 0) {
            val listener = getListeners().valueAt(i)
            listener?.onStart()
            i--
        }
    }

    /**
     * Use to dispatch Task.Listener.onCancel() state
     */
    override fun onCancel() {
        setState(Task.STATE_CANCELED)
        var i = getListeners().size() - 1
        while (i >= 0) {
            val listener = getListeners().valueAt(i)
            listener?.onCancel()
            i--
        }
    }

    /**
     * Use to dispatch Task.Listener.onComplete() state
     */
    override fun onComplete() {
        setState(Task.STATE_FINISHED)
        var i = getListeners().size() - 1
        while (i >= 0) {
            val listener = getListeners().valueAt(i)
            listener?.onComplete()
            i--
        }
    }

    /**
     * Finishes the task synchronously: dispatches onComplete() and clears the listeners.
     * Used for non-Background tasks, so no onResult(data) is dispatched.
     */
    open fun finishSynchronously() {
        // onComplete goes out before the clear, so listeners, including a registry cleanup
        // listener, still hear it.
        onComplete()
        clearListeners()
    }

    override fun addListener(listener: TaskListener<DATA>?) {
        listener?.let {
            getListeners().put(it.hashCode(), it)
        }
    }

    override fun removeListener(listener: TaskListener<DATA>?) {
        listener?.let {
            // Deletes by hash code, so any registered listener with the same hash code is removed
            // too.
            getListeners().delete(it.hashCode())
        }
    }

    open fun getListeners(): SparseArray<TaskListener<DATA>> {
        return listeners
    }

    open fun clearListeners() {
        getListeners().clear()
    }

    /**
     * Dispatches onPending(), then onStart() and doWork() if isBackground() returns true,
     * otherwise finishSynchronously().
     */
    override fun execute() {
        onPending()
        if (isBackground()) {
            onStart()
            doWork()
        } else {
            finishSynchronously()
        }
    }

    /**
     * Called only from execute(), after onStart, when isBackground() is true.
     */
    protected abstract fun doWork()
}
