package app.identity

import android.provider.Settings
import app.storage.AppContext

/**
 * Who the app runs for on this device: its Android id.
 */
class Session private constructor(val androidId: AndroidId) {

    class AndroidId(val id: String)

    companion object {
        @JvmStatic
        fun get(): Session {
            val resolver = AppContext.getInstance().context.contentResolver
            return Session(AndroidId(Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID).orEmpty()))
        }
    }
}
