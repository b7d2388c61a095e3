package app.task

import java.util.concurrent.ConcurrentHashMap

open class TaskManager {
    private val tasks: ConcurrentHashMap<String?, Task<Any>> = ConcurrentHashMap()

    /**
     * Executes a task without an extra listener.
     *
     * @param task Task
     * @return boolean - whether the task has a tag and was started or joined
     */
    fun <DATA> execute(task: Task<DATA>): Boolean {
        return executeUnique(task, null)
    }

    /**
     * Executes Unique Task with listener. If a task with the same tag is
     * already running, the listener is added to that task instead.
     *
     * @param task Task
     * @param listener TaskListener
     * @return boolean - whether the task has a tag and was started or joined
     */
    fun <DATA> executeUnique(task: Task<DATA>, listener: TaskListener<DATA>?): Boolean {
        val tag = task.getTag()
        if (tag != null) {//Unique
            // A running task with the same tag gets the listener, and the new task is dropped
            // without running.
            val existing = tasks[tag] as? Task<DATA>

            if (existing != null && existing.isRunning()) {
                existing.addListener(listener)
            } else {
                task.addListener(listener)
                // Registering before execute() matters: a non-background task completes inside
                // execute() and must find its entry to remove it.
                register(task)
                task.execute()
            }
            return true
        }

        // A task without a tag is never started.
        return false
    }

    /**
     * Starts Unique Task without an extra listener.
     *
     * @param task Task
     * @return boolean - is task can be started
     */
    fun <DATA> start(task: Task<DATA>): Boolean {
        return startWithListener(task, null)
    }

    /**
     * Starts Unique Task with listener. If a task with the same tag is
     * already running, the listener is added to that task instead.
     * If task's canRun returns false, returns false and
     * does not dispatch listener in any way.
     *
     * @param task Task
     * @param listener TaskListener
     * @return boolean - is task can be started
     */
    fun <DATA> startWithListener(task: Task<DATA>, listener: TaskListener<DATA>?): Boolean {
        val tag = task.getTag()
        // When canRun() is false, the task is not registered or executed, and the listener is
        // never added.
        val result = task.canRun()

        if (result) {
            // A task without a tag runs without joining or entering the registry.
            val existing = tag?.let { tasks[it] } as? Task<DATA>
            if (existing != null && existing.isRunning()) {
                existing.addListener(listener)
            } else {
                task.addListener(listener)
                if (tag != null) register(task)
                task.execute()
            }
        }

        return result
    }

    protected fun getTasks(): ConcurrentHashMap<String?, Task<Any>> {
        return tasks
    }

    protected fun <DATA> register(task: Task<DATA>) {
        val tag = task.getTag()
        // Removes the task from the registry once it ends
        task.addListener(object : TaskListener<DATA> {
            override fun onError(e: Throwable) {
                task.removeListener(this)
                getTasks().remove(tag)
            }

            override fun onCancel() {
                task.removeListener(this)
                getTasks().remove(tag)
            }

            override fun onComplete() {
                task.removeListener(this)
                getTasks().remove(tag)
            }
        })
        tasks[task.getTag()] = task as Task<Any>
    }
}
