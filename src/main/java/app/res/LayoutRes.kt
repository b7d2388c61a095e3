package app.res

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object LayoutRes {
    const val alarmDialog = R.layout.alarm_dialog
    const val alarmListItem = R.layout.alarm_list_item
}
