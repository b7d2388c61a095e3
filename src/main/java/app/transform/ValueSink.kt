package app.transform

/**
 * Something that gives values of type V.
 */
interface ValueSink<V>
