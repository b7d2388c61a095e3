/*
 * Stand-in for the maker's video backend, which lists the help videos and serves their files.
 * Nothing is fetched from the network: the list is videos.json of the backend stand-in's folder
 * (backend.dir, see app.network.AdNetwork), and each video is a file of the same folder.
 */
package app.config

import app.network.AdNetwork
import app.video.VideoCatalog
import org.json.JSONArray
import java.net.URLConnection

class VideoSource {

    /**
     * The videos listed, each {"title", "file"}; fails when the list can't be read.
     */
    fun list(): List<VideoCatalog.Video> {
        val array = JSONArray(AdNetwork.locate("videos.json").readText())
        return (0 until array.length()).map { array.getJSONObject(it) }
            .map { VideoCatalog.Video(it.getString("title"), it.getString("file")) }
    }

    /**
     * The connection that serves a listed video's file: its length and its bytes.
     */
    fun open(file: String): URLConnection = AdNetwork.locate(file).openConnection()
}
