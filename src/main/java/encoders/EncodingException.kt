/*
 * An unchecked exception that carries only a message string.
 */
package encoders

class EncodingException(message: String) : RuntimeException(message)
