/*
 * Adapts sequences to iterables, maps them lazily and collects them into lists; asIterable calls
 * iterator() on each loop, so a once-only sequence fails on the second loop.
 */
package sequence

fun <T> asIterable(sequence: Sequence<T>): Iterable<T> = Iterable { sequence.iterator() }

fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> =
    TransformingSequence(this, transform)

fun <T> Sequence<T>.toList(): List<T> {
    val iterator = this.iterator()
    if (!iterator.hasNext()) {
        return emptyList()
    }
    val first = iterator.next()
    if (!iterator.hasNext()) {
        return listOf(first)
    }

    return ArrayList<T>().also {
        it.add(first)
        while (iterator.hasNext()) {
            it.add(iterator.next())
        }
    }
}
