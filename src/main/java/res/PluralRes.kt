package res

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object PluralRes {
    const val minutesPlural = R.plurals.alarm_minutes
    const val hoursPlural = R.plurals.alarm_hours
    const val daysPlural = R.plurals.alarm_days
}
