/*
 * Dialog fragment that hosts an AlarmEditView for one alarm and relays that view's alarm events to
 * an optional listener. It can be shown at once through display, or built with create, set up with
 * the chained setters and then shown with show(boolean). The settings are read only in
 * onViewCreated, so they must be set before the view is created. The dialog dismisses itself after
 * an all-alarms change, a dismissal or a trigger, and also whenever it pauses; a state change
 * alone keeps it open.
 */
package com.fenlavo.alarm.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.alarm.model.SDKAlarm;

import notification.AlarmListener;
import app.res.LayoutRes;
import app.res.StyleRes;
import utils.Logger;

public class AlarmDialogFragment extends DialogFragment implements AlarmListener {

    /**
     * Optional; while it is null, events still dismiss the dialog but are not passed on.
     */
    private AlarmListener callback;
    private SDKAlarm alarm;

    /**
     * snoozeAllowed enables the edit fields and autoStart shows the title. vibrationEnabled has no
     * setter here, so it stays true and always enables repeat.
     */
    private boolean snoozeAllowed = true;
    private boolean autoStart = false;
    private boolean vibrationEnabled = true;
    /**
     * Set only by create; show(boolean) depends on it being non-null.
     */
    private FragmentManager manager;

    /**
     * Shows the dialog immediately. Any Throwable from show is logged rather than thrown, so the
     * caller gets the fragment back even if it never appeared.
     */
    public static AlarmDialogFragment display(FragmentManager manager) {
        AlarmDialogFragment fragment = new AlarmDialogFragment();
        try {
            fragment.show(manager, "AlarmDialogFragment");
        } catch (Throwable t) {
            Logger.error(t);
        }
        return fragment;
    }

    public static AlarmDialogFragment display(Activity activity) {
        return display(activity.getFragmentManager());
    }

    /**
     * Builds the dialog for the activity without showing it, so that the alarm and the callback
     * are set first; show(boolean) shows it.
     */
    public static AlarmDialogFragment create(Activity activity) {
        AlarmDialogFragment fragment = new AlarmDialogFragment();
        fragment.manager = activity.getFragmentManager();
        return fragment;
    }

    /**
     * Shows the dialog built by create; the flag shows the alarm's summary as the title.
     */
    public void show(boolean title) {
        setAutoStart(title);
        try {
            // A Throwable here is logged and swallowed, so nothing tells the caller that the
            // dialog did not appear.
            show(manager, "AlarmDialogFragment");
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    @Override
    public void onAllAlarmsChanged() {
        if (callback != null) {
            callback.onAllAlarmsChanged();
        }
        // Dismisses after forwarding, so the callback sees the event while the dialog is still
        // attached.
        dismiss();
    }

    @Override
    public void onAlarmStateChanged(SDKAlarm alarm, boolean active) {
        // The only event that leaves the dialog open.
        if (callback != null) {
            callback.onAlarmStateChanged(alarm, active);
        }
    }

    @Override
    public void onAlarmDismissed(SDKAlarm alarm) {
        if (callback != null) {
            callback.onAlarmDismissed(alarm);
        }
        dismiss();
    }

    @Override
    public void onAlarmTriggered(SDKAlarm alarm, boolean started) {
        if (callback != null) {
            callback.onAlarmTriggered(alarm, started);
        }
        dismiss();
    }

    public AlarmDialogFragment setAlarm(SDKAlarm alarm) {
        this.alarm = alarm;
        return this;
    }

    public AlarmDialogFragment setCallback(AlarmListener callback) {
        this.callback = callback;
        return this;
    }

    public AlarmDialogFragment setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AlarmDialogFragment setSnoozeAllowed(boolean snoozeAllowed) {
        this.snoozeAllowed = snoozeAllowed;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the window with no title bar; the edit view shows its own title instead.
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleRes.alarmDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be an AlarmEditView, because onViewCreated casts the view to that
        // type.
        return inflater.inflate(LayoutRes.alarmDialog, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing, for example when the app goes to the background, always closes the dialog.
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Throws ClassCastException if the inflated root is not an AlarmEditView.
        AlarmEditView alarmEditView = ((AlarmEditView) view);
        alarmEditView.setAlarm(alarm);
        alarmEditView.setFieldsEnabled(snoozeAllowed);
        alarmEditView.setRepeatEnabled(vibrationEnabled);
        // Registers this fragment as the view's listener, so every edit event passes through the
        // overrides above.
        alarmEditView.setAlarmCallback(this);
        alarmEditView.setTitleVisible(autoStart);
        if(autoStart) {
            alarmEditView.showTitle();
        }
    }
}
