/*
 * Broadcast target of scheduled alarms. onReceive holds a partial wake lock while callNotification
 * unpacks the alarm and channel and checks AlarmHelper.isAllowed. It then hands them to the
 * loader's addAlarm, which updates the notification and schedules the next reminder.
 */
package com.fenlavo.alarm.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;

import utils.ParcelHelper;
import utils.Logger;

/**
 * This class handles received alarm
 * <p>
 * 1st. Get alarm & channel
 * 2nd. Notify
 * 3rd. Schedule reminder
 */
public class SDKAlarmReceiver extends BroadcastReceiver {

    protected void callNotification(Context context, Intent intent) {
        Logger.log("fenlavo:AlarmReceiver", "callNotification");
        // build notification for raised alarm
        try {
            // get alarm
            byte[] payload = intent.getByteArrayExtra("SDKAlarmWrapper");
            // Reads the byte extra written by AlarmHelper.createPendingIntent; an exception at any
            // step, such as a missing extra or loader, is caught and only logged.
            SDKAlarmWrapper wrapper = ParcelHelper.unmarshall(payload, SDKAlarmWrapper.CREATOR);
            SDKAlarm alarm = wrapper.getAlarm();
            Channel channel = wrapper.getChannel();
            if (alarm != null) {
                // Checked again at delivery, because the listener may now refuse an alarm it
                // allowed when it was scheduled.
                if (AlarmHelper.getInstance().isAllowed(alarm)) {
                    AlarmHelper.getInstance().getLoader().addAlarm(context, alarm, channel);// add Alarm -> show notification & schedule next
                }
            }
        } catch (Throwable error) {
            Logger.error(error);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("fenlavo:AlarmReceiver", "onReceive()");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fenlavo:AlarmReceiver");
        // The lock keeps the CPU awake until the work finishes. Errors inside callNotification's
        // try are caught there, so they do not skip the release.
        wakeLock.acquire();
        callNotification(context, intent);
        wakeLock.release();
    }

}
