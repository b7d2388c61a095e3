package encoding

import encoders.Encoder
import encoders.ValueEncoder
import java.io.IOException
import java.io.OutputStream

/**
 * One run of [ObjectEncoder]. A value goes to the encoder registered for its exact class, an object
 * encoder before a value encoder, else to the fallback. Object encoders pass their parts to
 * [encode] again; value encoders write to the stream.
 */
class ObjectEncodingContext(
    private val output: OutputStream,
    private val objectEncoders: Map<Class<*>, Encoder<*>>,
    private val valueEncoders: Map<Class<*>, ValueEncoder<*>>,
    private val fallbackEncoder: Encoder<Any>
) {
    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    fun encode(value: Any): ObjectEncodingContext {
        val objectEncoder = objectEncoders[value.javaClass] as Encoder<Any>?
        val valueEncoder = valueEncoders[value.javaClass] as ValueEncoder<Any>?
        when {
            objectEncoder != null -> objectEncoder.encode(value, this)
            valueEncoder != null -> valueEncoder.encode(value, output)
            else -> fallbackEncoder.encode(value, this)
        }
        return this
    }
}
