/*
 * Defines a typed request contract: build an Intent from input, parse the returned code and
 * Intent, or optionally answer immediately.
 */
package app.activity.result

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(context: Context, input: I): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null

    class SynchronousResult<T>(public val value: T)
}
