/*
 * Wraps an iterator in a sequence that may be iterated only once, since an iterator cannot
 * restart; constrainOnce never wraps a OnceSequence twice.
 */
package sequence

fun <T> asSequence(iterator: Iterator<T>): Sequence<T> {
    val sequence = object : Sequence<T> {
        override fun iterator(): Iterator<T> = iterator
    }
    return constrainOnce(sequence)
}

fun <T> constrainOnce(sequence: Sequence<T>): Sequence<T> {
    return sequence as? OnceSequence<T> ?: OnceSequence(sequence)
}
