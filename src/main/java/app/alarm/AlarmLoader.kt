package app.alarm

import app.core.getAppCore
import com.alravia.notewidgetold.model.database.Alarm
import com.fenlavo.alarm.model.SDKAlarm

/**
 * The stored reminders: the alarm of every note item that has one.
 */
class AlarmLoader : com.fenlavo.alarm.core.AlarmLoader() {
    override fun getAlarms(): List<SDKAlarm> =
        getAppCore().noteDatabase.getAllNotes().mapNotNull { Alarm.fromJson(it.getAlarm()) }
}
