package app.alarm

import android.content.Context
import android.content.Intent
import com.alravia.notewidgetold.R
import com.fenlavo.alarm.core.AlarmHelper
import com.fenlavo.alarm.model.Channel
import com.fenlavo.alarm.model.SDKAlarm
import notification.AlarmNotificationBuilder
import res.DrawableRes

/**
 * Shows an item's reminder. The notification id is the alarm id, which the cancel calls use, so the
 * pin and the reminder of one alarm share a place.
 */
class AlarmNotifier : notification.AlarmNotifier() {

    override fun configureBuilder(builder: AlarmNotificationBuilder, alarm: SDKAlarm, context: Context, channel: Channel) {
        builder.setChannel(channel)
            .setTitleText(alarm.title)
            .setBodyText(alarm.message)
            .setNormalIconRes(R.drawable.alarm_ic_notification)
            .setPinIconRes(DrawableRes.pinnedIcon)
            .setAccentColor(AlarmHelper.getInstance().config.getDefaultTint(context))
            // Only the pin is ongoing; a reminder is cleared when tapped.
            .setAlarmFlag(channel == Channel.PIN)
            .setNotificationId(alarm.id)
    }

    /** ItemActivity opens the alarm's item from the extras (item_id, appWidgetId, page_number). */
    override fun createAlarmIntent(context: Context, alarm: SDKAlarm, channel: Channel): Intent =
        super.createAlarmIntent(context, alarm, channel).putExtras(alarm.extras)
}
