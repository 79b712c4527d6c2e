package com.quavomex.android.lib.parentalcontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
