/*
 * Stand-in for the maker's backend client. Nothing is fetched from the network: a request reads
 * the settings files that its parameters name from the folder the settings point at
 * (stubs/backend/backend.properties, or the system properties of the same names), and parses them
 * with the app's own models. The help videos' stand-in (app.config.VideoSource) reads the same folder.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import app.collections.ParamList
import app.settings.SettingsResponse
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.net.URL
import java.util.Properties

class AdNetwork(private val context: Context) {

    /**
     * backend.enabled: whether the backend may be asked at all.
     */
    fun isEnabled(fallback: Boolean): Boolean = setting("backend.enabled")?.toBoolean() ?: fallback

    @Suppress("DEPRECATION")
    fun isOnline(fallback: Boolean): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected ?: fallback
    }

    /**
     * Each parameter's value names a file of backend.dir; their JSON objects are merged into one
     * response. A file that is missing or not JSON ends the request with an error.
     */
    fun request(params: ParamList): Observable<SettingsResponse> = Observable.fromCallable {
        val merged = JSONObject()
        for (param in params) {
            val part = JSONObject(read(param.value))
            part.keys().forEach { merged.put(it, part.get(it)) }
        }
        SettingsResponse().apply { parseJson(merged) }
    }

    private fun read(name: String): String = locate(name).readText()

    companion object {
        private val settings = Properties().apply {
            AdNetwork::class.java.classLoader?.getResourceAsStream("backend/backend.properties")?.use { load(it) }
        }

        private fun setting(name: String): String? = System.getProperty(name) ?: settings.getProperty(name)

        /**
         * Where a file of backend.dir is: on the file system, else on the class path.
         */
        @JvmStatic
        fun locate(name: String): URL {
            val dir = setting("backend.dir") ?: "backend"
            val file = File(dir, name)
            if (file.isFile) return file.toURI().toURL()
            return AdNetwork::class.java.classLoader?.getResource("$dir/$name")
                ?: throw FileNotFoundException("$dir/$name")
        }
    }
}
