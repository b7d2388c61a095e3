/*
 * Wraps a sequence so it can be iterated only once: getAndSet hands the inner sequence to exactly
 * one caller, even across threads, and every later call throws.
 */
package sequence

import java.util.concurrent.atomic.AtomicReference

class OnceSequence<T>(
    sequence: Sequence<T>
) : Sequence<T> {
    private val sequence: AtomicReference<Sequence<T>?> =
        AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        val sequence = sequence.getAndSet(null)
            ?: throw IllegalStateException("This sequence can be consumed only once.")

        return sequence.iterator()
    }
}
