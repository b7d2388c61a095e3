package app.widget.theme

/**
 * What a screen is told to show: a message, or an error.
 */
sealed class UiEvent {
    class Message(val value: String) : UiEvent()
    class Error(val value: Throwable) : UiEvent()
}
