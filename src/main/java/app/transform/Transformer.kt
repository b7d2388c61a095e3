/*
 * Two-argument function that yields a value, is also a ValueSink of that value, and exposes a
 * Stage.
 */
package app.transform

interface Transformer<D, E, V> : ValueSink<V>,
    (D, E) -> V {

    interface Stage<D, E, V>
        : Step,
        (D, E) -> V

    fun stage(): Stage<D, E, V>

    fun apply(
        data: D,
        extra: E
    ): V
}
