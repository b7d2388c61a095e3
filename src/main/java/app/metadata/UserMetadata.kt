package app.metadata

/**
 * The user data that a session report carries.
 */
class UserMetadata
