/*
 * Holds one day of a weekly planning as a plain bean: a day id, a quota in seconds and an ordered
 * list of StartDuration slots, which Slots keys by the same day id.
 */
package com.android.arsnova.utils.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the planning: its id ("J1" for Monday to "J7" for Sunday), its quota in seconds and
 * its slots. The slot list exists from construction and callers edit it in place.
 */
public class SlotItem {

    private String dayId = null;
    private int quotaDaySeconds = 0;
    /**
     * The list starts empty, so callers can add slots without calling the setter first. The getter
     * returns this same list object, so edits through it change the day directly.
     */
    private List<StartDuration> startDurations = new ArrayList<StartDuration>();

    public String getDayId() {
        return dayId;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public int getQuotaDaySeconds() {
        return quotaDaySeconds;
    }

    public void setQuotaDaySeconds(int quotaDaySeconds) {
        this.quotaDaySeconds = quotaDaySeconds;
    }

    public List<StartDuration> getStartDurations() {
        return startDurations;
    }

    public void setStartDurations(List<StartDuration> startDurations) {
        this.startDurations = startDurations;
    }
}
