package app.tasks

import java.util.concurrent.Executor

/** An `Executor` that runs tasks directly on the calling thread. */
internal object DirectExecutor : Executor {
    /**
     * Runs inline: the task finishes before execute returns, with no queueing.
     */
    override fun execute(runnable: Runnable) {
        runnable.run()
    }
}
