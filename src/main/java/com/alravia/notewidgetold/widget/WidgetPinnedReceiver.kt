/*
 * Asks the launcher to pin a WidgetProvider widget and handles the launcher's answer.
 * requestPinWidget hands the launcher a broadcast PendingIntent aimed back at this receiver; once
 * the widget is pinned, the launcher sends that intent with the new widget's id, and onReceive
 * refreshes that widget.
 */
package com.alravia.notewidgetold.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import app.base.AppInitializer

/**
 * Asks the launcher to pin a note widget, and sets up the widget the launcher pinned.
 */
class WidgetPinnedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // A broadcast without a widget id names no widget to set up, so it is ignored.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WidgetProvider.refresh(appWidgetId)
        }
    }

    companion object {

        @JvmStatic
        fun isWidgetAdded(context: Context): Boolean = WidgetProvider.getWidgetIds(context).isNotEmpty()

        /**
         * False when the launcher can't pin widgets.
         */
        @JvmStatic
        fun requestPinWidget(): Boolean {
            val context = AppInitializer.getInstance().appContext ?: return false
            // Pin requests exist only from Android 8.0 (API 26) on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
            val manager = AppWidgetManager.getInstance(context)
            if (!manager.isRequestPinAppWidgetSupported) return false
            // FLAG_MUTABLE lets the launcher add the pinned widget's id to this intent before
            // sending it.
            val callback = PendingIntent.getBroadcast(
                context, 0, Intent(context, WidgetPinnedReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            return manager.requestPinAppWidget(ComponentName(context, WidgetProvider::class.java), null, callback)
        }
    }
}
