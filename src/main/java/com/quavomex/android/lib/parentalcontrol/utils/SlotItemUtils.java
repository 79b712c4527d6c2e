/*
 * Parses and formats one day's planning line, written as "dayId/quotaSeconds" followed by zero or
 * more "Thour:minute/durationSeconds" sections, to and from a SlotItem that holds one
 * StartDuration per section. SlotUtils calls these for each "|"-separated entry of a week string,
 * and the J-keys below are the day ids it uses as map keys.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.StartDuration;

public abstract class SlotItemUtils
{
    /**
     * Same value as MONDAY_KEY, so a lookup of the week-day pattern reads Monday's entry.
     */
    public static final String    WEEK_DAY_KEY             = "J1";
    public static final String    MONDAY_KEY             = "J1";
    public static final String    TUESDAY_KEY            = "J2";
    public static final String    WEDNESDAY_KEY          = "J3";
    public static final String    THURSDAY_KEY           = "J4";
    public static final String    FRIDAY_KEY             = "J5";
    /**
     * Same value as SATURDAY_KEY, so weekend lookups read Saturday's entry.
     */
    public static final String    WEEK_END_KEY           = "J6";
    public static final String    SATURDAY_KEY           = "J6";
    public static final String    SUNDAY_KEY             = "J7";

    /**
     * Returns null for null input. Example: "J3/7200T8:30/3600T14:0/1800" gives day J3, quota 7200
     * and two slots, 8:30 for 3600 s and 14:0 for 1800 s. The slot sections are parsed without a
     * guard, so a non-numeric hour, minute or duration throws NumberFormatException.
     */
    public static SlotItem fromString(String line)
    {
        SlotItem item = null;
        if (null != line)
        {
            item = new SlotItem();
            String[] sections = line.split("T");
            String[][] sectionFields = new String[sections.length][];
            for (int i = 0; i < sections.length; i++)
            {
                sectionFields[i] = sections[i].split("/");
            }
            item.setDayId(sectionFields[0][0]);

            // 86400 s is a whole day, and it stays as the quota when the quota text is not a
            // number.
            int dayQuotaSeconds = 86400;
            try
            {
                dayQuotaSeconds = Integer.parseInt(sectionFields[0][1]);
            }
            catch (NumberFormatException e)
            {
                // keep the full day quota
            }

            // Clamps the quota to one day: "-5" becomes 0 and "90000" becomes 86400.
            if (dayQuotaSeconds < 0)
            {
                dayQuotaSeconds = 0;
            }
            else if (dayQuotaSeconds > 86400)
            {
                dayQuotaSeconds = 86400;
            }
            item.setQuotaDaySeconds(dayQuotaSeconds);
            for (int i = 1; i < sectionFields.length; i++)
            {
                String[] splitTime = sectionFields[i][0].split(":");
                StartDuration startDuration = new StartDuration();
                startDuration.setStartHour(Integer.parseInt(splitTime[0]));
                startDuration.setStartMinute(Integer.parseInt(splitTime[1]));
                startDuration.setDuration(Integer.parseInt(sectionFields[i][1]));

                item.getStartDurations().add(startDuration);
            }
        }

        return item;
    }

    /**
     * Parses the text after the first character of the day id, so "J4" gives 4; a null slot or a
     * null id gives 0.
     */
    public static int getDayFromSlot(SlotItem slot)
    {
        int day = 0;
        if (null != slot && null != slot.getDayId())
        {
            day = Integer.parseInt(slot.getDayId().substring(1));
        }

        return day;
    }

    /**
     * Produces the inverse of fromString, except that zero-duration slots are dropped and so
     * vanish on a round trip. A null item gives null.
     */
    public static String toString(SlotItem item)
    {
        String line = null;
        if (null != item)
        {
            line = "" + item.getDayId();
            line += "/" + item.getQuotaDaySeconds();
            // slots without duration are not written
            for (StartDuration startDuration : item.getStartDurations())
            {
                if (startDuration.getDuration() != 0)
                {
                    line += "T" + startDuration.getStartHour() + ":" + startDuration.getStartMinute()
                            + "/" + startDuration.getDuration();
                }
            }
        }

        return line;
    }
}
