/*
 * Takes a one-time snapshot of an alarm's timing when create runs: the alarm's next time, the time
 * left from that moment, today's date and the number of days in the current month. The text values
 * are formatted once in create and never refreshed, so a summary kept for a while goes stale and
 * create must be called again for fresh numbers. Each Context getter places one stored value into
 * a localized string resource, and describe joins the four results, one per line.
 */
package com.fenlavo.alarm.model;

import android.content.Context;

import app.res.StringRes;
import app.storage.DateFormats;
import app.util.TimeFormatter;

import java.util.Calendar;
import java.util.Date;

public class AlarmSummary {

    private long createdAt;
    private long alarmTimeMillis;
    private long remainingMillis;

    private String alarmDateText;
    private String remainingText;
    private String currentDateText;

    private int daysInMonth;

    private SDKAlarm alarm;

    public static AlarmSummary create(SDKAlarm alarm) {
        AlarmSummary summary = new AlarmSummary();
        summary.alarm = alarm;
        summary.createdAt = System.currentTimeMillis();
        summary.alarmTimeMillis = alarm.getNextAlarmTime();
        // Negative when the next alarm time is already past. For example, an alarm at 10:30
        // summarized at 10:00 gives 1,800,000 ms.
        summary.remainingMillis = summary.alarmTimeMillis - summary.createdAt;
        summary.alarmDateText = DateFormats.format(new Date(summary.alarmTimeMillis), DateFormats.getDefaultFormat());
        summary.remainingText = TimeFormatter.formatDuration(summary.remainingMillis);

        // A second clock read, separate from createdAt, in the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        summary.currentDateText = DateFormats.format(calendar.getTime(), DateFormats.getDefaultFormat());
        // Actual length of the current month, e.g. 29 for February in a leap year and 30 for
        // April.
        summary.daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        return summary;
    }

    public String getRemainingText(Context context) {
        return context.getResources().getString(StringRes.remainingTime, remainingText);
    }

    public String getAlarmDateText(Context context) {
        return context.getResources().getString(StringRes.alarmDate, alarmDateText);
    }

    public String getDaysInMonthText(Context context) {
        return context.getResources().getString(StringRes.daysInMonth, daysInMonth);
    }

    public String getCurrentDateText(Context context) {
        return context.getResources().getString(StringRes.currentDate, currentDateText);
    }

    /**
     * Lines come out in this order: remaining time, alarm date, current date, then days in month,
     * with no trailing newline.
     */
    public String describe(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(getRemainingText(context))
                .append("\n")
                .append(getAlarmDateText(context))
                .append("\n")
                .append(getCurrentDateText(context))
                .append("\n")
                .append(getDaysInMonthText(context))
        ;
        return sb.toString();
    }
}
