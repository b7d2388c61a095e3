package app.storage

/**
 * A date/time pattern (SimpleDateFormat syntax) as DateFormats uses it.
 */
class TimeFormat(val pattern: String)
