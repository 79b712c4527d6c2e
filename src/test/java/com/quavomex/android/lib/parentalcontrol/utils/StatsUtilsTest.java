/*
 * Checks StatsUtils on plannings built for today's ISO day number, with an empty Stats. It covers
 * the day and week limits, the time left in the current slot, and whether now falls outside every
 * slot.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.model.Stats;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.util.TimeZone;

public class StatsUtilsTest {

    @Test
    public void todaysPlanningIsFoundAndItsSlotCountedFromNow() {
        // only today has a planning: 2 hours within a slot that runs all day
        Slots slots = SlotUtils.fromString("0W0/36000|J" + LocalDate.now().getDayOfWeek().getValue() + "/7200T0:0/86400");
        Stats stats = new Stats();

        assertEquals(7200, StatsUtils.getQuotaDay(slots, stats));
        assertEquals(36000, StatsUtils.getQuotaWeek(slots, stats));
        long left = StatsUtils.getSlotTimeLeft(slots, stats);
        // The slot runs to midnight, so the time left is the seconds until then; 2 s of slack
        // cover the clock moving between the two readings.
        long expected = 86400 - LocalTime.now().toSecondOfDay();
        assertTrue(left + " vs " + expected, Math.abs(left - expected) <= 2);
    }

    @Test
    public void slotsAreJudgedToTheMinuteAcrossAndWithinAnHour() {
        TimeZone zone = TimeZone.getDefault();
        // the phone is in a zone where it is now half past noon
        int offset = Math.floorMod(12 * 60 + 30 - LocalTime.now(ZoneOffset.UTC).get(ChronoField.MINUTE_OF_DAY) + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            // Read after the zone change, so the day id matches the local date.
            String today = "0W0/36000|J" + LocalDate.now().getDayOfWeek().getValue() + "/7200T";
            // from 11:59 for 33 minutes, to 12:32: now is inside
            assertFalse(StatsUtils.isNotInSlot(SlotUtils.fromString(today + "11:59/1980"), new Stats()));
            // from 12:32 for a minute: now is outside
            assertTrue(StatsUtils.isNotInSlot(SlotUtils.fromString(today + "12:32/60"), new Stats()));
        } finally {
            // Puts the original zone back, so later tests run in it.
            TimeZone.setDefault(zone);
        }
    }
}
