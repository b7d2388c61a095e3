package ui

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Pickers of the alarm edit form. showDatePicker serves the fields that show a time (start time and
 * the active window), so it sets the time of day; showDatePickerInRange sets the day.
 */
object PickerUtils {

    fun interface PickerCallback {
        fun onPicked(calendar: Calendar)
    }

    /** Changes the time of day of [date], keeping its day. */
    @JvmStatic
    fun showDatePicker(context: Context, padding: Int, date: Date, callback: PickerCallback) {
        val calendar = Calendar.getInstance().apply { time = date }
        TimePickerDialog(context, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            callback.onPicked(calendar)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context))
            .let { showPadded(it, padding) }
    }

    /** Changes the day of [date] within [min] and [max] (none when null), keeping its time. */
    @JvmStatic
    fun showDatePickerInRange(context: Context, padding: Int, date: Date, min: Date?, max: Date?, callback: PickerCallback) {
        val calendar = Calendar.getInstance().apply { time = date }
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            callback.onPicked(calendar)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        min?.let { dialog.datePicker.minDate = it.time }
        max?.let { dialog.datePicker.maxDate = it.time }
        showPadded(dialog, padding)
    }

    /** The padding goes around the picker (the theme's default padding). */
    private fun showPadded(dialog: AlertDialog, padding: Int) {
        dialog.show()
        dialog.window?.decorView?.setPadding(padding, padding, padding, padding)
    }

    @JvmStatic
    fun clearSeconds(calendar: Calendar) {
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    /** The current minute, as the pickers store times. */
    @JvmStatic
    fun setToNow(calendar: Calendar) {
        calendar.timeInMillis = System.currentTimeMillis()
        clearSeconds(calendar)
    }
}
