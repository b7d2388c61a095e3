/*
 * A single callback that reports progress as a current value against a total.
 */
package app.task

interface TaskProgressListener {
    fun onProgress(current: Long, total: Long)
}
