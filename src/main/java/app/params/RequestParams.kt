package app.params

/**
 * A request parameter: the response type it is for and a key the backend knows the settings by.
 */
open class KeyParam(val type: Class<*>, val value: String)

/**
 * A request parameter that names a part of the settings.
 */
class NamedParam(type: Class<*>, value: String) : KeyParam(type, value)
