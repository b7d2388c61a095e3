package res

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object LayoutRes {
    /** A merge layout: its views become AlarmEditView's own children. */
    const val alarmEditLayout = R.layout.alarm_edit
}
