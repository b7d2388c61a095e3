/*
 * Base for app-supplied alarm sources. loadAlarms reschedules every alarm from getAlarms on the
 * reminder channel, once per process. addAlarm is the hook SDKAlarmReceiver calls when an alarm
 * fires: it refreshes the notification and schedules the next one.
 */
package com.fenlavo.alarm.core;

import android.content.Context;

import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;

import java.util.List;

import utils.Logger;

/**
 * The class responsible for loading alarms.
 */
public abstract class AlarmLoader {

    /**
     * Static, so one flag covers every loader instance; setLoaded(false) allows another full load.
     */
    private static volatile boolean isLoaded = false;

    public static void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public void loadAlarms() {
        Logger.log("SDKAlarmLoader", "loadAlarms() isLoaded = " + isLoaded);
        try {
            if (!isLoaded) {
                Context context = AlarmHelper.getInstance().getContext();
                if (AlarmHelper.getInstance().canScheduleExactAlarms()) {
                    List<SDKAlarm> alarms = getAlarms();
                    if (alarms != null) {
                        for (SDKAlarm alarm : alarms) {
                            AlarmHelper.getInstance().scheduleAlarmWithPin(context, alarm, Channel.REMINDER);
                        }
                    }
                    Logger.log("SDKAlarmLoader", "alarms added");
                }
                // Set even when exact alarms are not permitted, so those alarms are not retried
                // until setLoaded(false). If getAlarms or scheduling throws, the flag stays false
                // and the next call retries.
                isLoaded = true;
            }
        } catch (Throwable error) {
            Logger.error(error);
        }
    }

    protected abstract List<SDKAlarm> getAlarms();

    protected void addAlarm(Context context, SDKAlarm alarm, Channel channel) {
        AlarmHelper.getInstance().notifyAlarm(context, alarm, channel);// update notification
        // Always rescheduled on the reminder channel, whichever channel fired.
        AlarmHelper.getInstance().scheduleReminder(context, alarm);// schedule next
    }
}
