/*
 * Checks that SlotUtils' text format parses into Slots and prints back, covering the week limit,
 * the day limits, and each slot's start and duration.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import static org.junit.Assert.assertEquals;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;

import org.junit.Test;

public class SlotUtilsTest {

    @Test
    public void fullPlanningGoesThroughTheTextFormatUnchanged() {
        // fromString(null) yields the full planning, which prints as FULL_SLOTS.
        assertEquals(SlotUtils.FULL_SLOTS, SlotUtils.toString(SlotUtils.fromString(null)));
    }

    @Test
    public void editedPlanningRoundTrips() {
        Slots slots = SlotUtils.fromString("0W0/36000|J3/7200T8:30/5400|J1/3600T14:0/3600");
        assertEquals(36000, slots.getQuotaWeekSeconds());
        SlotItem wednesday = slots.getSlotsItems().get("J3");
        // 8:30 parses to 30600 s after midnight.
        assertEquals(8 * 3600 + 30 * 60, wednesday.getStartDurations().get(0).getStartSeconds());

        // a slot from 17:45 for 45 minutes, as the slot dialog builds it, and an empty one
        wednesday.getStartDurations().add(new StartDuration(17 * 3600 + 45 * 60, 2700));
        wednesday.getStartDurations().add(new StartDuration(20 * 3600, 0));
        SlotItem sunday = new SlotItem();
        sunday.setDayId("J7");
        sunday.setQuotaDaySeconds(86400);
        sunday.getStartDurations().add(new StartDuration(0, 86400));
        slots.getSlotsItems().put("J7", sunday);

        String text = SlotUtils.toString(slots);
        // Days print in the order J1, J3, J7 whatever their insertion order, and the zero-length
        // 20:00 slot is left out.
        assertEquals("0W0/36000|J1/3600T14:0/3600|J3/7200T8:30/5400T17:45/2700|J7/86400T0:0/86400", text);
        // Parsing the printed text and printing it again changes nothing.
        assertEquals(text, SlotUtils.toString(SlotUtils.fromString(text)));
    }
}
