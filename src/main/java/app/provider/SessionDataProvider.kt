package app.provider

/**
 * A source of data for a session report.
 */
interface SessionDataProvider
