package app.alarm

import com.fenlavo.alarm.core.AlarmHelper
import com.fenlavo.alarm.model.Channel
import com.fenlavo.alarm.model.SDKAlarm

class AlarmListener : AlarmHelper.AlarmListener() {

    /** Only an alarm of a note item may fire: its notification opens that item. */
    override fun isAlarmAllowed(alarm: SDKAlarm): Boolean = alarm.extras.containsKey("item_id")

    /**
     * A dismissed notification. A pinned alarm's reminder took the pin's place (same id), so the
     * pin is shown again.
     */
    override fun onAlarmTriggered(alarm: SDKAlarm, channel: Channel) {
        if (alarm.isOngoing && channel != Channel.PIN) {
            AlarmHelper.getInstance().showPinNotification(AlarmHelper.getInstance().context, alarm)
        }
    }
}
