/*
 * Broadcast receiver for dismissed alarm notifications. It unpacks the alarm and channel from the
 * same "SDKAlarmWrapper" byte extra that AlarmHelper writes and passes them to the listener's
 * onAlarmTriggered.
 */
package com.fenlavo.alarm.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;

import utils.ParcelHelper;
import utils.Logger;

/**
 * This class handles dismissed alarm notifications
 */
public class SDKAlarmDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // deserialize alarm
            byte[] payload = intent.getByteArrayExtra("SDKAlarmWrapper");
            // Any exception while unpacking or delivering is caught and only logged.
            SDKAlarmWrapper wrapper = ParcelHelper.unmarshall(payload, SDKAlarmWrapper.CREATOR);
            SDKAlarm alarm = wrapper.getAlarm();
            Channel channel = wrapper.getChannel();
            // The channel is passed on as unpacked, even when it is null.
            if (alarm != null) {
                // delegate action
                AlarmHelper.getInstance().getListener().onAlarmTriggered(alarm, channel);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
