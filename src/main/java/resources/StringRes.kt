package resources

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object StringRes {
    const val once = R.string.alarm_once
    const val minutely = R.string.alarm_minutely
    const val hourly = R.string.alarm_hourly
    const val daily = R.string.alarm_daily
    const val weekDays = R.string.alarm_week_days
    const val weekly = R.string.alarm_weekly
    const val monthly = R.string.alarm_monthly
    const val yearly = R.string.alarm_yearly
}
