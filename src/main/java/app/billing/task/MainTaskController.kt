/*
 * Holds at most one MainTask and forwards listener changes, runs and purchase notifications to it.
 * Until setMainTask is called, every method does nothing and the Boolean ones return false.
 */
package app.billing.task

import app.task.TaskListener
import app.task.TaskManager

class MainTaskController(private val executor: TaskManager) {

    private var mainTask: MainTask? = null

    /**
     * Adds the listener to the task and returns this controller; postEvent removes it again.
     */
    fun sendEvent(event: TaskListener<MainTask.TaskResponse>) = apply {
        mainTask?.addListener(event)
    }

    fun tryStartTask(): Boolean = mainTask
        ?.let { executor.executeUnique(it, null) }
        ?: false

    fun notifyTask() {
        mainTask?.notifyPurchasesUpdated()
    }

    fun tryStopTask(): Boolean = mainTask
        ?.let { executor.startWithListener(it, null) }
        ?: false

    fun postEvent(event: TaskListener<MainTask.TaskResponse>) {
        mainTask?.removeListener(event)
    }

    fun setMainTask(mainTask: MainTask) {
        this.mainTask = mainTask
    }
}
