/*
 * Opens the alarm edit form inside a bare activity and drives its fields, buttons and week-day
 * toggles directly. open() binds an SDKAlarm and a listener to AlarmDialogFragment, shows it and
 * forces the fragment transaction, so the form view exists before the test touches it. An accepted
 * save reports through the listener's onAlarmTriggered, which keeps the alarm in saved. hasChanges
 * tells whether the form differs from the alarm bound to it. setUp gives the shared AlarmHelper
 * the application context and a default AlarmConfig before any form is built.
 */
package com.fenlavo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.model.Frequency;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.view.AlarmDialogFragment;
import com.fenlavo.alarm.view.AlarmEditView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import app.alarm.AlarmConfig;
import notification.AlarmListener;
import res.ViewIds;

/** The edit form as ItemActivity opens it: AlarmDialogFragment.create(...).show(false). */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditViewTest {

    /**
     * The alarm passed back by the last accepted save; null means no save has got through.
     */
    private SDKAlarm saved;

    /**
     * Only onAlarmTriggered matters here; the other callbacks are left empty.
     */
    private final AlarmListener listener = new AlarmListener() {
        @Override public void onAlarmStateChanged(SDKAlarm alarm, boolean active) {}
        @Override public void onAlarmTriggered(SDKAlarm alarm, boolean changed) { saved = alarm; }
        @Override public void onAlarmDismissed(SDKAlarm alarm) {}
        @Override public void onAllAlarmsChanged() {}
    };

    @Before
    public void setUp() {
        AlarmHelper.getInstance().setContext(RuntimeEnvironment.getApplication()).setConfig(new AlarmConfig());
    }

    private AlarmEditView open(SDKAlarm alarm) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmDialogFragment dialog = AlarmDialogFragment.create(activity);
        dialog.setAlarm(alarm).setCallback(listener);
        dialog.show(false);
        // Platform fragment transactions are committed later, so without this the form view would
        // not be created yet and getView would return null.
        activity.getFragmentManager().executePendingTransactions();
        return (AlarmEditView) dialog.getView();
    }

    @Test
    public void emptyTitleIsRefusedWithAFieldError() {
        // The first constructor argument is the title, which is left empty here.
        AlarmEditView form = open(new SDKAlarm("", "Buy milk", new Date(), Frequency.ONCE));
        form.findViewById(ViewIds.saveButton).performClick();
        // The error is set on the name layout, and the listener is not called.
        assertNotNull(((TextInputLayout) form.findViewById(ViewIds.nameLayout)).getError());
        assertNull(saved);

        ((EditText) form.findViewById(ViewIds.nameEdit)).setText("Shopping");
        form.findViewById(ViewIds.saveButton).performClick();
        // Once a name is entered, the same button saves, and the listener receives the new title.
        assertEquals("Shopping", saved.getTitle());
    }

    @Test
    public void toggledWeekDayIsAChangeOfThisAlarmOnly() {
        AlarmEditView form = open(new SDKAlarm("Walk", "Park", new Date(), Frequency.WEEK_DAYS));
        ((LinearLayout) form.findViewById(ViewIds.weekDaysContainer)).getChildAt(5).performClick();
        assertTrue(form.hasChanges());
        // A new SDKAlarm must still get five days on and two off, so the toggle changed only the
        // bound alarm's list and not the defaults.
        assertEquals(Arrays.asList(true, true, true, true, true, false, false), new SDKAlarm().getWeekDaysList());
    }

    @Test
    public void aSecondAlarmBoundToTheFormTogglesItsOwnWeekDays() {
        AlarmEditView form = open(new SDKAlarm("Walk", "Park", new Date(), Frequency.WEEK_DAYS));
        SDKAlarm weekend = new SDKAlarm("Walk", "Park", new Date(), Frequency.WEEK_DAYS);
        weekend.setWeekDays(Arrays.asList(false, false, false, false, false, true, true));
        // Rebinding the form to another alarm; the toggle must then act on this alarm's list,
        // where index 5 starts enabled.
        form.setAlarm(weekend);
        ((LinearLayout) form.findViewById(ViewIds.weekDaysContainer)).getChildAt(5).performClick();
        assertTrue(form.hasChanges());
    }

    @Test
    public void aHiddenTitleStaysHiddenWhenTheFrequencyChanges() {
        AlarmEditView form = open(new SDKAlarm("Walk", "Park", new Date(), Frequency.ONCE));
        // A ONCE alarm opens with the title view hidden.
        assertEquals(View.GONE, form.findViewById(ViewIds.titleView).getVisibility());
        AutoCompleteTextView frequency = form.findViewById(ViewIds.frequencyDropdown);
        // Calls the dropdown's listener directly, with DAILY's ordinal as the position, which
        // assumes the list is in enum order.
        frequency.getOnItemClickListener().onItemClick(null, null, Frequency.DAILY.ordinal(), 0);
        assertEquals(View.GONE, form.findViewById(ViewIds.titleView).getVisibility());
    }

    @Test
    public void anEditedNameIsAChangeWhileTheFieldsAreShown() {
        AlarmEditView form = open(new SDKAlarm("Walk", "Park", new Date(), Frequency.ONCE));
        // Turning repeat off by itself does not count as a change.
        form.setRepeatEnabled(false);
        assertFalse(form.hasChanges());
        ((EditText) form.findViewById(ViewIds.nameEdit)).setText("Run");
        assertTrue(form.hasChanges());
    }
}
