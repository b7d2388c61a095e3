package app.storage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The date formats the app stores and shows. The default format is the one stored data use, so it
 * does not follow the locale.
 */
object DateFormats {

    private val DEFAULT = TimeFormat("yyyy-MM-dd HH:mm:ss")
    private val DISPLAY = TimeFormat("d MMM yyyy, HH:mm")
    private val DATE = TimeFormat("d MMM yyyy")
    private val HOURS_24 = TimeFormat("HH:mm")
    private val HOURS_12 = TimeFormat("hh:mm a")

    @JvmStatic
    fun getDefaultFormat(): TimeFormat = DEFAULT

    @JvmStatic
    fun getDisplayFormat(): TimeFormat = DISPLAY

    @JvmStatic
    fun getDateFormat(): TimeFormat = DATE

    @JvmStatic
    fun get24HourFormat(): TimeFormat = HOURS_24

    @JvmStatic
    fun get12HourFormat(): TimeFormat = HOURS_12

    /**
     * The default format is read in Locale.US, every other one in the current locale.
     */
    @JvmStatic
    fun format(date: Date, format: TimeFormat): String = formatter(format).format(date)

    /**
     * Null when the text does not match the format.
     */
    @JvmStatic
    fun parse(text: String, format: TimeFormat): Date? =
        try {
            formatter(format).parse(text)
        } catch (e: Exception) {
            null
        }

    @JvmStatic
    fun isLeapYear(calendar: Calendar): Boolean =
        GregorianCalendar().isLeapYear(calendar.get(Calendar.YEAR))

    private fun formatter(format: TimeFormat): SimpleDateFormat =
        SimpleDateFormat(format.pattern, if (format === DEFAULT) Locale.US else Locale.getDefault())
}
