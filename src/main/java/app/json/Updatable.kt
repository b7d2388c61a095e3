package app.json

/**
 * A model that takes the values of another one into itself.
 */
interface Updatable<T> {
    fun merge(other: T?)
}
