package app.config

import app.dependency.Dependencies
import app.json.SerializableItem

/**
 * Hands the ad settings models their dependency source.
 */
class ConfigHolder(private val source: Dependencies.Values) : SerializableItem.DependencyProvider<Dependencies.Values> {
    override fun get(): Dependencies.Values = source
}
