/*
 * Contract for a task that is also its own listener. Callers execute it, read its state code and
 * attach listeners, while its tag and canRun decide whether a manager starts it.
 */
package app.task

interface Task<DATA>: TaskListener<DATA> {
    fun getTag(): String?
    fun isBackground(): Boolean
    fun execute()
    fun getState(): Int

    /**
     * True while the task is in the running state
     */
    fun isRunning(): Boolean {
        return getState() == STATE_RUNNING
    }

    fun addListener(listener: TaskListener<DATA>?)
    fun removeListener(listener: TaskListener<DATA>?)
    fun canRun(): Boolean

    companion object {
        const val STATE_UNKNOWN = -1
        const val STATE_RUNNING = 1
        const val STATE_CANCELED = 2
        const val STATE_ERROR = 3
        const val STATE_FINISHED = 4
    }
}
