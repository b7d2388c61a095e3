/*
 * Form view that edits one SDKAlarm. initView loads theme colors, inflates the layout, wires the
 * child views and clones their constraints into one shared ConstraintSet, which later visibility
 * and layout changes edit and reapply. bindAlarm copies the alarm into plain fields, fills the
 * views and shows only the rows its Frequency needs. After that, the pickers, dropdowns, text
 * watchers and week-day buttons change only those fields, except the pin, which setPinned writes
 * straight into the alarm. saveAlarm validates the text, computes the change flag against the
 * still-untouched alarm, copies the fields into it and hands it to the AlarmListener.
 */
package com.fenlavo.alarm.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.model.AlarmItem;
import com.fenlavo.alarm.model.AlarmSummary;
import com.fenlavo.alarm.model.Frequency;
import com.fenlavo.alarm.model.SDKAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.storage.DateFormats;
import app.storage.SimpleTextWatcher;
import app.storage.TimeFormat;

import notification.AlarmListener;
import notification.DefaultTheme;

import res.ArrayRes;
import res.DrawableRes;
import res.LayoutRes;
import res.PluralRes;
import res.ViewIds;

import app.view.ViewUtils;
import ui.PickerUtils;

/* Basic edit view with the common alarm editing fields */
public class AlarmEditView extends ConstraintLayout implements View.OnClickListener
{
    /* Properties */
    protected boolean repeatEnabled = true;
    /**
     * While false, the name, description and pin rows are hidden, and hasTextChanged ignores any
     * text edits.
     */
    protected boolean fieldsEnabled = true;

    /* Alarm data */
    protected SDKAlarm alarm;

    /* Data fields */
    protected String name;
    protected String description;
    /**
     * Repeat count picked from the interval dropdown; it is stored in the alarm only for MINUTELY,
     * HOURLY and DAILY, and otherwise saved as 0.
     */
    protected long interval;
    protected Date startDate = new Date();
    /**
     * Read from and saved to the alarm's beginsIn; bindAlarm sets it to the current time when the
     * alarm has none.
     */
    protected Date endDate = new Date();
    /**
     * Read from and saved to the alarm's endsIn, with the same current-time default on bind.
     */
    protected Date endTime = new Date();
    /**
     * One flag per day, indexed like the weekDayNames array; the week-day buttons flip its entries
     * in place, and saveAlarm passes it on only under WEEK_DAYS.
     */
    protected List<Boolean> weekDays;
    /**
     * Must be non-null whenever fillDateFields runs, because its ordinal indexes the frequency
     * item list.
     */
    protected Frequency frequency = Frequency.ONCE;

    /* State */
    protected boolean pinned;
    /**
     * Holds the hasChanges result taken during a save so it can be passed to the callback; cancel,
     * delete and save each reset it to false.
     */
    protected boolean changed = false;
    /**
     * Cached by getFrequencyItems; its order must match the Frequency ordinals, because
     * fillDateFields and the dropdown both map between item and constant by position.
     */
    protected List<AlarmItem> frequencyItems;

    /* Constraints */
    protected ConstraintSet constraintSet = new ConstraintSet();

    /* Colors */
    protected Drawable enabledDrawable;
    protected Drawable disabledDrawable;
    protected Drawable pinnedDrawable;
    protected Drawable unpinnedDrawable;
    protected int textColor;
    protected int accentColor;
    protected int highlightColor;
    /**
     * Copied from the alarm's color on bind and written back on save; this view never changes it
     * in between.
     */
    protected int mode;

    /* Callbacks */
    protected AlarmListener alarmCallback;

    /* Views */
    protected TextView titleView;
    protected ImageButton pinButton;

    /* Week days container */
    protected LinearLayout weekDaysContainer;

    /* Input views */
    protected TextInputLayout nameLayout;
    protected AppCompatEditText nameEdit;
    protected TextInputLayout descriptionLayout;
    protected AppCompatEditText descriptionEdit;
    protected TextInputLayout startDateLayout;
    protected AppCompatEditText startDateEdit;
    protected TextInputLayout startTimeLayout;
    protected AppCompatEditText startTimeEdit;
    protected TextInputLayout intervalLayout;
    protected AppCompatAutoCompleteTextView intervalDropdown;
    protected TextInputLayout frequencyLayout;
    protected AppCompatAutoCompleteTextView frequencyDropdown;
    protected TextInputLayout endDateLayout;
    protected AppCompatEditText endDateEdit;
    protected TextInputLayout endTimeLayout;
    protected AppCompatEditText endTimeEdit;

