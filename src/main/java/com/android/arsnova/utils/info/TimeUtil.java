/*
 * Answers the planning's clock questions as strings, reading the default time zone through a fresh
 * Calendar on each call. The ISO week number and its year both come from isoCalendar, so they
 * always agree. The package-level variants take a Calendar, so a fixed moment can be passed in.
 * The formatting and date arithmetic helpers need no calendar state.
 */
package com.android.arsnova.utils.info;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Local date and time parts, day names and durations. Days are numbered 1 (Monday) to 7 (Sunday),
 * as in the planning keys "J1".."J7". Weeks follow the ISO rule (weeks start on Monday, week 1 holds
 * the first Thursday), and the year that goes with a week number is the week's year, so that the
 * last days of December can be in week 1 of the next year.
 */
public class TimeUtil {

    /**
     * Returns a fresh calendar for now in the default zone, with Monday first and 4 minimal days
     * in week 1, which is the ISO numbering. WEEK_OF_YEAR is only right on a calendar set up this
     * way.
     */
    static Calendar isoCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        return calendar;
    }

    /**
     * Calendar.SUNDAY (1) .. Calendar.SATURDAY (7) to 1 (Monday) .. 7 (Sunday).
     */
    private static int toMondayFirst(int calendarDay) {
        // Example: Sunday is 1, so (1 + 5) % 7 + 1 = 7. Monday is 2, so (2 + 5) % 7 + 1 = 1.
        // Saturday is 7, so (7 + 5) % 7 + 1 = 6.
        return (calendarDay + 5) % 7 + 1;
    }

    /**
     * 1 (Monday) .. 7 (Sunday) to Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
     */
    private static int toCalendarDay(int day) {
        // Example: 7 (Sunday) gives 7 % 7 + 1 = 1, which is Calendar.SUNDAY, and 1 (Monday) gives
        // 2, which is Calendar.MONDAY. Values outside 1..7 wrap: 0 acts as Sunday and 8 as Monday.
        return day % 7 + 1;
    }

    /**
     * "1" for Monday to "7" for Sunday.
     */
    public static String getCurrentDayNumberOfWeek() {
        return dayNumberOfWeek(Calendar.getInstance());
    }

    static String dayNumberOfWeek(Calendar calendar) {
        return String.valueOf(toMondayFirst(calendar.get(Calendar.DAY_OF_WEEK)));
    }

    /**
     * Hour of the day, 0 to 23, not padded.
     */
    public static String getCurrentHour() {
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Minute of the hour, 0 to 59, not padded.
     */
    public static String getCurrentMinuts() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
    }

    /**
     * ISO week number, 1 to 53.
     */
    public static String getCurrentWeekNumberOfYear() {
        return weekNumberOfYear(isoCalendar());
    }

    /**
     * The calendar must come from isoCalendar().
     */
    static String weekNumberOfYear(Calendar calendar) {
        return String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * The year of the current week: week 1 seen in December belongs to the next year, and week 52
     * or 53 seen in January to the previous one.
     */
    public static String getCurrentYear() {
        return weekYear(isoCalendar());
    }

    /**
     * The calendar must come from isoCalendar().
     */
    static String weekYear(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        // A December day in week 1 belongs to the week that goes on into next January, so the year
        // goes up. A January day in week 52 or 53 belongs to the previous year's last week, so it
        // goes down.
        if (week == 1 && month == Calendar.DECEMBER) {
            year++;
        } else if (week >= 52 && month == Calendar.JANUARY) {
            year--;
        }
        return String.valueOf(year);
    }

    /**
     * Seconds since local midnight.
     */
    public static long getTimeDayInSeconds() {
        Calendar calendar = Calendar.getInstance();
        // Built from the clock fields, so on a daylight saving change day it gives the wall-clock
        // reading, not the seconds that actually passed; the range is 0 to 86399.
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600L + calendar.get(Calendar.MINUTE) * 60L
                + calendar.get(Calendar.SECOND);
    }

    /**
     * Full weekday name in the default locale, 1 for Monday to 7 for Sunday.
     */
    public static String getDayStringLocalizedFromInt(int day) {
        // getWeekdays is indexed by the Calendar day constants, with slot 0 empty, hence the
        // conversion.
        return DateFormatSymbols.getInstance().getWeekdays()[toCalendarDay(day)];
    }

    /**
     * Short weekday name in the default locale, 1 for Monday to 7 for Sunday.
     */
    public static String getSmallDayStringLocalizedFromInt(int day) {
        return DateFormatSymbols.getInstance().getShortWeekdays()[toCalendarDay(day)];
    }

    /**
     * E.g. 5400 with "h" and "min" gives "1h30min", 7200 gives "2h" and 1800 gives "30min". Hours
     * are not capped at 24.
     */
    public static String getHumanReadableDurationFromSeconds(int seconds, String hourUnit, String minuteUnit) {
        // Seconds under a full minute are dropped: 59 gives "0min", 3659 gives "1h", and 3900
        // gives "1h05min", with the minutes padded only after hours.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        if (hours == 0) {
            return minutes + minuteUnit;
        } else if (minutes == 0) {
            return hours + hourUnit;
        }
        return hours + hourUnit + String.format("%02d", minutes) + minuteUnit;
    }

    /**
     * Seconds since midnight as "HH:mm"; the end of the day, 86400, gives "24:00".
     */
    public static String getHumanReadableTimeFromSeconds(int secondsOfDay) {
        // Hours are not wrapped, so 90000 gives "25:00"; seconds are dropped.
        return String.format("%02d:%02d", secondsOfDay / 3600, (secondsOfDay % 3600) / 60);
    }

    /**
     * Calendar.add keeps the day of month where it can, so 29 February lands on 28 February when
     * the target year is not a leap year.
     */
    public static Date substactYears(Date date, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }

    public static Date substactHours(Date date, int hours) {
        // Plain millisecond subtraction, so across a daylight saving change the local hour moves
        // by one more or one less. Multiplying by a long keeps large hour counts from overflowing
        // an int.
        return new Date(date.getTime() - hours * 3600000L);
    }
}
