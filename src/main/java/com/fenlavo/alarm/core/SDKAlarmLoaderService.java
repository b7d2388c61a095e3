/*
 * Started service that asks the configured AlarmLoader to reschedule stored alarms, then stops
 * itself; binding is not offered.
 */
package com.fenlavo.alarm.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import utils.Logger;

public class SDKAlarmLoaderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.init();
        Logger.log("SDKAlarmLoaderService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        Logger.log("SDKAlarmLoaderService", "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("SDKAlarmLoaderService", "onStartCommand()");
        // The load runs synchronously on the main thread inside onStartCommand; a missing loader
        // is logged, not thrown.
        AlarmLoader loader = AlarmHelper.getInstance().getLoader();
        if (loader != null) {
            loader.loadAlarms();
        } else {
            Logger.error(new RuntimeException("SDKAlarmLoader should not be null"));
        }
        // stopSelf with startId stops the service only if no newer start request has arrived.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }
}