    /**
     * This is the constructor used when the view comes from an XML layout; all set-up happens at
     * once in initView.
     */
    public AlarmEditView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initView();
    }

    protected void initView()
    {
        // Read colors
        Context context = getContext();
        // Colors and tinted drawables must exist before inflation, because the set-up steps in
        // inflateLayout read them.
        loadColors(context);

        // Inflate and set-up
        inflateLayout(context);
    }

    protected void loadColors(Context context)
    {
        // Colors come from the shared AlarmHelper configuration, resolved against this view's
        // context.
        DefaultTheme theme = AlarmHelper.getInstance().getConfig();
        textColor = theme.getDefaultTint(context);
        accentColor = theme.getForegroundColor(context);
        highlightColor = theme.getBackgroundColor(context);
        // The enabled and disabled drawables serve both the pin button background and the week-day
        // buttons; the pinned icon takes the accent color and the other three take the text color.
        enabledDrawable = ViewUtils.getTintedDrawable(context, DrawableRes.dayEnabledDrawable, textColor);
        disabledDrawable = ViewUtils.getTintedDrawable(context, DrawableRes.dayDisabledDrawable, textColor);
        pinnedDrawable = ViewUtils.getTintedDrawable(context, DrawableRes.pinnedIcon, accentColor);
        unpinnedDrawable = ViewUtils.getTintedDrawable(context, DrawableRes.unpinnedIcon, textColor);
    }

    protected void inflateLayout(Context context)
    {
        // Inflates into this view itself, so the findViewById calls that follow search the
        // inflated children.
        inflate(context, LayoutRes.alarmEditLayout, this);
        setupTextFields(context);
        findButtons();
        // Runs last so the cloned ConstraintSet covers the fully inflated layout.
        findWeekDaysViews();
    }

    protected void findWeekDaysViews()
    {
        // This clone is the single baseline that every later setVisibility, clear and connect
        // edits. applyTo then reapplies the whole set, so layout changes made directly on views
        // are kept only if they are mirrored here.
        constraintSet.clone(this);
        weekDaysContainer = findViewById(ViewIds.weekDaysContainer);
    }

    protected void setupTextFields(Context context)
    {
        // View
        titleView = findViewById(ViewIds.titleView);

        // Layout
        nameLayout = findViewById(ViewIds.nameLayout);
        nameEdit = findViewById(ViewIds.nameEdit);

        descriptionLayout = findViewById(ViewIds.descriptionLayout);
        descriptionEdit = findViewById(ViewIds.descriptionEdit);

        intervalLayout = findViewById(ViewIds.intervalLayout);
        intervalDropdown = findViewById(ViewIds.intervalDropdown);

        startDateLayout = findViewById(ViewIds.startDateLayout);
        startDateEdit = findViewById(ViewIds.startDateEdit);

        startTimeLayout = findViewById(ViewIds.startTimeLayout);
        startTimeEdit = findViewById(ViewIds.startTimeEdit);

        frequencyLayout = findViewById(ViewIds.frequencyLayout);
        frequencyDropdown = findViewById(ViewIds.frequencyDropdown);

        endDateLayout = findViewById(ViewIds.endDateLayout);
        endDateEdit = findViewById(ViewIds.endDateEdit);

        endTimeLayout = findViewById(ViewIds.endTimeLayout);
        endTimeEdit = findViewById(ViewIds.endTimeEdit);

        // Background
        DrawableCompat.setTint(frequencyDropdown.getDropDownBackground(), accentColor);
        DrawableCompat.setTint(intervalDropdown.getDropDownBackground(), accentColor);

        // Text colors
        titleView.setTextColor(textColor);
        ViewUtils.setTextTint(nameEdit, textColor);
        ViewUtils.setTextTint(descriptionEdit, textColor);
        ViewUtils.setTextTint(startDateEdit, textColor);
        ViewUtils.setTextTint(startTimeEdit, textColor);
        ViewUtils.setTextTint(endDateEdit, textColor);
        ViewUtils.setTextTint(endTimeEdit, textColor);
        ViewUtils.setTextTint(intervalDropdown, textColor);
        ViewUtils.setTextTint(frequencyDropdown, textColor);

        // highlightColor is reused for the selection highlight, hints, box outlines and the
        // entered text of every field.
        nameEdit.setHighlightColor(highlightColor);
        descriptionEdit.setHighlightColor(highlightColor);
        endDateEdit.setHintTextColor(highlightColor);
        endTimeEdit.setHintTextColor(highlightColor);
        intervalDropdown.setHintTextColor(highlightColor);

        ViewUtils.setBoxColor(nameLayout, highlightColor);
        ViewUtils.setBoxColor(descriptionLayout, highlightColor);
        ViewUtils.setBoxColor(startDateLayout, highlightColor);
        ViewUtils.setBoxColor(intervalLayout, highlightColor);
        ViewUtils.setBoxColor(frequencyLayout, highlightColor);
        ViewUtils.setBoxColor(startTimeLayout, highlightColor);
        ViewUtils.setBoxColor(endDateLayout, highlightColor);
        ViewUtils.setBoxColor(endTimeLayout, highlightColor);

        nameEdit.setTextColor(highlightColor);
        descriptionEdit.setTextColor(highlightColor);
        startDateEdit.setTextColor(highlightColor);
        startTimeEdit.setTextColor(highlightColor);
        endDateEdit.setTextColor(highlightColor);
        endTimeEdit.setTextColor(highlightColor);
        intervalDropdown.setTextColor(highlightColor);
        frequencyDropdown.setTextColor(highlightColor);

        // Click listeners
        startDateEdit.setOnClickListener(this);
        startTimeEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);
        endTimeEdit.setOnClickListener(this);
        frequencyDropdown.setOnClickListener(this);
        intervalDropdown.setOnClickListener(this);

        // Gravity
        startDateEdit.setGravity(Gravity.CENTER);
        startTimeEdit.setGravity(Gravity.CENTER);
        endDateEdit.setGravity(Gravity.CENTER);
        endTimeEdit.setGravity(Gravity.CENTER);
        frequencyDropdown.setGravity(Gravity.CENTER);
        intervalDropdown.setGravity(Gravity.CENTER);

        // Set auto-complete text dropdowns
        setupFrequencyDropdown();

        // Icons
        applyDrawableIcons(context);

        // Text change listeners
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name = s.toString();
            }
        });
        descriptionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                description = s.toString();
            }
        });
    }

    /**
     * Puts one theme icon at the left of each date, time and dropdown field, sized to its
     * intrinsic bounds.
     */
    private void applyDrawableIcons(Context context) {
        DefaultTheme theme = AlarmHelper.getInstance().getConfig();
        startDateEdit.setCompoundDrawablesWithIntrinsicBounds(theme.getBackIcon(context),null,null,null);
        startTimeEdit.setCompoundDrawablesWithIntrinsicBounds(theme.getEditIcon(context),null,null,null);
        frequencyDropdown.setCompoundDrawablesWithIntrinsicBounds(theme.getMenuIcon(context),null,null,null);
        intervalDropdown.setCompoundDrawablesWithIntrinsicBounds(theme.getDeleteIcon(context),null,null,null);
        endDateEdit.setCompoundDrawablesWithIntrinsicBounds(theme.getSearchIcon(context),null,null,null);
        endTimeEdit.setCompoundDrawablesWithIntrinsicBounds(theme.getForwardIcon(context),null,null,null);
    }

    protected void findButtons()
    {
        pinButton = findViewById(ViewIds.pinButton);

        // The three action buttons stay local; onClick tells them apart by view id.
        AppCompatButton cancelButton = findViewById(ViewIds.cancelButton);
        AppCompatButton deleteButton = findViewById(ViewIds.deleteButton);
        AppCompatButton saveButton = findViewById(ViewIds.saveButton);

        cancelButton.setTextColor(highlightColor);
        deleteButton.setTextColor(highlightColor);
        saveButton.setTextColor(highlightColor);

        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        pinButton.setOnClickListener(this);
    }


    /* UI-Actions */

    public void cancelEdit()
    {
        // Notifies without passing the alarm and leaves the edited fields as they are; only a new
        // bind restores them from the alarm.
        if (alarmCallback != null)
            alarmCallback.onAllAlarmsChanged();

        this.changed = false;
    }

    public void saveAlarm()
    {
        // Validate name

        if (TextUtils.isEmpty(name))
        {
            // An empty or null name shows the error on its layout and stops the save before
            // anything is written or reported; description is checked the same way next.
            ViewUtils.showError(nameLayout);
            return;
        }

        // Validate description

        if (TextUtils.isEmpty(description))
        {
            ViewUtils.showError(descriptionLayout);
            return;
        }

        // Must run before the setters below, because once the fields are copied into the alarm
        // every comparison would find equal values.
        this.changed = hasChanges();

        // Set fields to model

        getAlarm().setTitle(name);
        getAlarm().setMessage(description);
        getAlarm().setColor(mode);

        // Start date and frequency are always stored; week days are stored only under WEEK_DAYS
        // and are otherwise cleared with null.
        getAlarm().setDate(startDate);
        getAlarm().setFrequency(frequency);

        if (frequency == Frequency.WEEK_DAYS)
            getAlarm().setWeekDays(weekDays);
        else
            getAlarm().setWeekDays(null);

        // For MINUTELY, HOURLY and DAILY the end values and the interval are stored. Any other
        // frequency clears them to null and 0, so switching an HOURLY alarm to WEEK_DAYS drops
        // them.
        if (frequency != null && (frequency == Frequency.MINUTELY || frequency == Frequency.HOURLY || frequency == Frequency.DAILY))
        {
            getAlarm().setEndsIn(endTime);
            // endDate is saved as beginsIn, matching how bindAlarm reads it back.
            getAlarm().setBeginsIn(endDate);
            getAlarm().setRepeatInt(interval);
        }
        else
        {
            getAlarm().setEndsIn(null);
            getAlarm().setBeginsIn(null);
            getAlarm().setRepeatInt(0L);
        }

        // Notify callback

        if (alarmCallback != null)
            alarmCallback.onAlarmTriggered(getAlarm(), changed);

        // Reset only after the callback, so the listener receives the computed flag.
        this.changed = false;
    }

    public void deleteAlarm()
    {
        // Notify callback

        if (alarmCallback != null)
            alarmCallback.onAlarmDismissed(getAlarm());

        this.changed = false;
    }

    public void pickStartDate()
    {
        // Each picker takes its padding from the shared theme config.
        int padding = AlarmHelper.getInstance().getConfig().getDefaultPadding(getContext());
        // The picker opens on startDate. On a pick, seconds are cleared and fillDateFields
        // refreshes both start fields, which format the same Date.
        PickerUtils.showDatePicker(getContext(), padding, startDate, new PickerUtils.PickerCallback() {
            @Override
            public void onPicked(Calendar c) {
                PickerUtils.clearSeconds(c);
                startDate = c.getTime();
                fillDateFields();
            }
        });
    }

    public void pickStartDateFromNow()
    {
        int padding = AlarmHelper.getInstance().getConfig().getDefaultPadding(getContext());
        // Same as pickStartDate, except that the picker gets the current moment and null as its
        // range bounds. onClick routes the start-date field here and the start-time field to
        // pickStartDate, and both change the same startDate.
        PickerUtils.showDatePickerInRange(getContext(), padding, startDate, new Date(), null, new PickerUtils.PickerCallback() {
            @Override
            public void onPicked(Calendar c) {
                PickerUtils.clearSeconds(c);
                startDate = c.getTime();
                fillDateFields();
            }
        });
    }

    public void pickEndTime()
    {
        int padding = AlarmHelper.getInstance().getConfig().getDefaultPadding(getContext());
        // Edits endTime the same way, with seconds cleared before the fields are refreshed.
        PickerUtils.showDatePicker(getContext(), padding, endTime, new PickerUtils.PickerCallback() {
            @Override
            public void onPicked(Calendar c) {
                PickerUtils.clearSeconds(c);
                endTime = c.getTime();
                fillDateFields();
            }
        });
    }

    public void pickEndDate()
    {
        int padding = AlarmHelper.getInstance().getConfig().getDefaultPadding(getContext());
        // Edits endDate the same way, with seconds cleared before the fields are refreshed.
        PickerUtils.showDatePicker(getContext(), padding, endDate, new PickerUtils.PickerCallback() {
            @Override
            public void onPicked(Calendar c) {
                PickerUtils.clearSeconds(c);
                endDate = c.getTime();
                fillDateFields();
            }
        });
    }

    public void togglePinned()
    {
        // Flips the current pin state; through setPinned the alarm itself changes at once, without
        // waiting for a save.
        this.setPinnedAndNotify(!pinned);
    }

    public void setPinnedAndNotify(boolean pinned)
    {
        setPinned(pinned);

        // Reports even when nothing was bound, in which case getAlarm supplies a new empty alarm.
        if (alarmCallback != null)
            alarmCallback.onAlarmStateChanged(getAlarm(), true); // a pin toggle swaps the alarm's state
    }


    /* Alarm interaction and binding */

    public AlarmSummary getSDKAlarmReference()
    {
        // Built from the model alarm, so it reflects the last bound or saved values, not unsaved
        // edits in the fields.
        return AlarmSummary.create(getAlarm());
    }

    public AlarmEditView setAlarm(SDKAlarm alarm)
    {
        // Binding this way leaves the title view hidden.
        return bindAlarm(alarm, false);
    }

    /**
     * Initializes and fills-in all views with the information from selected alarm.
     *
     * @param alarm Any SDKAlarm which is used as source
     */
    public AlarmEditView bindAlarm(SDKAlarm alarm, boolean title)
    {
        // A null alarm leaves every field and view as it was, and this is still returned for
        // chaining.
        if (alarm != null)
        {
            // Set initial alarm
            this.alarm = alarm;
            // A fresh bind discards any pending change flag.
            this.changed = false;

            this.name = alarm.getTitle();
            this.description = alarm.getMessage();
            this.mode = alarm.getColor();

            this.interval = alarm.getRepeatInt();
            this.description = alarm.getMessage();

            // A missing start date defaults to the current time.
            this.startDate = (alarm.getDate() == null) ?  new Date() : alarm.getDate();

            Calendar now = Calendar.getInstance();
            // The end-date and end-time defaults come from this Calendar as set by setToNow; each
            // gets its own Date built from the same instant.
            PickerUtils.setToNow(now);

            this.endDate = (alarm.getBeginsIn() == null) ? new Date(now.getTimeInMillis()) : alarm.getBeginsIn();
            this.endTime = (alarm.getEndsIn() == null) ? new Date(now.getTimeInMillis()) : alarm.getEndsIn();

            this.frequency = alarm.getFrequency();
            // Must be non-null before buildWeekDayButtons, because its size drives the loop that
            // creates the buttons.
            this.weekDays = alarm.getWeekDaysList();

            // Restore pin state
            this.pinned = alarm.isOngoing();
            // Besides styling the pin button, setPinned writes the state back into the alarm.
            setPinned(pinned);

            // Fill in views
            fillDateFields();

            buildWeekDayButtons();
            updateWeekDaysVisibility();
            // May change interval. For example, a MINUTELY alarm with a stored interval of 90
            // finds no match among options 1 to 59, so interval becomes 1 and the dropdown shows
            // that option.
            updateFrequencyFields();

            // The title text is filled only when it is shown.
            setTitleVisible(title);

            if (title)
                showTitle();
        }

        return this;
    }

    private void fillDateFields()
    {
        // Chooses the 12 or 24-hour pattern from the device setting.
        TimeFormat timeFormat = DateFormat.is24HourFormat(getContext()) ? DateFormats.get24HourFormat() : DateFormats.get12HourFormat();

        // Compute start date
        String startDateText = DateFormats.format(startDate, DateFormats.getDateFormat());
        // The start date and start time fields both format startDate, one with the date pattern
        // and one with the time pattern.
        startDateEdit.setText(startDateText);

        // Compute start time
        String startTimeText = DateFormats.format(startDate, timeFormat);
        startTimeEdit.setText(startTimeText);

        // Compute end date
        String endDateText = DateFormats.format(endDate, timeFormat);
        // The end date field is formatted with the time pattern, the same as the end time field.
        endDateEdit.setText(endDateText);

        // Compute end time
        String endTimeText = DateFormats.format(endTime, timeFormat);
        endTimeEdit.setText(endTimeText);

        // Set text fields
        nameEdit.setText(name);
        descriptionEdit.setText(description);

        // After setText, this places the cursor after the existing text.
        ViewUtils.moveCursorToEnd(nameEdit);
        ViewUtils.moveCursorToEnd(descriptionEdit);

        // Finds the label by the frequency's ordinal; for example, ordinal 2 selects the third
        // item, so the list must follow enum order.
        AlarmItem selectedFrequency = getFrequencyItems().get(frequency.ordinal());
        frequencyDropdown.setText(selectedFrequency.getLabel());
    }

    public void setRepeatEnabled(boolean enable)
    {
        // Only the repeat container changes, but applyTo reapplies every visibility and connection
        // held in the shared set.
        this.repeatEnabled = enable;

        // Visibility / Gone
        if (repeatEnabled)
            constraintSet.setVisibility(ViewIds.repeatContainer, VISIBLE);
        else constraintSet.setVisibility(ViewIds.repeatContainer, GONE);

        constraintSet.applyTo(this);
    }

    public void setFieldsEnabled(boolean enable)
    {
        // Besides hiding the name and description rows, this disables them and makes them
        // unfocusable so they take no input.
        this.fieldsEnabled = enable;

        // Visibility / Gone
        if (fieldsEnabled)
        {
            constraintSet.setVisibility(ViewIds.nameLayout, VISIBLE);
            constraintSet.setVisibility(ViewIds.descriptionLayout, VISIBLE);
            constraintSet.setVisibility(ViewIds.pinButton, VISIBLE);

            nameEdit.setEnabled(true);
            descriptionEdit.setEnabled(true);

            nameEdit.setFocusable(true);
            descriptionEdit.setFocusable(true);
        }
        else
        {
            constraintSet.setVisibility(ViewIds.nameLayout, GONE);
            constraintSet.setVisibility(ViewIds.descriptionLayout, GONE);
            constraintSet.setVisibility(ViewIds.pinButton, GONE);

            nameEdit.setEnabled(false);
            descriptionEdit.setEnabled(false);

            nameEdit.setFocusable(false);
            descriptionEdit.setFocusable(false);
        }

        constraintSet.applyTo(this);
    }

    public void setAlarmCallback(AlarmListener callback)
    {
        // May be null, and every notifying method checks for that before calling.
        this.alarmCallback = callback;
    }

    public void setPinned(boolean pinned) {
        // Writes through getAlarm straight into the model, so the pin takes effect without
        // saveAlarm; the same drawables used for the week-day buttons mark on and off.
        this.pinned = pinned;
        getAlarm().setOngoing(pinned);
        if (pinned) {
            ViewUtils.setBackground(pinButton, enabledDrawable);
            pinButton.setImageDrawable(pinnedDrawable);
        } else {
            ViewUtils.setBackground(pinButton, disabledDrawable);
            pinButton.setImageDrawable(unpinnedDrawable);
        }
    }

    /* Intervals and frequencies */

    private List<AlarmItem> buildOptions(Context context, int maxCount, int pluralRes)
    {
        // Values run from 1 to maxCount minus 1, each with type 1 and a plural label chosen by the
        // count. So 60 gives 1 to 59 minutes, 24 gives 1 to 23 hours and 32 gives 1 to 31 days.
        List<AlarmItem> options = new ArrayList<>();
        Resources resources = context.getResources();

        for (int i = 1; i < maxCount; i++)
            options.add(new AlarmItem(1, resources.getQuantityString(pluralRes, i, i), i));
        return options;
    }

    private void updateFrequencyFields()
    {
        // Update time views
        boolean timeVisible = frequency == Frequency.MINUTELY || frequency == Frequency.HOURLY;

        // Visibility / Gone
        int visibility = (timeVisible) ? VISIBLE : GONE;
        // The end date and end time rows show only for MINUTELY and HOURLY.
        constraintSet.setVisibility(ViewIds.endDateLayout, visibility);
        constraintSet.setVisibility(ViewIds.endTimeLayout, visibility);

        // Update interval views
        boolean repeatVisible = timeVisible || frequency == Frequency.DAILY;

        // Visibility / Gone
        visibility = (repeatVisible) ? VISIBLE : GONE;
        // The interval row also shows for DAILY.
        constraintSet.setVisibility(ViewIds.intervalLayout, visibility);

        // For these three frequencies a new option list and adapter replace the old ones; for the
        // others the last adapter stays but is not read.
        if (frequency == Frequency.MINUTELY)
            setupIntervalDropdown(buildOptions(getContext(), 60, PluralRes.minutesPlural));
        else if (frequency == Frequency.HOURLY)
            setupIntervalDropdown(buildOptions(getContext(), 24, PluralRes.hoursPlural));
        else if (frequency == Frequency.DAILY)
            setupIntervalDropdown(buildOptions(getContext(), 32, PluralRes.daysPlural));

        // Set selection according to the interval
        if (repeatVisible)
        {
            // The adapter is null until setupIntervalDropdown has run once; the cast relies on
            // that method being the only one that sets it.
            AlarmListAdapter adapter = (AlarmListAdapter) intervalDropdown.getAdapter();
            if (adapter != null)
            {
                List<AlarmItem> options = adapter.getAlarms();
                AlarmItem option = null;

                // The first option whose value equals interval is chosen. If none matches, the
                // first option is used; for example, a ONCE alarm with interval 0 switched to
                // DAILY gets 1 day.
                for (AlarmItem o : options)
                    if (o.getValue() == interval)
                    {
                        option = o;
                        break;
                    }

                if (option == null)
                    option = options.get(0);

                // Writing the value back keeps interval equal to a listed option whenever the row
                // is visible.
                this.interval = option.getValue();
                intervalDropdown.setText(option.getLabel());
            }

            // With the interval row shown, hints are enabled and the frequency field ends at the
            // interval's start edge. Otherwise the hints are off and the field stretches to the
            // end of this view.
            startDateLayout.setHintEnabled(true);
            startTimeLayout.setHintEnabled(true);
            frequencyLayout.setHintEnabled(true);
            constraintSet.clear(ViewIds.frequencyLayout, ConstraintSet.END);
            constraintSet.connect(ViewIds.frequencyLayout, ConstraintSet.END, ViewIds.intervalLayout, ConstraintSet.START, 0);
            constraintSet.applyTo(this);
        }
        else
        {
            startDateLayout.setHintEnabled(false);
            startTimeLayout.setHintEnabled(false);
            frequencyLayout.setHintEnabled(false);
            constraintSet.clear(ViewIds.frequencyLayout, ConstraintSet.END);
            constraintSet.connect(ViewIds.frequencyLayout, ConstraintSet.END, this.getId(), ConstraintSet.END, 0);
            constraintSet.applyTo(this);
        }
    }


    /* Weekday selection */

    private void updateWeekDaysVisibility()
    {
        // The week-day row shows only for WEEK_DAYS.
        int visibility = (frequency == Frequency.WEEK_DAYS) ? VISIBLE : GONE;
        constraintSet.setVisibility(ViewIds.weekDaysContainer, visibility);
        constraintSet.applyTo(this);
    }

    private void buildWeekDayButtons()
    {
        // Buttons are built anew on each bind from the bound alarm's week days. Their click
        // handlers write into the weekDays field by index.
        weekDaysContainer.removeAllViews();
        // The container has just been emptied, so this branch runs on every call.
        if (weekDaysContainer.getChildCount() == 0)
        {
            String[] names  = getResources().getStringArray(ArrayRes.weekDayNames);
            float density = getResources().getDisplayMetrics().density;

            LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A 2 dp margin on each side, converted to pixels; a density of 3.0 gives 6 pixels.
            baseParams.rightMargin = baseParams.leftMargin = (int) (2 * density);

            Calendar calendar = Calendar.getInstance();
            // The Frequency.dayOfWeek result minus one is compared with each button index to mark
            // today's button.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);

            int dayOfWeek = Frequency.dayOfWeek(calendar) - 1;

            // One button is made per weekDays entry, and names must have at least as many entries.
            for (int i = 0; i < weekDays.size(); i++)
            {
                final boolean today = (dayOfWeek == i);
                final boolean enabled = weekDays.get(i);
                final int index = i;

                String title = names[i];
                TextView button = new TextView(getContext());
                // The tag holds the button's current on or off state, which its click handler
                // reads and flips.
                button.setTag(enabled);
                button.setGravity(Gravity.CENTER);
                button.setText(title);

                applyDayButtonStyle(button, enabled, today);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click flips the tag, the style and the weekDays entry at that index
                        // together, so the three stay in step; today's emphasis is kept.
                        final boolean selected = (boolean) button.getTag();
                        button.setTag(!selected);
                        applyDayButtonStyle(button, !selected, today);
                        weekDays.set(index, !selected);
                    }
                });

                weekDaysContainer.addView(button, baseParams);
            }
        }
    }

    private void applyDayButtonStyle(TextView button, boolean enabled, boolean today)
    {
        // When on, the text takes the accent color over enabledDrawable; when off, the text color
        // over disabledDrawable. Today's button is bold italic, the others normal.
        Drawable drawable = enabled ? enabledDrawable : disabledDrawable;

        int color = enabled ? accentColor : textColor;
        button.setTextColor(color);
        ViewUtils.setBackground(button, drawable);

        button.setTypeface(null, (today ? Typeface.ITALIC | Typeface.BOLD : Typeface.NORMAL));
    }

    private void setupFrequencyDropdown()
    {
        final AlarmListAdapter adapter = new AlarmListAdapter(getFrequencyItems(), highlightColor);
        frequencyDropdown.setAdapter(adapter);
        frequencyDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final AlarmItem frequencyItem = adapter.getItem(position);
                // The item's type is used as a Frequency ordinal; for example, type 0 selects the
                // first constant.
                frequency = Frequency.values()[frequencyItem.getType()];
                frequencyDropdown.setText(frequencyItem.getLabel());
                // Both refreshes are needed, because the week-day row and the interval and end
                // rows depend on the new frequency; interval is also re-matched against the new
                // options.
                updateWeekDaysVisibility();
                updateFrequencyFields();
            }
        });
    }

    private void setupIntervalDropdown(List<AlarmItem> items)
    {
        final AlarmListAdapter adapter = new AlarmListAdapter(items, highlightColor);
        // Replaces any earlier adapter and listener, so each listener reads the adapter it was
        // created with.
        intervalDropdown.setAdapter(adapter);
        intervalDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final AlarmItem selectedItem = adapter.getItem(position);
                // Only the field changes here; the alarm receives the value on save.
                interval = selectedItem.getValue();
                intervalDropdown.setText(selectedItem.getLabel());
            }
        });
    }

    public List<AlarmItem> getFrequencyItems()
    {
        // Built once, then reused across binds and dropdown rebuilds.
        if (frequencyItems == null)
            frequencyItems = Frequency.enumFields();
        return frequencyItems;
    }

    /* Handles click events */

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();

        // Clicks are routed by view id, and ids not listed here are ignored.
        if      (id == ViewIds.cancelButton)    cancelEdit();
        else if (id == ViewIds.deleteButton)    deleteAlarm();
        else if (id == ViewIds.saveButton)      saveAlarm();
        else if (id == ViewIds.pinButton)       togglePinned();
        else if (id == ViewIds.startDateEdit)   pickStartDateFromNow();
        else if (id == ViewIds.startTimeEdit)   pickStartDate();
        else if (id == ViewIds.endDateEdit)     pickEndDate();
        else if (id == ViewIds.endTimeEdit)     pickEndTime();
        else if (id == ViewIds.frequencyDropdown)   toggleDropDown((AutoCompleteTextView)v);
        else if (id == ViewIds.intervalDropdown)    toggleDropDown((AutoCompleteTextView)v);
    }

    /* Change detection */

    public boolean hasChanges()
    {
        // Checks run in this order and stop at the first one that returns true.
        return hasStartDateChanged()
                || hasFrequencyChanged()
                || hasIntervalChanged()
                || hasEndValueChanged()
                || hasPinChanged()
                || hasWeekDaysChanged()
                || hasModeChanged()
                || hasTextChanged();
    }

    public boolean hasTextChanged()
    {
        // Text edits count as changes only while the text fields are enabled.
        return fieldsEnabled && (hasNameChanged() || hasDescriptionChanged());
    }

    public boolean hasModeChanged()
    {
        // mode is set only by bindAlarm, so this compares it with the bound alarm's color.
        return mode != getAlarm().getColor();
    }

    public boolean hasNameChanged()
    {
        String oldName = getAlarm().getTitle();

        // Comparison ignores case and treats null and empty alike. "Wake" against "wake" gives
        // false, "" against null gives false, and "Wake" against null gives true.
        return  (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(oldName) && !name.equalsIgnoreCase(oldName))
                || (TextUtils.isEmpty(name) && !TextUtils.isEmpty(oldName))
                || (!TextUtils.isEmpty(name) && TextUtils.isEmpty(oldName));
    }

    public boolean hasDescriptionChanged()
    {
        String oldDesc = getAlarm().getMessage();
        // Uses the same rules as hasNameChanged, applied to the description and the alarm's
        // message.
        return  (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(oldDesc) && !description.equalsIgnoreCase(oldDesc))
                || (TextUtils.isEmpty(description) && !TextUtils.isEmpty(oldDesc))
                || (!TextUtils.isEmpty(description) && TextUtils.isEmpty(oldDesc));
    }

    public boolean hasFrequencyChanged()
    {
        return frequency != getAlarm().getFrequency();
    }

    public boolean hasStartDateChanged()
    {
        Date oldDate = getAlarm().getDate();

        // compareTo compares the millisecond values. A null on only one side counts as a change,
        // and null on both sides counts as unchanged.
        return  (startDate != null && oldDate != null && startDate.compareTo(oldDate) != 0)
                || (startDate != null && oldDate == null)
                || (startDate == null && oldDate != null);
    }

    public boolean hasEndDateChanged()
    {
        Date oldDate = getAlarm().getBeginsIn();

        // Compared with the alarm's beginsIn, under the same null rules.
        return  (endDate != null && oldDate != null && endDate.compareTo(oldDate) != 0)
                || (endDate != null && oldDate == null)
                || (endDate == null && oldDate != null);
    }

    public boolean hasEndTimeChanged()
    {
        Date oldDate = getAlarm().getEndsIn();

        // Compared with the alarm's endsIn, under the same null rules.
        return  (endTime != null && oldDate != null && endTime.compareTo(oldDate) != 0)
                || (endTime != null && oldDate == null)
                || (endTime == null && oldDate != null);
    }

    public boolean hasPinChanged()
    {
        // Compares the pin field with the alarm's ongoing flag, which setPinned updates as well.
        return pinned != getAlarm().isOngoing();
    }

    public boolean hasEndValueChanged()
    {
        // End values count only under MINUTELY and HOURLY, the frequencies whose end rows are
        // visible.
        return (frequency != null && (frequency == Frequency.MINUTELY || frequency == Frequency.HOURLY))
                && (hasEndDateChanged() || hasEndTimeChanged());
    }

    public boolean hasIntervalChanged()
    {
        // The interval counts only under the three frequencies that show the interval row.
        return frequency != null && (frequency == Frequency.MINUTELY || frequency == Frequency.HOURLY || frequency == Frequency.DAILY)
                && interval != getAlarm().getRepeatInt();
    }

    public boolean hasWeekDaysChanged()
    {
        // Returns false for any other frequency, and also when either list is null.
        if (frequency != null && frequency == Frequency.WEEK_DAYS)
        {
            List<Boolean> oldWeekDays = getAlarm().getWeekDaysList();

            if (weekDays != null && oldWeekDays != null)
            {
                boolean found = false;
                // Compares the first seven entries, so both lists need at least seven, and stops
                // at the first mismatch.
                for (int i = 0; i < 7; i++)
                {
                    found = weekDays.get(i) != oldWeekDays.get(i);
                    if (found) break;
                }

                return found;
            }
        }
        return false;
    }


    /* Dropdown lists */

    public void toggleDropDown(AutoCompleteTextView dropdown)
    {
        // Hides the keyboard, then closes the list if it is showing or opens it if not.
        ViewUtils.hideKeyboard(dropdown);
        if (dropdown.isPopupShowing()) {
            dropdown.dismissDropDown();
        } else {
            dropdown.showDropDown();
        }
    }

    /* Displays the title of the alarm */

    public AlarmEditView showTitle()
    {
        // The title text comes from AlarmSummary.describe applied to the model alarm.
        AlarmSummary sdkref = getSDKAlarmReference();
        String title = sdkref.describe(this.getContext());
        titleView.setText(title);
        return this;
    }

    public AlarmEditView setTitleVisible(boolean visible)
    {
        int visibility = visible ? VISIBLE : GONE;
        titleView.setVisibility(visibility);
        // Kept in the set too, so later applyTo calls do not undo it.
        constraintSet.setVisibility(ViewIds.titleView, visibility);
        return this;
    }

    public SDKAlarm getAlarm()
    {
        // Creates an empty alarm on first use so callers never receive null; a view that was never
        // bound edits and saves this new alarm.
        if (alarm == null)
            alarm = new SDKAlarm();
        return alarm;
    }
}
