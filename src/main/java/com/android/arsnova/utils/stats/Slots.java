/*
 * Holds a weekly planning as a bean: a week quota and one SlotItem per day id. A static helper
 * splits a second count into hour and minute parts.
 */
package com.android.arsnova.utils.stats;

import java.util.Map;
import java.util.TreeMap;

/**
 * The weekly planning: a week quota in seconds and one SlotItem per day, keyed by day id ("J1" for
 * Monday to "J7" for Sunday). The map exists from construction and callers edit it in place.
 */
public class Slots {

    private int quotaWeekSeconds = 0;
    /**
     * A TreeMap keeps its entries sorted by key, so iterating runs from "J1" to "J7" in day order
     * as long as the ids keep one digit.
     */
    private Map<String, SlotItem> slotsItems = new TreeMap<String, SlotItem>();

    public int getQuotaWeekSeconds() {
        return quotaWeekSeconds;
    }

    public void setQuotaWeekSeconds(int quotaWeekSeconds) {
        this.quotaWeekSeconds = quotaWeekSeconds;
    }

    public Map<String, SlotItem> getSlotsItems() {
        return slotsItems;
    }

    public void setSlotsItems(Map<String, SlotItem> slotsItems) {
        this.slotsItems = slotsItems;
    }

    /**
     * Splits a number of seconds into whole hours and the minutes left, e.g. 5400 gives {1, 30}.
     */
    public static int[] getHoursMinutes(int seconds) {
        // Integer division truncates, so 3599 gives {0, 59} and the seconds below a minute are
        // lost. A negative input gives parts that are zero or negative, e.g. -90 gives {0, -1}.
        return new int[] { seconds / 3600, (seconds % 3600) / 60 };
    }
}
