package app.task

import android.os.Handler
import android.os.Looper
import app.storage.BackgroundExecutor

/**
 * A task whose doInBackground runs on a background thread. As with CoroutineTask, a run ends on
 * the main thread with onResult then onCancel, or with onError.
 */
abstract class AsyncTask<DATA> : AbstractTask<DATA>() {

    protected abstract fun doInBackground(): DATA

    override fun getTag(): String? = javaClass.name

    override fun isBackground(): Boolean = true

    override fun canRun(): Boolean = true

    override fun doWork() {
        BackgroundExecutor.execute {
            try {
                val result = doInBackground()
                main.post {
                    onResult(result)
                    onCancel()
                }
            } catch (e: Throwable) {
                main.post { onError(e) }
            }
        }
    }

    private companion object {
        val main = Handler(Looper.getMainLooper())
    }
}
