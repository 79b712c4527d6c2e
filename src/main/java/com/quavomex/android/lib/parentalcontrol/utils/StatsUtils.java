/*
 * Answers questions about the current day from the week planning (Slots) and the usage counters
 * (Stats, and optionally StatsCumul): which slot is active, how much daily or weekly quota is
 * left, and whether the present moment falls outside every slot. Each public method goes through
 * hasSlotForCurrentDay, directly or through getCurrentSlot. When the current day has no planning
 * entry, each returns a neutral value: 0, -1, null or false. getCurrentSlot compares slot seconds
 * with TimeUtil.getTimeDayInSeconds, while isNotInSlot uses TimeUtil's current hour and minute.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.model.DayCumul;
import com.quavomex.android.lib.parentalcontrol.model.Stats;
import com.quavomex.android.lib.parentalcontrol.model.StatsCumul;

import java.util.List;

public abstract class StatsUtils
{

    /**
     * The current day number is used directly as a key into the slots map, so it must have the
     * same form as the day ids, such as "J3". Every nested stats object must also be non-null.
     */
    private static boolean hasSlotForCurrentDay(Slots slots, Stats stats)
    {
        boolean result = false;
        if (stats != null && stats.getCurrentWeek() != null && stats.getCurrentWeek().getCurrentDay() != null
                && stats.getCurrentWeek().getCurrentDay().getDayNumber() != null)
        {
            if ((slots != null) && (null != slots.getSlotsItems()))
            {
                result = slots.getSlotsItems().containsKey(stats.getCurrentWeek().getCurrentDay().getDayNumber());
            }
        }
        return result;
    }

    /**
     * Among the slots that contain the present moment, returns the one with the most time left, or
     * null when none does. Example at 36000: a slot of 28800+10800 ends at 39600 and has 3600
     * left, while a slot of 32400+3600 ends at 36000 and is excluded.
     */
    public static StartDuration getCurrentSlot(Slots slots, Stats stats)
    {
        StartDuration result = null;

        // First we check if for the current day we have planning
        if (hasSlotForCurrentDay(slots, stats))
        {
            String currentDay = stats.getCurrentWeek().getCurrentDay().getDayNumber();
            List<StartDuration> listSlotOfTheDay = slots.getSlotsItems().get(currentDay).getStartDurations();
            long seconds = -1;
            long currentTime = TimeUtil.getTimeDayInSeconds();

            for (int i = 0; i < listSlotOfTheDay.size(); i++)
            {
                int timeStart = listSlotOfTheDay.get(i).getStartSeconds();
                long timeEnd = timeStart + listSlotOfTheDay.get(i).getDuration();
                // Both bounds are strict, so the exact start second and end second count as
                // outside. On a tie the earlier slot is kept, because the comparison with seconds
                // is also strict.
                if (currentTime > timeStart && currentTime < timeEnd)
                {
                    long slotTime = timeEnd - currentTime;
                    if (slotTime > seconds)
                    {
                        result = listSlotOfTheDay.get(i);
                        seconds = slotTime;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The result goes negative once the time used exceeds the quota. A result of 0 can mean either
     * that the day has no planning or that the quota is exactly used up.
     */
    public static long getDayTimeLeft(Slots slots, Stats stats)
    {
        long result = 0;
        if (hasSlotForCurrentDay(slots, stats))
        {
            String currentDay = stats.getCurrentWeek().getCurrentDay().getDayNumber();
            result = slots.getSlotsItems().get(currentDay).getQuotaDaySeconds()
                    - stats.getCurrentWeek().getCurrentDay().getDuration();
        }
        return result;

    }

    /**
     * Adds the cumulated connected time of the matching day to the current day's duration; if
     * several days match, the last one counts. Example: with a quota of 7200, a cumulated 3000 and
     * a current 1000, the result is 3200.
     */
    public static long getDayTimeLeft(Slots slots, Stats stats, StatsCumul statsCumul)
    {
        long result = 0;
        if (hasSlotForCurrentDay(slots, stats))
        {
            String currentDay = stats.getCurrentWeek().getCurrentDay().getDayNumber();
            long timeCumuleOfTheDay = 0;
            if (statsCumul != null)
            {
                for (DayCumul day : statsCumul.getCurrentWeek().getListDays())
                {
                    if (day.getDayNumber().equals(currentDay))
                    {
                        timeCumuleOfTheDay = day.getDayTimeConnected();
                    }
                }
            }
            result = slots.getSlotsItems().get(currentDay).getQuotaDaySeconds()
                    - (timeCumuleOfTheDay + stats.getCurrentWeek().getCurrentDay().getDuration());
        }
        return result;
    }

    public static long getQuotaDay(Slots slots, Stats stats)
    {
        long result = 0;
        if (hasSlotForCurrentDay(slots, stats))
        {
            String currentDay = stats.getCurrentWeek().getCurrentDay().getDayNumber();
            result = slots.getSlotsItems().get(currentDay).getQuotaDaySeconds();
        }
        return result;
    }

    /**
     * Returns the week quota only when today has an entry, and 0 otherwise.
     */
    public static long getQuotaWeek(Slots slots, Stats stats)
    {
        long result = 0;

        if (hasSlotForCurrentDay(slots, stats))
        {
            result = slots.getQuotaWeekSeconds();
        }
        return result;
    }

    /**
     * Gives the end of the active slot in seconds of the day, or 0 when there is none. A slot
     * running past midnight gives more than 86400.
     */
    public static long getSlotEnd(Slots slots, Stats stats)
    {
        long result = 0;
        StartDuration currentSlot = getCurrentSlot(slots, stats);
        if (currentSlot != null)
        {
            result = currentSlot.getStartSeconds() + currentSlot.getDuration();
        }
        return result;
    }

    /**
     * Uses -1 for no active slot, which keeps that case apart from a slot that is just ending.
     */
    public static long getSlotTimeLeft(Slots slots, Stats stats)
    {
        long result = -1;
        StartDuration currentSlot = getCurrentSlot(slots, stats);
        if (currentSlot != null)
        {
            long currentTime = TimeUtil.getTimeDayInSeconds();
            result = (currentSlot.getStartSeconds() + currentSlot.getDuration()) - currentTime;
        }
        return result;
    }

    public static long getWeekTimeLeft(Slots slots, Stats stats)
    {
        long result = 0;
        if (hasSlotForCurrentDay(slots, stats))
        {
            result = slots.getQuotaWeekSeconds() - stats.getCurrentWeek().getDuration();
        }
        return result;
    }

    /**
     * Example: with a week quota of 36000, a cumulated 20000 and a current week of 5000, the
     * result is 11000.
     */
    public static long getWeekTimeLeft(Slots slots, Stats stats, StatsCumul statsCumul)
    {
        long result = 0;
        if (hasSlotForCurrentDay(slots, stats))
        {
            long weekTimeCumul = 0;
            if (statsCumul != null)
            {
                weekTimeCumul = statsCumul.getCurrentWeek().getWeekTimeConnected();
            }
            result = slots.getQuotaWeekSeconds() - (weekTimeCumul + stats.getCurrentWeek().getDuration());
        }
        return result;
    }

    /**
     * Returns false when today has no planning, so a missing day entry does not count as outside.
     * Otherwise it returns true unless some slot holds the current hour and minute. The bounds are
     * inclusive to the minute, unlike the strict seconds in getCurrentSlot. A slot ending past
     * midnight gives a final hour of 24 or more, so it only covers the time up to midnight.
     */
    public static boolean isNotInSlot(Slots slots, Stats stats)
    {
        boolean result = false;
        // First we check if for the current day we have planning
        if (hasSlotForCurrentDay(slots, stats))
        {
            String currentDay = stats.getCurrentWeek().getCurrentDay().getDayNumber();
            List<StartDuration> listSlotOfTheDay = slots.getSlotsItems().get(currentDay).getStartDurations();
            long currentHour = Integer.valueOf(TimeUtil.getCurrentHour());
            long currentMinute = Integer.valueOf(TimeUtil.getCurrentMinuts());
            result = true;
            for (int i = 0; i < listSlotOfTheDay.size(); i++)
            {
                int startHour = listSlotOfTheDay.get(i).getStartHour();
                int startMinute = listSlotOfTheDay.get(i).getStartMinute();

                int hourDuration = Slots.getHoursMinutes(listSlotOfTheDay.get(i).getDuration())[0];
                int minuteDuration = Slots.getHoursMinutes(listSlotOfTheDay.get(i).getDuration())[1];
                // Minutes past 59 carry into the hour: 8:45 for 30 minutes ends at 9:15.
                long finalHour = startHour + hourDuration + (startMinute + minuteDuration) / 60;
                long finalMinute = (startMinute + minuteDuration) % 60;
                // Hours strictly between the start hour and the final hour match whatever the
                // minute.
                if (currentHour >= startHour && currentHour <= finalHour)
                {
                    // A slot that starts and ends in the same hour holds both bounds.
                    if (currentHour == finalHour)
                    {
                        if (currentMinute <= finalMinute && (currentHour > startHour || currentMinute >= startMinute))
                        {
                            result = false;
                        }
                    }
                    else if (currentHour == startHour)
                    {
                        if (currentMinute >= startMinute)
                        {

                            result = false;
                        }

                    }
                    else
                    {
                        result = false;
                    }
                }
            }
        }

        return result;
    }
}
