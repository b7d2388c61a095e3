package encoders

import encoding.ObjectEncodingContext
import java.io.IOException

/** Encodes an object by handing its parts back to the context. */
fun interface Encoder<T> {
    @Throws(IOException::class)
    fun encode(value: T, context: ObjectEncodingContext)
}
