/*
 * Central singleton that schedules, cancels and announces alarms. Callers configure it through the
 * chained setters (context, loader, notifier, listener) before use. scheduleAlarmInternal asks the
 * listener for permission and skips expired times. It then packs the alarm and channel into a
 * broadcast PendingIntent keyed by the alarm id and hands it to a scheduler chosen by API level.
 * When the alarm fires, SDKAlarmReceiver unpacks that intent and goes through the loader back to
 * notifyAlarm and scheduleReminder, so each firing schedules the next one. Listener callbacks run
 * on BackgroundExecutor for expiry and errors, and on the main thread for a successful schedule.
 */
package com.fenlavo.alarm.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;

import java.lang.reflect.Method;
import java.util.HashSet;

import app.storage.BackgroundExecutor;
import app.storage.PermissionUtils;
import app.util.TimeFormatter;

import notification.AlarmNotificationBuilder;
import notification.AlarmNotifier;
import notification.DefaultTheme;

import res.StringRes;

import utils.ParcelHelper;
import utils.Logger;

public final class AlarmHelper {

    public static class AlarmListener {

        /** Defines whether an Alarm is allowed to fire */
        public boolean isAlarmAllowed(SDKAlarm alarm) {
            throw null;
        }

        /** Called then an alarm is scheduled */
        public void onAlarmScheduled(SDKAlarm alarm, Channel channel, long beginsInMillis, String beginsInText) {
            throw null;
        }

        /** Called when an alarm notification is dismissed */
        public void onAlarmTriggered(SDKAlarm alarm, Channel channel) {
            throw null;
        }

        /** Called when an alarm is being scheduled, but its time is expired. */
        public void onAlarmExpired(SDKAlarm alarm, Channel channel) {
            // stub
        }

        /** Called in case of error */
        public void onError(Throwable error) {
            // stub
        }
    }

    private DefaultTheme config;
    private AlarmListener listener;
    private Context context;
    private AlarmLoader loader;
    private AlarmNotifier notifier;
    /**
     * Broadcast target of every alarm PendingIntent; cancelAlarmById must build its intent with
     * this same class so that it matches the one that was scheduled.
     */
    private Class<? extends SDKAlarmReceiver> receiverClass = SDKAlarmReceiver.class;
    private boolean showNotification;
    /**
     * Holds the ids of alarms handed to AlarmManager; an id is added only after the scheduler
     * reports success.
     */
    private final HashSet<Integer> scheduledIds = new HashSet<>();
    private Class<? extends Activity> activityClass = Activity.class;

    private static volatile AlarmHelper instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static AlarmHelper getInstance() {
        if (instance == null) {
            synchronized (AlarmHelper.class) {
                if (instance == null) {
                    instance = new AlarmHelper();
                }
            }
        }
        return instance;
    }

    private AlarmHelper() {
        // stub
    }

    /**
     * Stored as given; canScheduleExactAlarms and canPostNotifications use it on newer API levels,
     * and AlarmLoader reads it through getContext, so set it before any of these run.
     */
    public AlarmHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The class responsible for loading alarms.
     */
    public AlarmHelper setLoaderClass(Class<? extends AlarmLoader> loaderClass) {
        // Builds a fresh instance through the public no-argument constructor found by class name;
        // if that constructor is missing or throws, the error is only logged and the previous
        // loader stays in place.
        try {
            this.loader = (AlarmLoader) Class.forName(loaderClass.getName()).getConstructor().newInstance();
        } catch (Throwable error) {
            Logger.error(error);
        }
        return this;
    }

    /**
     * The class responsible for notify about raised alarm
     */
    public AlarmHelper setNotifierClass(Class<? extends AlarmNotifier> notifierClass) {
        try {
            // Fails the same way as setLoaderClass; with no notifier set, notifyAlarm and pin
            // notifications quietly do nothing.
            this.notifier = (AlarmNotifier) Class.forName(notifierClass.getName()).getConstructor().newInstance();
        } catch (Throwable error) {
            Logger.error(error);
        }
        return this;
    }

    public AlarmHelper setConfig(DefaultTheme config) {
        this.config = config;
        return this;
    }

    public AlarmHelper setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    /**
     * Alarm information delivery
     */
    public AlarmHelper setListener(AlarmListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean canPostNotifications() {
        // The runtime notification permission exists only from API 33, so earlier levels always
        // report true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PermissionUtils.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS) : true;
    }

    /**
     * Define whether the app can set exact alarm
     */
    public boolean canScheduleExactAlarms() {
        // From API 31 the system decides whether exact alarms are allowed, and AlarmManager is
        // asked; below that the answer is always true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            return manager.canScheduleExactAlarms();
        }
        return true;
    }

    public AlarmHelper setDebug(boolean debug) {
        Logger.setDebug(debug);
        return this;
    }

