package com.fenlavo.alarm.core

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

/**
 * Schedules the stored alarms again after a reboot, which clears every AlarmManager alarm. The
 * manifest declares it disabled; enable turns it on once the app is in use.
 */
class SDKAlarmBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // Alarms do not survive a reboot: load them again even if this process loaded them before.
        AlarmLoader.setLoaded(false)
        start(context)
    }

    companion object {

        @JvmStatic
        fun enable(context: Context) {
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, SDKAlarmBootReceiver::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
            )
        }

        /**
         * Starts the loader service, which schedules the stored alarms once per process. From API 26
         * a background app may not start a service, so the job variant is queued there.
         */
        @JvmStatic
        fun start(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SDKAlarmLoaderServiceOreo.enqueue(context, Intent(context, SDKAlarmLoaderServiceOreo::class.java))
            } else {
                context.startService(Intent(context, SDKAlarmLoaderService::class.java))
            }
        }
    }
}
