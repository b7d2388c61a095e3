/*
 * Stand-in for the maker's native key holder (a native library that is not part of this project).
 * It decodes nothing: it hands on the app key and secret that the stand-in backend's settings
 * (stubs/backend/backend.properties, or system properties of the same names) give, or empty
 * values when they give none.
 */
package com.jpeg

import android.content.Context
import java.util.Properties

class JPEG {

    private var key = ""
    private var secret = ""

    fun init(context: Context, logLevel: Int): JPEG {
        val settings = Properties()
        JPEG::class.java.classLoader?.getResourceAsStream("backend/backend.properties")?.use { settings.load(it) }
        key = System.getProperty("app.key") ?: settings.getProperty("app.key", "")
        secret = System.getProperty("app.secret") ?: settings.getProperty("app.secret", "")
        return this
    }

    fun getKey(): String = key

    fun getSecret(): String = secret
}
