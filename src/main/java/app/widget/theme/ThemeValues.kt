package app.widget.theme

import app.config.LoggerBase

/**
 * The app's values class: the remote "values" map as start-up configures it.
 */
class ThemeValues : LoggerBase()
