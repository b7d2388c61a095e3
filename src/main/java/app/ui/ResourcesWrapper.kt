package app.ui

import android.content.res.Resources

/**
 * Gives the Application its Resources; they answer as the given ones.
 */
class ResourcesWrapper {
    fun wrap(resources: Resources): Resources = resources
}
