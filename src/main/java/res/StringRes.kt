package res

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object StringRes {
    const val beginsIn = R.string.alarm_begins_in
}
