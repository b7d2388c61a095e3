package app.task

import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

abstract class CoroutineTask<DATA> : AbstractTask<DATA>() {
    private val tag: String = "CoroutineTask"
    /**
     * A SupervisorJob keeps one failing child from cancelling the others under the same job.
     */
    private var job: CompletableJob = SupervisorJob()
    private val scope: CoroutineDispatcher = Dispatchers.IO

    /**
     * The default implementation returns true.
     * You can provide your custom implementation by overriding this method in subclasses.
     */
    override fun isBackground(): Boolean {
        return true
    }

    /**
     * If false, doWork() skips doInBackground() and only dispatches onComplete() on the main thread.
     */
    protected open fun isImmediate(): Boolean {
        return true
    }

    override fun getTag(): String {
        // Every subclass shares this tag unless it overrides getTag(), so TaskManager lets a
        // second one join the first one that is still running.
        return tag
    }

    /**
     * Job the task's coroutines run under; it is cancelled in finishSynchronously().
     */
    protected open fun getJob(): CompletableJob {
        return job
    }

    /**
     * Whether a TaskManager may start this task.
     */
    override fun canRun(): Boolean {
        return true
    }

    /**
     * Cancels the job, then marks the task as finished and clears its listeners.
     */
    override fun finishSynchronously() {
        // Once cancelled, later launches in scopeHolder are cancelled before their body runs, so
        // the task cannot run again.
        getJob().cancel()
        super.finishSynchronously()
    }

    /**
     * The method starts task
     */
    override fun doWork() {
        scopeHolder.launch {
            try {
                if (!isImmediate()){
                    // Main.immediate runs listener callbacks on the main thread without
                    // re-dispatching when already there.
                    withContext(Dispatchers.Main.immediate){
                        onComplete()
                    }
                } else {
                    val result = doInBackground()
                    withContext(Dispatchers.Main.immediate){
                        onResult(result)
                        // onCancel() moves the state out of running, so TaskManager's registry
                        // entry is removed and a new task with this tag can start.
                        onCancel()
                    }
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main.immediate){
                    onError(e)
                }
            }
        }
    }

    protected open fun getScope(): CoroutineDispatcher {
        return scope
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
        JSONException::class
    )
    protected abstract suspend fun doInBackground(): DATA

    /**
     * Built during construction, so it must stay below job and scope; overrides of getScope() and
     * getJob() run before subclass properties are set.
     */
    private val scopeHolder = createScopeHolder()

    protected fun createScopeHolder(): CoroutineScopeHolder {
        return CoroutineScopeHolder(getScope() + getJob())
    }
}
