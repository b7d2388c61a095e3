package resources

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object Drawables {
    const val ic_back = R.drawable.alarm_ic_back
    const val ic_forward = R.drawable.alarm_ic_forward
    const val ic_edit = R.drawable.alarm_ic_edit
    const val ic_delete = R.drawable.alarm_ic_delete
    const val ic_menu = R.drawable.alarm_ic_menu
    const val ic_search = R.drawable.alarm_ic_search
}
