package app.config

/**
 * The values adapter: it gets the "values" map of the app settings when it is created, when the
 * settings are updated from the backend and when they are reset, and reads typed values from it.
 */
abstract class LoggerBase : MapValueReader() {

    protected var values: Map<String, Any?> = emptyMap()
        private set

    open fun onCreate(values: Map<String, Any?>?) {
        this.values = values ?: emptyMap()
    }

    open fun onUpdate(values: Map<String, Any?>?) {
        this.values = values ?: emptyMap()
    }

    open fun onReset(values: Map<String, Any?>?) {
        this.values = values ?: emptyMap()
    }
}