    public AlarmHelper setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public AlarmLoader getLoader() {
        return loader;
    }

    public AlarmListener getListener() {
        return listener;
    }

    public Class<? extends SDKAlarmReceiver> getReceiverClass() {
        return receiverClass;
    }

    public Context getContext() {
        return context;
    }

    public DefaultTheme getConfig() {
        // Falls back to a default theme, created once and kept, when none was configured.
        if (config == null) {
            config = new DefaultTheme();
        }
        return config;
    }

    /** A proxy method for {@link AlarmListener#isAlarmAllowed(SDKAlarm)} */
    public boolean isAllowed(SDKAlarm alarm) {
        // Returns false when no listener is set or the alarm is null, so without a listener
        // nothing gets scheduled and the receiver notifies nothing.
        return listener != null && alarm != null && listener.isAlarmAllowed(alarm);
    }

    public void scheduleReminder(Context context, SDKAlarm alarm) {
        // Uses the showNotification flag from setShowNotification, which defaults to false.
        scheduleAlarmInternal(context, alarm, Channel.REMINDER, showNotification);
    }

    public void scheduleAlarm(Context context, SDKAlarm alarm, Channel channel) {
        scheduleAlarmInternal(context, alarm, channel, showNotification);
    }

    /**
     * Pins an ongoing alarm and schedules its reminder
     */
    public void scheduleReminderWithPin(Context context, SDKAlarm alarm) {
        // The pin is shown before scheduling, even if scheduling later finds the time expired or
        // is refused.
        if (alarm != null && alarm.isOngoing()) {
            showPinNotification(context, alarm);
        }
        scheduleReminder(context, alarm);
    }

    /**
     * Add alarm from loader
     * It's used when schedule already ongoing alarm when loading data
     */
    public void scheduleAlarmWithPin(Context context, SDKAlarm alarm, Channel channel) {
        if (alarm != null && alarm.isOngoing()) {
            showPinNotification(context, alarm);
        }
        scheduleAlarm(context, alarm, channel);
    }

