package app.video

import android.content.Context
import android.net.Uri
import app.config.VideoSource
import app.storage.AppDirs
import app.task.AsyncTask
import java.io.File
import java.io.IOException

/**
 * Fetches the prepared help video from the video source into the app's cache and hands on the
 * cached file's address to play. A fetch reports progress as bytes read of the file's length; a
 * video already cached is handed on at once. Run with no video prepared, it ends with onComplete
 * alone (nothing to play).
 */
class VideoLoader : AsyncTask<String>() {

    @Volatile
    private var video: VideoCatalog.Video? = null

    @Volatile
    private var context: Context? = null

    fun prepare(context: Context, video: VideoCatalog.Video) {
        this.context = context.applicationContext
        this.video = video
    }

    /**
     * Drops the cached videos, so that the next run fetches them again.
     */
    fun reset(context: Context) {
        AppDirs.deleteDirectory(AppDirs.getAppCacheDir(context, CACHE_DIR))
    }

    override fun isBackground(): Boolean = video != null

    override fun doInBackground(): String {
        val video = checkNotNull(video)
        val target = File(AppDirs.getAppCacheDir(checkNotNull(context), CACHE_DIR), video.file)
        if (!target.isFile) fetch(video.file, target)
        return Uri.fromFile(target).toString()
    }

    /**
     * Written to a part file first, so that a broken fetch leaves no cached video behind.
     */
    private fun fetch(file: String, target: File) {
        val connection = VideoSource().open(file)
        val total = connection.contentLengthLong
        val part = File(target.path + ".part")
        connection.getInputStream().use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var current = 0L
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    output.write(buffer, 0, count)
                    current += count
                    onProgress(current, total)
                }
            }
        }
        if (!part.renameTo(target)) throw IOException("Can't keep $file")
    }

    private companion object {
        const val CACHE_DIR = "videos"
    }
}
