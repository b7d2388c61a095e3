package app.registry

import android.content.Context
import app.storage.AppContext

/**
 * Holds the app's data source and tells its listener when the services are attached to the app.
 */
object ServiceRegistry {

    interface Listener {
        fun onAttached(source: AppContext)
    }

    private var source: AppContext? = null
    private var listener: Listener? = null

    @Volatile
    var attachedContext: Context? = null
        private set

    fun setSource(source: AppContext) {
        this.source = source
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun isAttached(): Boolean = attachedContext != null

    /**
     * Needs the source; the listener hears of it once.
     */
    fun attach(context: Context?) {
        val data = source ?: return
        if (context == null || attachedContext != null) return
        attachedContext = context
        listener?.onAttached(data)
    }
}
