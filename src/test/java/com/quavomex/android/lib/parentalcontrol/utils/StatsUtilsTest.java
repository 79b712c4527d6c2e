package com.quavomex.android.lib.parentalcontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.model.Stats;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;

public class StatsUtilsTest {

    @Test
    public void todaysPlanningIsFoundAndItsSlotCountedFromNow() {
        // only today has a planning: 2 hours within a slot that runs all day
        Slots slots = SlotUtils.fromString("0W0/36000|J" + LocalDate.now().getDayOfWeek().getValue() + "/7200T0:0/86400");
        Stats stats = new Stats();

        assertEquals(7200, StatsUtils.getQuotaDay(slots, stats));
        assertEquals(36000, StatsUtils.getQuotaWeek(slots, stats));
        long left = StatsUtils.getSlotTimeLeft(slots, stats);
        long expected = 86400 - LocalTime.now().toSecondOfDay();
        assertTrue(left + " vs " + expected, Math.abs(left - expected) <= 2);
    }

    @Test
    public void slotsAreJudgedToTheMinuteAcrossAndWithinAnHour() {
        LocalTime now = LocalTime.now();
        assumeTrue(now.getHour() > 0 && now.getMinute() < 56); // the slots below need an earlier hour today and minutes left in this one
        String today = "0W0/36000|J" + LocalDate.now().getDayOfWeek().getValue() + "/7200T";
        // from a minute to the hour, ending a minute from now: now is inside
        String across = today + (now.getHour() - 1) + ":59/" + (now.getMinute() + 2) * 60;
        assertFalse(StatsUtils.isNotInSlot(SlotUtils.fromString(across), new Stats()));
        // one minute long, two minutes from now: now is outside
        String later = today + now.getHour() + ":" + (now.getMinute() + 2) + "/60";
        assertTrue(StatsUtils.isNotInSlot(SlotUtils.fromString(later), new Stats()));
    }
}
