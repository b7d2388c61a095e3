package app.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value store over one SharedPreferences file. Writes are applied asynchronously; a read
 * right after a write sees the new value.
 */
class TinyDB(context: Context, name: String = "tiny_db") {

    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

    /**
     * A null value removes the key.
     */
    fun putString(key: String, value: String?) {
        if (value == null) remove(key) else prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun contains(key: String): Boolean = prefs.contains(key)

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
