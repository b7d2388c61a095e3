/*
 * Implements SessionDataProvider over a privately held UserMetadata.
 */
package app.session

class SessionMetadataHolder(private val userMetadata: app.metadata.UserMetadata) : app.provider.SessionDataProvider
