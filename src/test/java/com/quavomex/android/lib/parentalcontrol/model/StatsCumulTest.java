/*
 * Parses a cumulated-stats string into a week and its days, and round-trips an empty per-app
 * record.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatsCumulTest {

    @Test
    public void parsesTheCumulatedWeekAndItsDays() {
        // Week 12 totals 3600. Days J1 (1200, with a T segment) and J2 (2400) are parsed, and the
        // last day, J2, is taken as the current one.
        StatsCumul stats = new StatsCumul("2016W12/3600|J1/1200T8:0/600|J2/2400|");
        WeekCumul week = stats.getCurrentWeek();
        assertEquals("2016", week.getYear());
        assertEquals("12", week.getWeekNumber());
        assertEquals(3600, week.getWeekTimeConnected());
        assertEquals(2, week.getListDays().size());
        assertEquals("J2", week.getCurrentDay().getDayNumber());
        assertEquals(2400, week.getCurrentDay().getDayTimeConnected());
    }

    @Test
    public void perAppStatsWithNoAppReadBackEmpty() {
        // An empty StatsApps is expected to write, read back and write again as an empty string.
        assertEquals("", StatsApps.toString(StatsApps.fromString(StatsApps.toString(new StatsApps()))));
    }
}
