/*
 * Checks TimeUtil's calendar helpers against ISO week rules: weeks start on Monday, days are
 * numbered 1 to 7, and a day belongs to the week and week-year of its ISO week even across a
 * change of year. Stats is checked to open its current week from today's date and then keep it,
 * and the time formatters are checked on fixed values. The names that depend on the locale are
 * read under US English, and the default locale is put back afterwards so other tests see it
 * unchanged.
 */
package com.android.arsnova.utils.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavomex.android.lib.parentalcontrol.model.Stats;
import com.quavomex.android.lib.parentalcontrol.model.Week;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.IsoFields;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtilTest {

    /**
     * Clearing first keeps any field of the current time from leaking in, and setting noon keeps a
     * time-zone shift from moving the date to another day; the month is Calendar's zero-based
     * constant.
     */
    private static Calendar on(int year, int month, int day) {
        Calendar calendar = TimeUtil.isoCalendar();
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
        return calendar;
    }

    @Test
    public void daysRunFromMondayOneToSundaySeven() {
        // 14 December 2026 is a Monday
        for (int i = 0; i < 7; i++) {
            assertEquals(String.valueOf(i + 1), TimeUtil.dayNumberOfWeek(on(2026, Calendar.DECEMBER, 14 + i)));
        }
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            assertEquals("Monday", TimeUtil.getDayStringLocalizedFromInt(1));
            assertEquals("Sunday", TimeUtil.getDayStringLocalizedFromInt(7));
            assertEquals("Fri", TimeUtil.getSmallDayStringLocalizedFromInt(5));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void weekAndYearAreThoseOfTheIsoWeekTheDayIsIn() {
        // Monday 29 December 2025 opens week 1 of 2026; Friday 1 January 2027 closes week 53 of 2026
        assertEquals("1", TimeUtil.weekNumberOfYear(on(2025, Calendar.DECEMBER, 29)));
        assertEquals("2026", TimeUtil.weekYear(on(2025, Calendar.DECEMBER, 29)));
        assertEquals("53", TimeUtil.weekNumberOfYear(on(2027, Calendar.JANUARY, 1)));
        assertEquals("2026", TimeUtil.weekYear(on(2027, Calendar.JANUARY, 1)));
        // Sunday 3 January 2027 is still in that week, Monday 4 January starts week 1 of 2027
        assertEquals("53", TimeUtil.weekNumberOfYear(on(2027, Calendar.JANUARY, 3)));
        assertEquals("1", TimeUtil.weekNumberOfYear(on(2027, Calendar.JANUARY, 4)));
        assertEquals("2027", TimeUtil.weekYear(on(2027, Calendar.JANUARY, 4)));
    }

    @Test
    public void statsCountTodayInTheCurrentIsoWeekAndKeepIt() {
        LocalDate today = LocalDate.now();
        Stats stats = new Stats();
        Week week = stats.getCurrentWeek();
        assertEquals(today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), week.getWeekNumber());
        assertEquals(today.get(IsoFields.WEEK_BASED_YEAR), week.getYear());
        // Days are named J followed by the ISO day number, for example J1 on a Monday.
        assertEquals("J" + today.getDayOfWeek().getValue(), week.getCurrentDay().getDayNumber());
        // the same week is found again, so no new week is opened
        stats.changeWeekIfNeeded();
        assertSame(week, stats.getCurrentWeek());
    }

    @Test
    public void timesOfDay() {
        long expected = LocalTime.now().toSecondOfDay();
        long actual = TimeUtil.getTimeDayInSeconds();
        // Allows two seconds of drift between the two reads, or a wrap past midnight, where one
        // side is near 86399 and the other near 0, so the difference is at least 86398.
        assertTrue(actual + " vs " + expected, Math.abs(actual - expected) <= 2 || Math.abs(actual - expected) >= 86398);
        // A full day of 86400 seconds prints as 24:00 and does not wrap to 00:00.
        assertEquals("24:00", TimeUtil.getHumanReadableTimeFromSeconds(86400));
        // 5400 s is 1 h plus 30 min. A whole number of hours drops the minutes part, and hours are
        // not folded into days, so 604800 s gives 168h.
        assertEquals("1h30min", TimeUtil.getHumanReadableDurationFromSeconds(5400, "h", "min"));
        assertEquals("168h", TimeUtil.getHumanReadableDurationFromSeconds(604800, "h", "min"));
    }
}
