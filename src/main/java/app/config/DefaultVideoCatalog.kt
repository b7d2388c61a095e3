package app.config

import app.base.R
import app.storage.AppContext
import app.video.VideoCatalog

/**
 * The catalog shown when the video source lists nothing: the one help video the app knows the
 * name of.
 */
class DefaultVideoCatalog : VideoCatalog() {

    init {
        videos = listOf(Video(AppContext.getInstance().res.getString(R.string.help_video_title), HELP_VIDEO))
    }

    private companion object {
        const val HELP_VIDEO = "help_video.mp4"
    }
}
