package app.config

/**
 * Loads the app settings: a new instance reads what is stored.
 */
class SettingsLoader {
    fun load(): AppSettings = AppSettings.create()
}
