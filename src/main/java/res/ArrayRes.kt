package res

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object ArrayRes {
    /** Seven names, Monday first. */
    const val weekDayNames = R.array.alarm_week_day_names
}
