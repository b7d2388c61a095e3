/*
 * Receives a task's start, done check, result, messages and errors.
 */
package app.storage

interface Callback {

    fun onStart()

    fun isDone(): Boolean

    fun onResult(
        result: Boolean?
    )

    fun onMessage(
        message: String
    )

    fun onError(
        error: Throwable?
    )
}
