package res

import com.alravia.notewidgetold.R

/** Resource ids of the alarm engine, as the app's R holds them. */
object DrawableRes {
    const val dayEnabledDrawable = R.drawable.alarm_day_on
    const val dayDisabledDrawable = R.drawable.alarm_day_off
    const val pinnedIcon = R.drawable.alarm_pinned
    const val unpinnedIcon = R.drawable.alarm_unpinned
}
