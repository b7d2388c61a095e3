package encoders

import java.io.IOException
import java.io.OutputStream

/** Writes a single value's bytes. */
fun interface ValueEncoder<T> {
    @Throws(IOException::class)
    fun encode(value: T, output: OutputStream)
}
