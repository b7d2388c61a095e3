/*
 * Returns the shared core from the initializer, typed as AppCore.
 */
package app.core

import app.base.AppInitializer

fun getAppCore(): AppCore = AppInitializer.getCoreAs(AppCore::class.java)
