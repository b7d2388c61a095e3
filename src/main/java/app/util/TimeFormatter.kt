package app.util

import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeFormatter {

    /**
     * A span as "[d day(s) ]HH:MM:SS", e.g. 90000 ms gives "00:01:30"; a negative span (a time
     * already past) keeps its sign.
     */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val sign = if (millis < 0) "-" else ""
        val seconds = TimeUnit.MILLISECONDS.toSeconds(Math.abs(millis))
        val days = seconds / 86400
        val time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60)
        return sign + (if (days > 0) "${days}d $time" else time)
    }
}
