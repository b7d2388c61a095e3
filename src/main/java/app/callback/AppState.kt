package app.callback

/**
 * Gives the current value of a piece of app state each time it is called.
 */
fun interface AppState<T> {
    fun call(): T
}
