package app.video

import app.config.VideoSource
import app.storage.ErrorLogger

/**
 * The help videos the video source lists; the core keeps one catalog. Empty until a source is set.
 */
open class VideoCatalog {

    /**
     * A help video: its title and the name the video source serves its file under.
     */
    class Video(val title: CharSequence, val file: String)

    @Volatile
    var videos: List<Video> = emptyList()
        protected set

    /**
     * Lists the source's videos now (a backend call: not on the main thread). A source that fails
     * leaves the catalog empty.
     */
    fun setSource(source: VideoSource) {
        videos = try {
            source.list()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            emptyList()
        }
    }

    fun isEmpty(): Boolean = videos.isEmpty()
}
