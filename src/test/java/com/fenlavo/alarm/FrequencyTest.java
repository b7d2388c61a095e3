/*
 * Checks next-alarm times for each Frequency against a clock held near 10:00 local time. setUp
 * swaps the default time zone for one whose offset puts the current instant at about 10:00, and
 * the original zone is restored after each test. at() builds times relative to today in that zone.
 * Expected values can therefore be written as plain days, hours and minutes.
 */
package com.fenlavo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavo.alarm.model.Frequency;
import com.fenlavo.alarm.model.SDKAlarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Next alarm times; the local clock is pinned to about 10:00 so that every case stays in one day. */
@RunWith(RobolectricTestRunner.class)
public class FrequencyTest {

    private static final long DAY = 86_400_000L;
    /**
     * The zone in force before the test, put back by restoreZone.
     */
    private TimeZone zone;

    @Before
    public void pinLocalTimeToTen() {
        zone = TimeZone.getDefault();
        // now % DAY is the UTC time of day, and adding this offset makes it 10:00 local. At 04:00
        // UTC the offset is +6 h. At 23:00 UTC it is -13 h, which is below -12 h and becomes +11
        // h, giving 10:00 on the next day.
        long offset = 10 * 3_600_000L - System.currentTimeMillis() % DAY;
        // A SimpleTimeZone with no daylight rules keeps the offset fixed for the whole test.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset < -12 * 3_600_000L ? offset + DAY : offset), "ten"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Today plus the given number of days, at hour:minute, with seconds and milliseconds set to
     * zero.
     */
    private static Calendar at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static SDKAlarm alarm(Frequency frequency, Calendar date, long repeatInt) {
        SDKAlarm alarm = new SDKAlarm("title", "message", date.getTime(), frequency);
        alarm.setRepeatInt(repeatInt);
        return alarm;
    }

    @Test
    public void onceKeepsItsDateAndExpiresAfterIt() {
        SDKAlarm past = alarm(Frequency.ONCE, at(-1, 9, 0), 0);
        // A ONCE alarm reports its own date even when that date is past.
        assertEquals(at(-1, 9, 0).getTimeInMillis(), past.getNextAlarmTime());
        assertTrue(past.isExpired());
        // 11:00 today is still ahead of the pinned 10:00.
        assertFalse(alarm(Frequency.ONCE, at(0, 11, 0), 0).isExpired());
    }

    @Test
    public void periodicStepsInsideItsWindowWaitsOutsideAndEndsWithoutOne() {
        SDKAlarm minutely = alarm(Frequency.MINUTELY, at(0, 9, 53), 5);
        minutely.setBeginsIn(at(0, 8, 0).getTime());
        minutely.setEndsIn(at(0, 12, 0).getTime());
        // Steps of 5 minutes from 9:53 give 9:58 and then 10:03, the first step after 10:00,
        // inside the 8:00 to 12:00 window.
        assertEquals(at(0, 10, 3).getTimeInMillis(), minutely.getNextAlarmTime());

        SDKAlarm hourly = alarm(Frequency.HOURLY, at(-1, 9, 0), 1);
        hourly.setBeginsIn(at(0, 12, 0).getTime());
        hourly.setEndsIn(at(0, 14, 0).getTime());
        // Now is before the 12:00 window opens, so the next time is the start of the window.
        assertEquals(at(0, 12, 0).getTimeInMillis(), hourly.getNextAlarmTime());

        // With no begin or end time set, the result is Frequency.DEFAULT.
        assertEquals(Frequency.DEFAULT, alarm(Frequency.HOURLY, at(-1, 9, 0), 1).getNextAlarmTime());

        // No interval steps by one unit, as DAILY does.
        SDKAlarm unset = alarm(Frequency.MINUTELY, at(0, 9, 53), 0);
        unset.setBeginsIn(at(0, 8, 0).getTime());
        unset.setEndsIn(at(0, 12, 0).getTime());
        // The one-minute delta allows for the seconds that have passed since 10:00.
        assertEquals(at(0, 10, 1).getTimeInMillis(), unset.getNextAlarmTime(), 60_000);
    }

    @Test
    public void dailyMovesAPastTimeToTheNextDay() {
        // Today's 9:30 has already passed, so the next time is tomorrow at 9:30.
        assertEquals(at(1, 9, 30).getTimeInMillis(), alarm(Frequency.DAILY, at(-3, 9, 30), 1).getNextAlarmTime());
    }

    @Test
    public void weekDaysFireOnTheEnabledDayAtTheSavedTime() {
        List<Boolean> today = new ArrayList<>(Collections.nCopies(7, false));
        // dayOfWeek is 1-based here, so subtracting 1 gives today's index in the list.
        today.set(Frequency.dayOfWeek(Calendar.getInstance()) - 1, true);

        // The candidates start from now, whose milliseconds they keep.
        SDKAlarm later = alarm(Frequency.WEEK_DAYS, at(-7, 11, 0), 0);
        later.setWeekDays(today);
        // 11:00 today is still ahead, so today is used; the 999 ms tolerance covers the kept
        // milliseconds.
        assertEquals(at(0, 11, 0).getTimeInMillis(), later.getNextAlarmTime(), 999);

        SDKAlarm passed = alarm(Frequency.WEEK_DAYS, at(-7, 9, 0), 0);
        passed.setWeekDays(today);
        // 9:00 has passed and today is the only enabled day, so the next time is a week later.
        assertEquals(at(7, 9, 0).getTimeInMillis(), passed.getNextAlarmTime(), 999);
    }

    @Test
    public void weeklyStepsInWholeWeeks() {
        // Whole weeks from 10 days ago give 3 days ago and then 4 days ahead, the first in the
        // future; a date already in the future is kept as it is.
        assertEquals(at(4, 9, 0).getTimeInMillis(), alarm(Frequency.WEEKLY, at(-10, 9, 0), 0).getNextAlarmTime());
        assertEquals(at(10, 9, 0).getTimeInMillis(), alarm(Frequency.WEEKLY, at(10, 9, 0), 0).getNextAlarmTime());
    }

    @Test
    public void monthlyKeepsTheSavedDayInTheNextMonth() {
        Calendar saved = at(0, 9, 0);
        // The saved date is two months back, on today's day of the month.
        saved.add(Calendar.MONTH, -2);
        Calendar expected = at(0, 9, 0);
        expected.set(Calendar.DAY_OF_MONTH, 1);
        expected.add(Calendar.MONTH, 1);
        // Today's 9:00 has passed, so the expected date falls next month, on the saved day capped
        // at that month's last day. With a save on 31 January and today 31 March, this gives 30
        // April.
        expected.set(Calendar.DAY_OF_MONTH, Math.min(saved.get(Calendar.DAY_OF_MONTH), expected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        assertEquals(expected.getTimeInMillis(), alarm(Frequency.MONTHLY, saved, 0).getNextAlarmTime());
    }

    @Test
    public void yearlyFiresOnTheSavedDateStillAheadThisYear() {
        Calendar saved = at(1, 9, 0);
        saved.add(Calendar.YEAR, -1);
        // Tomorrow's date from last year lands on tomorrow this year, because it is still ahead.
        assertEquals(at(1, 9, 0).getTimeInMillis(), alarm(Frequency.YEARLY, saved, 0).getNextAlarmTime());
    }
}
