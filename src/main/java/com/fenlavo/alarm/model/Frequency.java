/*
 * Computes, for each kind of recurrence, the next trigger time of an SDKAlarm in epoch
 * milliseconds, and labels these kinds for selection lists. Every constant overrides getTime. It
 * reads the alarm's saved date through getSavedCalendar and the present moment through
 * getCurrentCalendar. A saved time that is still ahead is kept; a past one is stepped forward with
 * the shared helpers getAlarmTime, getPeriodicallyAlarmTime or countEqualDaysOfMonths. A result of
 * -1 means there is no next time. Parceling stores only the ordinal, and enumFields wraps every
 * constant in an AlarmItem whose id is that ordinal.
 */
package com.fenlavo.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.storage.DateFormats;
import com.fenlavo.alarm.core.AlarmHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Frequency
 * Frequency of Alarm event recurrence.
 */
public enum
Frequency implements Parcelable {

    /**
     * Returns the saved date even when it has passed; SDKAlarm.isExpired then compares it with
     * now.
     */
    ONCE(resources.StringRes.once) {
        @Override
        public long
        getTime(SDKAlarm item) {
            return getSavedCalendar(item).getTimeInMillis();
        }
    },

    /**
     * Steps in minutes through getPeriodicallyAlarmTime, so the alarm's repeat count and its
     * begin/end window of the day both apply.
     */
    MINUTELY(resources.StringRes.minutely) {
        @Override
        public long
        getTime(SDKAlarm alarm) {

            Calendar _savedCalendar = getSavedCalendar(alarm);
            long _alarmTime = _savedCalendar.getTimeInMillis();

            Calendar _currentCalendar = getCurrentCalendar();
            long currentTime = _currentCalendar.getTimeInMillis();
            return getPeriodicallyAlarmTime(alarm, _alarmTime, currentTime, _currentCalendar, _savedCalendar, TimeUnit.MINUTES);
        }
    },

    /**
     * Works like MINUTELY but in hour steps, so repeatInt 3 spaces candidate times three hours
     * apart, counted from the saved time.
     */
    HOURLY(resources.StringRes.hourly) {
        @Override
        public long
        getTime(SDKAlarm alarm) {
            Calendar _savedCalendar = getSavedCalendar(alarm);
            long _alarmTime = _savedCalendar.getTimeInMillis();

            Calendar _currentCalendar = getCurrentCalendar();
            long currentTime = _currentCalendar.getTimeInMillis();
            return getPeriodicallyAlarmTime(alarm, _alarmTime, currentTime, _currentCalendar, _savedCalendar, TimeUnit.HOURS);
        }
    },

    /**
     * Keeps a future saved time; a past one moves to the first instant after now that lies a whole
     * number of repeatInt-day steps after it.
     */
    DAILY(resources.StringRes.daily) {
        @Override
        protected long
        getTime(SDKAlarm alarm) {

            long _interval = alarm.getRepeatInt();

            Calendar _savedCalendar = getSavedCalendar(alarm);
            long _savedTime = _savedCalendar.getTimeInMillis();

            Calendar _currentCalendar = getCurrentCalendar();
            long _currentTime = _currentCalendar.getTimeInMillis();

            if (_savedTime < _currentTime) {

                if (_interval == 0) {
                    _interval = 1;
                }

                // Example: saved Monday 08:00, interval 2, now Thursday 10:00. The candidates are
                // Wednesday 08:00 and Friday 08:00, so Friday 08:00 is returned. This holds
                // barring clock shifts, because the steps are fixed multiples of 24 hours.
                _savedTime = getAlarmTime(TimeUnit.DAYS, _savedTime, _currentTime, _interval, _interval);
            }

            return _savedTime;
        }
    },

    /**
     * Keeps a future saved time. Otherwise it builds one candidate for each enabled weekday,
     * starting from today's date at the saved time of day. It returns the earliest candidate that
     * lies after both the saved time and now, or -1 if there is none.
     */
    WEEK_DAYS(resources.StringRes.weekDays) {
        @Override
        protected long
        getTime(SDKAlarm alarm) {

            Calendar _savedCalendar = getSavedCalendar(alarm);
            long _alarmTime = _savedCalendar.getTimeInMillis();

            Calendar _currentCalendar = getCurrentCalendar();
            long _currentTime = _currentCalendar.getTimeInMillis();

            long _resultTime = _alarmTime;

            if (_alarmTime < _currentTime) {

                int _savedHour = _savedCalendar.get(Calendar.HOUR_OF_DAY);
                int _savedMinutes = _savedCalendar.get(Calendar.MINUTE);
                int _savedSeconds = _savedCalendar.get(Calendar.SECOND);

                List<Long> _alarmTimes = new ArrayList<>();

                // Index i stands for day i + 1 in the Monday-first numbering of dayOfWeek, so
                // index 0 is Monday and index 6 is Sunday.
                List<Boolean> _weekDays = alarm.getWeekDaysList();
                for (int i = 0; i < _weekDays.size(); i++) {

                    if (_weekDays.get(i)) {

                        int _dayOfAlarm = i + 1;

                        // A clone of now, so the date starts at today and only the time of day is
                        // replaced; the current calendar itself is left untouched.
                        Calendar _calendarAlarm = (Calendar) _currentCalendar.clone();
                        _calendarAlarm.set(Calendar.HOUR_OF_DAY, _savedHour);
                        _calendarAlarm.set(Calendar.MINUTE, _savedMinutes);
                        _calendarAlarm.set(Calendar.SECOND, _savedSeconds);

                        int _day = _calendarAlarm.get(Calendar.DAY_OF_WEEK);
                        int _currentDay = dayOfWeek(_calendarAlarm);

                        // The alarm's weekday comes earlier in the week. Calendar.SATURDAY is 7,
                        // so this adds 7 - current + target days; for example, Thursday (4) to
                        // Monday (1) adds 4 days.
                        if (_dayOfAlarm < _currentDay) {
                            _calendarAlarm.add(Calendar.DAY_OF_WEEK,
                                    Calendar.SATURDAY - _currentDay + _dayOfAlarm);
                        } else if (_dayOfAlarm > _currentDay) {
                            // The alarm's weekday comes later in the same week; for example,
                            // Tuesday (2) to Friday (5) adds 3 days.
                            _calendarAlarm.add(Calendar.DAY_OF_WEEK,
                                    _dayOfAlarm - _currentDay);
                        } else {

                            // Same weekday, already at the saved time of day. Only hour and
                            // minute are compared and seconds are ignored, so an equal minute
                            // counts as not yet passed.
                            int _hourSystem = _currentCalendar.get(Calendar.HOUR_OF_DAY);
                            int _minuteSystem = _currentCalendar.get(Calendar.MINUTE);
                            long _sysTime = TimeUnit.HOURS.toMillis(_hourSystem)
                                    + TimeUnit.MINUTES.toMillis(_minuteSystem);

                            long _alarmReceivedTime = TimeUnit.HOURS.toMillis(_savedHour)
                                    + TimeUnit.MINUTES.toMillis(_savedMinutes);

                            if (_alarmReceivedTime < _sysTime) {
                                _calendarAlarm.add(Calendar.DAY_OF_WEEK, 7);
                            }
                        }

                        long _calendarAlarmTime = _calendarAlarm.getTimeInMillis();
                        // Drops candidates that are not after both the saved time and now, such as
                        // today's slot when the minute matches but its seconds have already
                        // passed.
                        if (_calendarAlarmTime > _alarmTime && _calendarAlarmTime > _currentTime) {
                            _alarmTimes.add(_calendarAlarmTime);
                        }
                    }
                }

                // Ascending order puts the earliest candidate first.
                Collections.sort(_alarmTimes);

                if (!_alarmTimes.isEmpty()) {
                    _resultTime = _alarmTimes.get(0);
                } else {
                    // Reached when no weekday is enabled or every candidate was dropped; the value
                    // matches DEFAULT.
                    _resultTime = -1;
                }
            }

            return _resultTime;
        }
    },

    /**
     * A saved time still in the future is returned as is; a past one steps in 7-day units from
     * it.
     */
    WEEKLY(resources.StringRes.weekly) {
        @Override
        protected long
        getTime(SDKAlarm alarm) {

            Calendar _savedCalendar = getSavedCalendar(alarm);
            long _savedTime = _savedCalendar.getTimeInMillis();

            Calendar _currentCalendar = getCurrentCalendar();
            long _currentTime = _currentCalendar.getTimeInMillis();

            // Example: saved Monday 09:00 three weeks ago, now Wednesday. Stepping 7 days at a
            // time from the saved time gives next Monday 09:00.
            return _savedTime < _currentTime ? getAlarmTime(TimeUnit.DAYS, _savedTime, _currentTime, 7, 7) : _savedTime;
        }
    },

    /**
     * Keeps a future saved time. A past one is moved into the current year and onto this month or
     * the next at the saved day of month, clamped to that month's last day. The saved time of day
     * is kept.
     */
    MONTHLY(resources.StringRes.monthly) {
        @Override
        protected long
        getTime(SDKAlarm alarm) {

            Calendar _savedCalendar = getSavedCalendar(alarm);
            long _savedTime = _savedCalendar.getTimeInMillis();
            int _dayOfMonth = _savedCalendar.get(Calendar.DAY_OF_MONTH);

            Calendar _currentCalendar = getCurrentCalendar();
            long _currentTime = _currentCalendar.getTimeInMillis();
            int _curDayOfMonth = _currentCalendar.get(Calendar.DAY_OF_MONTH);
            int _curMonth = _currentCalendar.get(Calendar.MONTH);
            int _curYear = _currentCalendar.get(Calendar.YEAR);

            if (_savedTime < _currentTime) {

                // Only the year is set here; each branch below then sets the month.
                _savedCalendar.set(Calendar.YEAR, _curYear);

                // The saved day is still ahead this month. It is clamped when the month is
                // shorter, so a 31st becomes the 30th in April.
                if (_curDayOfMonth < _dayOfMonth) {
                    _savedCalendar.set(Calendar.MONTH, _curMonth);
                    int _actualMaximum = _currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (_actualMaximum < _dayOfMonth) {
                        _savedCalendar.set(Calendar.DAY_OF_MONTH, _actualMaximum);
                    }

                    // Today is the month's last day, so a clamped date falls on today; once its
                    // time of day has passed, the date moves to next month. Example: saved 31st
                    // 08:00, now 30 April 10:00, gives 31 May 08:00.
                    if (_curDayOfMonth == _actualMaximum) {
                        if (countEqualDaysOfMonths(_savedCalendar, _currentCalendar)) {
                            // Month 12 rolls over into January of the next year, because Calendar
                            // is lenient by default.
                            _savedCalendar.set(Calendar.MONTH, _curMonth + 1);
                            _savedCalendar.set(Calendar.DAY_OF_MONTH, 1);
                            _actualMaximum = _savedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                            if (_actualMaximum < _dayOfMonth) {
                                _savedCalendar.set(Calendar.DAY_OF_MONTH, _actualMaximum);
                            } else {
                                _savedCalendar.set(Calendar.DAY_OF_MONTH, _dayOfMonth);
                            }
                        }
                    }

                } else if (_curDayOfMonth > _dayOfMonth) {
                    // The saved day has already passed this month; for example, saved 15th and
                    // today the 20th gives the 15th of next month.
                    _savedCalendar.set(Calendar.MONTH, _curMonth + 1);
                    _savedCalendar.set(Calendar.DAY_OF_MONTH, 1);

                    int _actualMaximum = _savedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (_actualMaximum < _dayOfMonth) {
                        _savedCalendar.set(Calendar.DAY_OF_MONTH, _actualMaximum);
                    } else {
                        _savedCalendar.set(Calendar.DAY_OF_MONTH, _dayOfMonth);
                    }
                } else if (_curDayOfMonth == _dayOfMonth) {
                    // Same day of month: the date stays on today unless the saved time of day has
                    // been reached. countEqualDaysOfMonths counts reaching it as passed even
                    // within the same minute.
                    _savedCalendar.set(Calendar.MONTH, _curMonth);
                    if (countEqualDaysOfMonths(_savedCalendar, _currentCalendar)) {
                        _savedCalendar.set(Calendar.MONTH, _curMonth + 1);
                        _savedCalendar.set(Calendar.DAY_OF_MONTH, 1);
                        int _actualMaximum = _savedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        if (_actualMaximum < _dayOfMonth) {
                            _savedCalendar.set(Calendar.DAY_OF_MONTH, _actualMaximum);
                        } else {
                            _savedCalendar.set(Calendar.DAY_OF_MONTH, _dayOfMonth);
                        }
                    }
                }

                // Reading the time applies all the pending set calls above together.
                _savedTime = _savedCalendar.getTimeInMillis();
            }

            return _savedTime;
        }
    },

    /**
     * Moves the saved date into the current year and, if it has passed there too, adds 364, 365 or
     * 366 days. The count depends on which of the saved, current and next years are leap years.
     */
    YEARLY(resources.StringRes.yearly) {
        @Override
        protected long
        getTime(SDKAlarm alarm) {

            Calendar _savedCalendar = getSavedCalendar(alarm);
            long _alarmTime = _savedCalendar.getTimeInMillis();

            Calendar _currentCalendar = getCurrentCalendar();
            long _currentTime = _currentCalendar.getTimeInMillis();

            if (_alarmTime < _currentTime) {

                // Built from a fresh Calendar rather than from _currentCalendar; only whether its
                // year is a leap year is used.
                Calendar _nextYear = Calendar.getInstance();
                _nextYear.add(Calendar.YEAR, 1);

                boolean _savedYearIsLeap = DateFormats.isLeapYear(_savedCalendar);
                boolean _currentYearIsLeap = DateFormats.isLeapYear(_currentCalendar);
                boolean _nextYearIsLeap = DateFormats.isLeapYear(_nextYear);

                int _currentYear = _currentCalendar.get(Calendar.YEAR);

                int _alarmMonth = _savedCalendar.get(Calendar.MONTH);
                int _alarmDay = _savedCalendar.get(Calendar.DAY_OF_MONTH);

                // Setting the year keeps month and day. A saved 29 February in a non-leap year
                // rolls to 1 March, since Calendar is lenient.
                _savedCalendar.set(Calendar.YEAR, _currentYear);

                // Months are zero-based, so month <= 1 means January or February. A one-year step
                // from those months crosses this year's February; from March on it crosses next
                // year's, which decides between 365 and 366. Example: saved 10 March, current year
                // not leap, next year leap, gives 366. Combinations not listed keep 365.
                int _daysInYear = 365;
                if (_savedYearIsLeap || _currentYearIsLeap || _nextYearIsLeap) {
                    if (_savedYearIsLeap && !_currentYearIsLeap && _nextYearIsLeap) {
                        if (_alarmMonth <= 1) {
                            _daysInYear = 365;
                        } else {
                            _daysInYear = 366;
                        }
                    } else if (!_savedYearIsLeap && !_currentYearIsLeap && _nextYearIsLeap) {
                        if (_alarmMonth <= 1) {
                            _daysInYear = 365;
                        } else {
                            _daysInYear = 366;
                        }
                    } else if (_savedYearIsLeap && _currentYearIsLeap && !_nextYearIsLeap) {
                        if (_alarmMonth <= 1) {
                            _daysInYear = 366;
                        } else {
                            _daysInYear = 365;
                        }
                    } else if (!_savedYearIsLeap && _currentYearIsLeap && !_nextYearIsLeap) {
                        if (_alarmMonth <= 1) {
                            _daysInYear = 366;
                        } else {
                            _daysInYear = 365;
                        }
                    } else if (_savedYearIsLeap && !_currentYearIsLeap && !_nextYearIsLeap) {
                        // With day 29 the step is 364 days. A saved 29 February, which the year
                        // change turned into 1 March, therefore lands on 28 February of the next
                        // year.
                        if (_alarmMonth <= 1) {
                            if (_alarmDay == 29) {
                                _daysInYear = 364;
                            } else {
                                _daysInYear = 365;
                            }
                        } else {
                            _daysInYear = 365;
                        }
                    }
                }

                // A date still ahead this year is kept.
                if (_savedCalendar.getTimeInMillis() < _currentTime) {
                    _savedCalendar.add(Calendar.DAY_OF_YEAR, _daysInYear);
                }
                _alarmTime = _savedCalendar.getTimeInMillis();
            }

            return _alarmTime;
        }
    };

    /**
     * Reads back the ordinal written by writeToParcel, so reordering the constants changes what
     * parcelled values mean. An out-of-range number throws ArrayIndexOutOfBoundsException.
     */
    static public final Creator<Frequency> CREATOR = new Creator<Frequency>() {

        @Override
        public Frequency
        createFromParcel(Parcel in) {
            return Frequency.values()[in.readInt()];
        }

        @Override
        public Frequency[]
        newArray(int size) {
            return new Frequency[size];
        }
    };

    static public List<AlarmItem>
    enumFields() {
        List<AlarmItem> alarmItems = new ArrayList<>();
        // The declaration order of the constants gives the list order.
        for (Frequency e : Frequency.values()) {
            alarmItems.add(new FrequencyItem(e));
        }
        return alarmItems;
    }

    /**
     * Day of the week counted from Monday (1) to Sunday (7).
     */
    static public int
    dayOfWeek(Calendar calendar) {
        int day = 0;
        // Calendar numbers Sunday as 1 and Saturday as 7 whatever the first day of the week is.
        // The switch remaps this to Monday 1 through Sunday 7; 0 remains only for a value outside
        // those seven.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                day = 1;
                break;
            case Calendar.TUESDAY:
                day = 2;
                break;
            case Calendar.WEDNESDAY:
                day = 3;
                break;
            case Calendar.THURSDAY:
                day = 4;
                break;
            case Calendar.FRIDAY:
                day = 5;
                break;
            case Calendar.SATURDAY:
                day = 6;
                break;
            case Calendar.SUNDAY:
                day = 7;
                break;
        }
        return day;
    }

    /**
     * Returned by SDKAlarm.getNextAlarmTime when frequency or date is null, and by the base
     * getTime. WEEK_DAYS and getPeriodicallyAlarmTime return the same -1 directly.
     */
    public static final long DEFAULT = -1L;
    public static final String TAG = "Frequency";

    /**
     * Each constant above overrides this, so none of them reaches it; the base version reads both
     * calendars and returns DEFAULT.
     */
    protected long
    getTime(SDKAlarm alarm) {
        Calendar _savedCalendar = getSavedCalendar(alarm);
        _savedCalendar.getTimeInMillis();
        _savedCalendar.get(Calendar.DAY_OF_MONTH);
        _savedCalendar.get(Calendar.DAY_OF_WEEK);
        _savedCalendar.get(Calendar.MONTH);

        Calendar _currentCalendar = getCurrentCalendar();
        _currentCalendar.getTimeInMillis();
        _currentCalendar.get(Calendar.DAY_OF_MONTH);
        _currentCalendar.get(Calendar.DAY_OF_WEEK);
        _currentCalendar.get(Calendar.MONTH);
        _currentCalendar.get(Calendar.YEAR);
        return DEFAULT;
    }

    /**
     * String resource id for the label, resolved in FrequencyItem.
     */
    public int title;

    // Constructor

    Frequency(int titleId) {
        title = titleId;
    }

    /**
     * Moves savedCalendar to the month after the current calendar's month, at its own day of month
     * clamped to that month's length. Its year is left as it is, except for the lenient rollover
     * from December.
     */
    protected void countNextMonth(Calendar savedCalendar, Calendar _currentCalendar) {
        int _curMonth = _currentCalendar.get(Calendar.MONTH);
        int _dayOfMonth = savedCalendar.get(Calendar.DAY_OF_MONTH);

        savedCalendar.set(Calendar.MONTH, _curMonth + 1);
        // Setting day 1 before reading the maximum stops a day such as 31 from rolling the month
        // forward; 31 January set to February would otherwise land in March.
        savedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int _actualMaximum = savedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (_actualMaximum < _dayOfMonth) {
            savedCalendar.set(Calendar.DAY_OF_MONTH, _actualMaximum);
        } else {
            savedCalendar.set(Calendar.DAY_OF_MONTH, _dayOfMonth);
        }
    }

    /**
     * True when the saved hour and minute are not later than now's. Only times of day are
     * compared, ignoring seconds and dates; saved 09:30 with now 09:30:45 gives true.
     */
    protected boolean
    countEqualDaysOfMonths(Calendar _savedCalendar, Calendar _currentCalendar) {

        int _savedHour = _savedCalendar.get(Calendar.HOUR_OF_DAY);
        int _savedMinutes = _savedCalendar.get(Calendar.MINUTE);
        long _alarmTime = TimeUnit.HOURS.toMillis(_savedHour) + TimeUnit.MINUTES.toMillis(_savedMinutes);

        int _currentHour = _currentCalendar.get(Calendar.HOUR_OF_DAY);
        int _currentMinutes = _currentCalendar.get(Calendar.MINUTE);
        long _systemTime = TimeUnit.HOURS.toMillis(_currentHour) + TimeUnit.MINUTES.toMillis(_currentMinutes);

        return _alarmTime <= _systemTime;
    }

    protected Calendar
    getCurrentCalendar() {
        // Makes a new Calendar on each call, in the default time zone and locale, so callers can
        // change it freely.
        Calendar _currentCalendar = Calendar.getInstance();
        // Only week-based fields depend on this setting; DAY_OF_WEEK still numbers Sunday as 1,
        // which is why dayOfWeek remaps it.
        _currentCalendar.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        return _currentCalendar;
    }

    protected Calendar
    getSavedCalendar(SDKAlarm alarm) {
        // Fresh on each call, because MONTHLY and YEARLY change the returned calendar in place.
        Calendar _savedCalendar = Calendar.getInstance();
        _savedCalendar.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        // getNextAlarmTime calls getTime only when the alarm's date is non-null, which this line
        // relies on.
        _savedCalendar.setTime(alarm.getDate());
        return _savedCalendar;
    }

    /**
     * Returns the first time after currentTime that is congruent to savedTime modulo diff; every
     * caller passes a diff equal to interval. The difference of the two remainders lies strictly
     * between -diff and diff. Adding one interval when it is not positive puts the result in
     * (currentTime, currentTime + interval]. Example with HOURS and 1: saved 08:15, now 10:40,
     * gives 15 - 40 = -25 minutes, plus 60 is 35, so 11:15.
     */
    protected long
    getAlarmTime(TimeUnit unit, long savedTime, long currentTime, long diff, long interval) {
        long _diff = unit.toMillis(diff);
        long _interval = unit.toMillis(interval);

        long _result = savedTime % _diff - currentTime % _diff;

        if (_result <= 0) {
            _result += _interval;
        }

        return currentTime + _result;
    }

    /**
     * A saved time still ahead is returned unchanged. A past one needs both beginsIn and endsIn,
     * otherwise the result is -1. Only their hours and minutes form the window, checked against
     * now's hour and minute. Inside the window the result is the next repeatInt step after now,
     * counted from the saved time. Outside it, the result is the next occurrence of the begin time
     * of day, found in 1-day steps from the saved date.
     */
    protected long
    getPeriodicallyAlarmTime(SDKAlarm alarm, long savedTime, long currentTime, Calendar _currentCalendar, Calendar _savedCalendar, TimeUnit daysUnit) {

        Date _beginsIn = alarm.getBeginsIn();
        Date _endsIn = alarm.getEndsIn();
        // Used as the step count in daysUnit. As for DAILY, zero is taken as 1, since getAlarmTime
        // takes a remainder by it.
        long _repeatInt = alarm.getRepeatInt();
        if (_repeatInt == 0) {
            _repeatInt = 1;
        }

        if (savedTime < currentTime) {

            if (_endsIn != null && _beginsIn != null) {

                int _curHour = _currentCalendar.get(Calendar.HOUR_OF_DAY);
                int _curMinute = _currentCalendar.get(Calendar.MINUTE);
                long _curTime = TimeUnit.HOURS.toMillis(_curHour) + TimeUnit.MINUTES.toMillis(_curMinute);

                Calendar _beginsCalendar = Calendar.getInstance();
                _beginsCalendar.setTime(_beginsIn);

                int _beginHour = _beginsCalendar.get(Calendar.HOUR_OF_DAY);
                int _beginMinute = _beginsCalendar.get(Calendar.MINUTE);
                long _localTimeBegin =
                        TimeUnit.HOURS.toMillis(_beginHour) +
                                TimeUnit.MINUTES.toMillis(_beginMinute);

                Calendar _endsCalendar = Calendar.getInstance();
                _endsCalendar.setTime(_endsIn);

                int _endHour = _endsCalendar.get(Calendar.HOUR_OF_DAY);
                int _endMinute = _endsCalendar.get(Calendar.MINUTE);
                long _localTimeTo =
                        TimeUnit.HOURS.toMillis(_endHour) +
                                TimeUnit.MINUTES.toMillis(_endMinute);

                // The full Dates decide which form the window takes. When begin comes first, the
                // window is [begin, end) within one day. Otherwise it wraps past midnight, so
                // 22:00 to 06:00 covers now 23:10 and 05:59.
                if (_beginsIn.before(_endsIn)) {

                    if (_curTime >= _localTimeBegin && _localTimeTo > _curTime) {
                        // Example: MINUTELY, repeatInt 15, window 09:00 to 17:00, saved 08:00, now
                        // 10:07. The remainders 0 and 7 minutes give -7, plus 15 is 8, so the
                        // result is 10:15.
                        savedTime = getAlarmTime(daysUnit, savedTime, currentTime, _repeatInt, _repeatInt);
                    } else {
                        _savedCalendar.set(Calendar.HOUR_OF_DAY, _beginHour);
                        _savedCalendar.set(Calendar.MINUTE, _beginMinute);
                        // Example: outside the window above at now 18:30, the saved date set to
                        // 09:00 and stepped by days gives 09:00 tomorrow.
                        savedTime = getAlarmTime(TimeUnit.DAYS, _savedCalendar.getTimeInMillis(), currentTime, 1, 1);
                    }

                } else {

                    if (_curTime >= _localTimeBegin || _localTimeTo > _curTime) {
                        savedTime = getAlarmTime(daysUnit, savedTime, currentTime, _repeatInt, _repeatInt);
                    } else {
                        _savedCalendar.set(Calendar.HOUR_OF_DAY, _beginHour);
                        _savedCalendar.set(Calendar.MINUTE, _beginMinute);
                        savedTime = getAlarmTime(TimeUnit.DAYS, _savedCalendar.getTimeInMillis(), currentTime, 1, 1);
                    }
                }

            } else {
                savedTime = -1;
            }
        }

        return savedTime;
    }

    public int
    describeContents() {
        return 0;
    }

    public void
    writeToParcel(Parcel dest, int flags) {
        // Only the ordinal goes into the Parcel; CREATOR turns it back into the constant.
        dest.writeInt(this.ordinal());
    }

    private static class
    FrequencyItem extends AlarmItem {

        FrequencyItem(Frequency f) {
            // The id is the ordinal, and the label is looked up through AlarmHelper's context when
            // the item is built.
            super(f.ordinal(), AlarmHelper.getInstance().getContext().getString(f.title), 0L);
        }
    }
}
