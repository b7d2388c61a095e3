/*
 * JobIntentService variant of the loader service: enqueue queues work, and onHandleWork runs the
 * same AlarmLoader.loadAlarms on the service's background thread.
 */
package com.fenlavo.alarm.core;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import utils.Logger;

public class SDKAlarmLoaderServiceOreo extends JobIntentService {

    final String tag = "SDKAlarmLoaderService";

    @Override
    public void onHandleWork(Intent intent) {
        Logger.log(tag, "onHandleWork()");
        AlarmLoader alarmLoader = AlarmHelper.getInstance().getLoader();
        if (alarmLoader != null) {
            alarmLoader.loadAlarms();
        } else {
            Logger.error(new RuntimeException("SDKAlarmLoader should not be null"));
        }
    }

    static void enqueue(Context context, Intent intent) {
        // The fixed job id must stay the same for every enqueue of this class.
        JobIntentService.enqueueWork(context, SDKAlarmLoaderServiceOreo.class, 100500, intent);
    }

}
