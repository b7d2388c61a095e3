package app.config

/**
 * The core's view of the app settings.
 */
class AppPreferences(val settings: AppSettings)
