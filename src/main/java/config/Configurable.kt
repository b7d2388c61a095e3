package config

import encoders.Encoder

/** Takes encoders per class; each call returns [T] for chaining. */
interface Configurable<T : Configurable<T>> {
    fun <U> registerEncoder(cls: Class<U>, encoder: Encoder<in U>): T
}