    /**
     * Schedule (or re-schedule) next alarm & show notification if needed
     */
    public void scheduleAlarmInternal(final Context context, final SDKAlarm alarm, final Channel channel, boolean showNotification) {
        // These guards return silently, and the listener hears nothing about such alarms.
        if (context == null) return;
        if (alarm == null) return;
        if (channel == null) return;
        if (!isAllowed(alarm)) return;

        final int alarmId = alarm.getId();
        final long nextTime = alarm.getNextAlarmTime();
        final long currentTime = System.currentTimeMillis();

        // A next time of -1 means there is none. Example: nextTime 1,000 with a current time of
        // 5,000 counts as expired, so onAlarmExpired runs on a background thread and nothing is
        // scheduled.
        if (nextTime < currentTime || nextTime == -1) {
            if (listener != null) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read again when the task runs, because it may be cleared
                        // before then.
                        if (listener != null) {
                            listener.onAlarmExpired(alarm, channel);
                        }
                    }
                });
            }
            return;
        }

        Logger.log("AlarmHelper", "addAlarm() " + alarm.describe(channel));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent carries the alarm and channel as extras and uses the alarm id as its
        // key.
        PendingIntent pendingIntent = createPendingIntent(context, alarm, channel);
        AlarmScheduler scheduler = createScheduler();

        // On API 31+ a failure here is only logged and reported, and nothing below runs.
        if (!scheduler.schedule(alarmManager, nextTime, pendingIntent)) return;

        if (showNotification) {
            // The delay is the gap from now: a next time of 10:00:00 at 09:58:30 passes 90,000 ms
            // to the listener.
            showAddedNotification(context, nextTime - currentTime, alarm, channel);
        }

        scheduledIds.add(alarmId);
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    /**
     * Cancel notification with giving id.
     */
    public final void cancelNotificationById(Context context, int id) {
        AlarmNotificationBuilder.cancelNotification(context, id);
    }

    /**
     * Cancel notification with giving alarm.
     */
    public final void cancelNotification(Context context, SDKAlarm alarm) {
        if (alarm == null) return;
        cancelNotificationById(context, alarm.getId());
    }

    /**
     * The notifier alone decides how the alarm is shown for the channel; nothing happens if no
     * notifier could be created.
     */
    public void notifyAlarm(Context context, SDKAlarm alarm, Channel channel) {
        if (context == null) return;
        if (alarm == null) return;
        if (notifier == null) return;
        if (channel == null) return;
        Logger.log("AlarmHelper", "notify() alarm: " + alarm.describe(channel));
        notifier.notify(context, alarm, channel);
    }

    /**
     * Cancel alarm with giving id.
     */
    public final void cancelAlarmById(Context context, int id) {
        if (context == null) return;
        // PendingIntent matching ignores extras. This bare intent, with the same receiver class
        // and the alarm id as request code, therefore finds the one made by createPendingIntent,
        // and the cancel removes that alarm.
        Intent serviceIntent = new Intent(context, getReceiverClass());
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, serviceIntent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Logger.log("AlarmHelper", "Cancel Alarm");
    }

    /**
     * Cancel alarm with giving alarm.
     */
    public final void cancelAlarm(Context context, SDKAlarm alarm) {
        if (alarm == null) return;
        cancelAlarmById(context, alarm.getId());
    }

    /**
     * Cancel alarm & notification with giving id.
     */
    public final void cancelAlarmAndNotificationById(Context context, int alarmId) {
        // Stops the pending alarm first, then removes any notification already posted under the
        // same id.
        cancelAlarmById(context, alarmId);
        cancelNotificationById(context, alarmId);
    }

    /**
     * Cancel alarm & notification with giving alarm.
     */
    public final void cancelAlarmAndNotification(Context context, SDKAlarm alarm) {
        if (alarm == null) return;
        cancelAlarmAndNotificationById(context, alarm.getId());
    }

    private PendingIntent createPendingIntent(Context context, SDKAlarm alarm, Channel channel) {
        Intent intent = new Intent(context, getReceiverClass());

        SDKAlarmWrapper alarmWrapper = new SDKAlarmWrapper(alarm, channel);
        // Serialized to bytes under the key "SDKAlarmWrapper"; both receivers read it back with
        // the same key and CREATOR.
        intent.putExtra("SDKAlarmWrapper", ParcelHelper.marshall(alarmWrapper));

        int flags;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT swaps in
            // the new extras when a PendingIntent with this id already exists.
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // There is one PendingIntent per alarm id, and the channel is not part of the key, so
        // scheduling the same alarm on another channel replaces the earlier schedule.
        return PendingIntent.getBroadcast(context, alarm.getId(), intent, flags);
    }

    private AlarmScheduler createScheduler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new Api31Scheduler();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new Api23Scheduler();
        } else {
            return new LegacyScheduler();
        }
    }

    void reportError(final Throwable error) {
        // The listener is looked up when the task runs, so the error goes to whichever listener is
        // current at that time.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AlarmListener alarmListener = getInstance().getListener();
                if (alarmListener != null) {
                    alarmListener.onError(error);
                }
            }
        });
    }

    /**
     * Tells the listener on the main thread that the alarm is scheduled
     */
    public void showAddedNotification(final Context context, final long beginsInMillis, final SDKAlarm alarm, final Channel channel) {
        // Posts no notification itself. It formats the delay into the beginsIn string and hands
        // both to the listener on the main thread; a listener cleared before the post runs gets
        // nothing.
        String beginsInTime = TimeFormatter.formatDuration(beginsInMillis);
        final String beginsInText = context.getString(StringRes.beginsIn, beginsInTime);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAlarmScheduled(alarm, channel, beginsInMillis, beginsInText);
                }
            }
        });
    }

    /**
     * Shows the pin notification for the alarm
     */
    public void showPinNotification(Context context, SDKAlarm alarm) {
        // Goes through notifyAlarm on the PIN channel, so the pin is skipped when no notifier is
        // set.
        notifyAlarm(context, alarm, Channel.PIN);
    }

    private interface AlarmScheduler {
        /** False when no alarm was set. */
        boolean schedule(AlarmManager manager, long time, PendingIntent pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static final class LegacyScheduler implements AlarmScheduler {
        @Override
        public boolean schedule(AlarmManager manager, long time, PendingIntent pendingIntent) {
            // RTC_WAKEUP treats the time as wall-clock milliseconds and wakes the device when it
            // is due.
            manager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static class Api23Scheduler implements AlarmScheduler {
        @Override
        public boolean schedule(AlarmManager manager, long time, PendingIntent pendingIntent) {
            try {
                // The while-idle variant is looked up by reflection. Any failure, including one
                // thrown by the invoked call itself, falls back to setExact. An exception from
                // setExact propagates to the caller.
                Method method = manager.getClass().getMethod("setExactAndAllowWhileIdle", int.class, long.class, PendingIntent.class);
                method.invoke(manager, AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } catch (Throwable e) {
                manager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.S)
    private static final class Api31Scheduler extends Api23Scheduler {

        @Override
        public boolean schedule(AlarmManager manager, long time, PendingIntent pendingIntent) {
            try {
                // On API 31 and later, setExact throws a SecurityException when exact alarms are
                // not permitted; that exception ends up here instead of reaching
                // scheduleAlarmInternal.
                return super.schedule(manager, time, pendingIntent);
            } catch (Throwable error) {
                Logger.error(error);
                AlarmHelper.getInstance().reportError(error);
                return false;
            }
        }
    }

}
