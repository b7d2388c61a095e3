/*
 * Exercises the alarm engine against Robolectric's AlarmManager, NotificationManager and
 * JobScheduler shadows after the app's normal start-up. Reminders are scheduled through
 * AlarmHelper and fired by sending the PendingIntent the shadow holds. The results are read from
 * the notification posted under the alarm's id. The tests cover exact scheduling, the notification
 * and its open intent, the next daily repeat, the pinned notification returning after a dismissal,
 * and rescheduling from stored notes at boot. setUp allows exact alarms on the shadow before any
 * test schedules one.
 */
package com.fenlavo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alravia.notewidgetold.model.database.Alarm;
import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.core.AlarmLoader;
import com.fenlavo.alarm.core.SDKAlarmBootReceiver;
import com.fenlavo.alarm.core.SDKAlarmLoaderService;
import com.fenlavo.alarm.core.SDKAlarmLoaderServiceOreo;
import com.fenlavo.alarm.core.SDKAlarmReceiver;
import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.Frequency;
import com.fenlavo.alarm.model.SDKAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import app.core.AppCore;
import com.alravia.notewidgetold.model.database.Note;
import com.alravia.notewidgetold.view.activity.ItemActivity;
import testing.AppStart;

/** The engine as the app's start-up sets it up (helper/AppInitializer.kt). */
@RunWith(RobolectricTestRunner.class)
public class AlarmEngineTest {

    private Context context;
    /**
     * Shadow of the system AlarmManager; whatever AlarmHelper schedules is read back from it.
     */
    private ShadowAlarmManager alarms;
    private AppCore core;

    @Before
    public void setUp() {
        // Kept for the boot test, which stores a note through the core's database.
        core = AppStart.INSTANCE.start();
        context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** An item's alarm, minute-precise as the form stores it. */
    private static Alarm itemAlarm(Frequency frequency, long offsetMillis) {
        // Rounds down to the whole minute, so 10:15:42.500 becomes 10:15:00.000 and the trigger
        // time compared later is exactly the stored date.
        long time = (System.currentTimeMillis() + offsetMillis) / 60_000 * 60_000;
        Alarm alarm = new Alarm("Shopping", "Buy milk", new Date(time), frequency);
        // Item 7, widget 12 and page 3 come back as extras on the notification's open intent in
        // the firing test.
        alarm.setRepeatInt(1);
        alarm.setItemId(7);
        alarm.setAppWidgetId(12);
        alarm.setPageNumber(3);
        return alarm;
    }

    /** Fires the alarm that AlarmManager holds, as the system does at its time. */
    private void fireNextAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list; the idle lets the
        // receiver's main-thread work finish before the test reads notifications.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(SDKAlarm alarm) {
        // Notifications are looked up by the alarm's id, so a later post for the same alarm
        // replaces the earlier one.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(alarm.getId());
    }

    @Test
    public void reminderIsAnExactAlarmAtItsTimeAndOnlyForAnItem() {
        Alarm alarm = itemAlarm(Frequency.ONCE, 3_600_000);
        AlarmHelper.getInstance().scheduleReminder(context, alarm);

        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        // The reminder is an RTC_WAKEUP alarm at exactly the stored time, aimed at
        // SDKAlarmReceiver.
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertEquals(alarm.getDate().getTime(), scheduled.triggerAtTime);
        assertEquals(SDKAlarmReceiver.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());

        // A plain SDKAlarm is not scheduled at all; getNextScheduledAlarm above already took the
        // first alarm off the list, so peek sees only what this call added.
        AlarmHelper.getInstance().scheduleReminder(context, new SDKAlarm("t", "m", alarm.getDate(), Frequency.ONCE));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void firedAlarmPostsItsNotificationAndSchedulesTheNextRepeat() throws Exception {
        // Fired a minute ago: the daily alarm is set for tomorrow, and the broadcast brings it.
        Alarm alarm = itemAlarm(Frequency.DAILY, -60_000);
        AlarmHelper.getInstance().scheduleReminder(context, alarm);
        fireNextAlarm();

        Notification notification = notification(alarm);
        assertEquals("Shopping", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Buy milk", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Channel.REMINDER.getId(), notification.getChannelId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ItemActivity.class.getName(), open.getComponent().getClassName());
        // Each id set in itemAlarm must come through; 0 is what getIntExtra returns if an extra is
        // missing.
        assertEquals(7, open.getIntExtra("item_id", 0));
        assertEquals(12, open.getIntExtra("appWidgetId", 0));
        assertEquals(3, open.getIntExtra("page_number", 0));

        // After the alarm fires, the next repeat is exactly one day (86,400,000 ms) after the
        // stored time.
        assertEquals(alarm.getDate().getTime() + 86_400_000L, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void dismissedReminderOfAPinnedAlarmShowsThePinAgain() throws Exception {
        Alarm alarm = itemAlarm(Frequency.DAILY, -60_000);
        alarm.setOngoing(true);
        // With ongoing set, scheduling posts a pin notification at once, before the alarm fires.
        AlarmHelper.getInstance().scheduleReminderWithPin(context, alarm);
        assertEquals(Channel.PIN.getId(), notification(alarm).getChannelId());
        fireNextAlarm();
        // Firing replaces the pin with a reminder under the same id.
        assertEquals(Channel.REMINDER.getId(), notification(alarm).getChannelId());

        // Sending the delete intent stands for the user dismissing the reminder; the idle lets the
        // receiver post again.
        notification(alarm).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification pin = notification(alarm);
        assertEquals(Channel.PIN.getId(), pin.getChannelId());
        // The restored pin is also an ongoing notification.
        assertTrue((pin.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void bootSchedulesTheStoredAlarmsAgain() {
        // The item's alarm as the item screen stores it in its row.
        Alarm alarm = itemAlarm(Frequency.ONCE, 3_600_000);
        core.getNoteDatabase().createDefaultTable(12);
        // The alarm is stored as JSON in note 7 of widget 12's table, in the same form the item
        // screen saves it.
        core.getNoteDatabase().saveNote(core.getWidgetPrefs().getPageNumber(12), new Note(7, "Buy milk", 0, null, alarm.toJsonString()));
        AlarmLoader.setLoaded(true);

        new SDKAlarmBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast leaves a pending job; the next step runs that job's work by hand.
        assertNotNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(100500));
        // onHandleWork is called directly, so the loading runs on the test thread before the
        // assertion.
        Robolectric.buildService(SDKAlarmLoaderServiceOreo.class).create().get().onHandleWork(new Intent());

        // Loading from the stored note schedules the alarm at its saved time.
        assertEquals(alarm.getDate().getTime(), alarms.getNextScheduledAlarm().triggerAtTime);
        // Before Android 8 a plain service loads them, and stops once it has.
        assertTrue(shadowOf(Robolectric.buildService(SDKAlarmLoaderService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
    }
}
