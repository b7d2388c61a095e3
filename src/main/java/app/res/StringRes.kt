package app.res

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object StringRes {
    const val remainingTime = R.string.alarm_remaining_time
    const val alarmDate = R.string.alarm_date
    const val daysInMonth = R.string.alarm_days_in_month
    const val currentDate = R.string.alarm_current_date
}
