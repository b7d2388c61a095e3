package app.res

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object StyleRes {
    const val alarmDialog = R.style.AlarmDialog
}
