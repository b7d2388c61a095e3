package app.core

import app.registry.ServiceRegistry
import app.storage.AppContext
import app.storage.ErrorLogger

/**
 * Hears the service registry: once attached, the app's storage is in use.
 */
class CoreListener : ServiceRegistry.Listener {
    override fun onAttached(source: AppContext) {
        ErrorLogger.log("services attached to ${source.context.packageName}")
    }
}
