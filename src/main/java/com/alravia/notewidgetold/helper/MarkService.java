/*
 * Started service that applies one tap on a note row of a widget and then stops itself. It reads
 * the note's item id, page number and widget id from the intent, and asks the shared AppCore's
 * widget preferences which action that widget uses. In one mode it cancels any alarm attached to
 * the note and clears the note's text; in the other it toggles the note's flag in the note
 * database. It then redraws the widget.
 */
package com.alravia.notewidgetold.helper;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.model.SDKAlarm;
import com.alravia.notewidgetold.model.database.Alarm;
import com.alravia.notewidgetold.model.database.Note;
import com.alravia.notewidgetold.widget.WidgetProvider;

import app.base.AppInitializer;

import app.storage.ErrorLogger;

import app.core.AppCore;

public class MarkService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        try {

            // Missing extras fall back to item 1 and page 1, and to an invalid widget id.
            int item = intent.getIntExtra("item_id", 1);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int pageNumber = intent.getIntExtra("page_number", 1);

            // With delete-on-fly the note is removed; otherwise its checked flag is toggled.
            if (AppInitializer.getCoreAs(AppCore.class).getWidgetPrefs().isDeleteOnFling(appWidgetId)) {

                Note note = AppInitializer.getCoreAs(AppCore.class).getNoteDatabase().getNoteById(pageNumber, item);
                if (note != null) {
                    // The note's alarm is stored as JSON; only when it parses to an alarm are that
                    // alarm and its notification cancelled by id, before the text is cleared.
                    SDKAlarm alarm = Alarm.fromJson(note.getAlarm());
                    if (alarm != null)
                        AlarmHelper.getInstance().cancelAlarmAndNotificationById(AppInitializer.getInstance().getAppContext(), alarm.getId());
                }

                AppInitializer.getCoreAs(AppCore.class).getNoteDatabase().clearNoteText(pageNumber, item);

            } else {
                AppInitializer.getCoreAs(AppCore.class).getNoteDatabase().toggleNoteFlag(pageNumber, item);
            }

            WidgetProvider.updateWidget(appWidgetId);

        } catch (Throwable e) {
            // Any failure, including a null intent throwing at the first extra read, is logged
            // here, so the service still reaches stopSelf.
            ErrorLogger.log(e);
        }
        // Stops the service only if no newer start request has arrived since this one.
        stopSelf(startId);

        return super.onStartCommand(intent, flags, startId);
    }
}
