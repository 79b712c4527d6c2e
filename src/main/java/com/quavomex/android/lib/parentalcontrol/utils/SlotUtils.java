/*
 * Converts a whole week's planning between its text form and a Slots object, and checks or forces
 * a shape in which Monday to Friday share one slot and the weekend days share another. fromString
 * splits the text into a week-quota header and per-day entries, which it hands to
 * SlotItemUtils.fromString and stores in the Slots map under their day id; toString rebuilds the
 * same text form. isPlanningClassic and isSaturdaySundayConfig only read the map, while
 * simplifyPlanning rewrites it in place so that isPlanningClassic then returns true. fromString
 * and simplifyPlanning fall back to FULL_SLOTS on missing input.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;

import java.util.Map;
import java.util.StringTokenizer;

public class SlotUtils
{
    /**
     * Describes an unrestricted planning: a week quota of 604800 s (7 × 86400), and for each of J1
     * to J7 a daily quota of 86400 with one slot from 0:0 lasting 86400 s. fromString does not
     * read back the header's first token. The field is static but not final, so assigning it
     * changes the fallback for fromString and simplifyPlanning.
     */
    public static String FULL_SLOTS = "0W0/604800|J1/86400T0:0/86400|J2/86400T0:0/86400|J3/86400T0:0/86400|J4/86400T0:0/86400|J5/86400T0:0/86400|J6/86400T0:0/86400|J7/86400T0:0/86400";

    /**
     * Null or empty text yields the full planning. Example: "0W0/3600|J1/1800T9:0/600" gives a
     * week quota of 3600 and one map entry, J1. Entries with the same day id overwrite each other
     * in the map, so the last one wins.
     */
    public static Slots fromString(String line)
    {
        if (null == line || line.isEmpty())
        {
            line = FULL_SLOTS;
        }
        Slots slots = new Slots();
        // The bar is escaped because split takes a regular expression, where a bare "|" matches
        // the empty string at every position.
        String[] entries = line.split("\\|");

        int quotaWeek;
        try
        {
            // Skips the text before the first "/", because only the second token holds the quota.
            StringTokenizer token = new StringTokenizer(entries[0], "/");
            token.nextToken();
            quotaWeek = Integer.parseInt(token.nextToken());
        }
        catch (NumberFormatException e)
        {
            // A non-numeric week quota falls back to a full week.
            quotaWeek = 604800;
        }

        // Clamps the week quota to [0, 604800]: "-1" becomes 0 and "700000" becomes 604800.
        if (quotaWeek < 0)
        {
            quotaWeek = 0;
        }
        else if (quotaWeek > 604800)
        {
            quotaWeek = 604800;
        }
        slots.setQuotaWeekSeconds(quotaWeek);
        // Index 0 is the header, so the day entries start at 1.
        for (int i = 1; i < entries.length; i++)
        {
            SlotItem item = SlotItemUtils.fromString(entries[i]);
            if (null != item)
            {
                slots.getSlotsItems().put(item.getDayId(), item);
            }
        }
        return slots;
    }

    /**
     * Returns true when slots or its map is null, and false when Monday is missing. Otherwise
     * Monday must have exactly one slot, and Tuesday to Thursday must match Monday's quota, slot
     * start and slot duration. Every day must have Monday's quota. Friday then chooses the branch:
     * if Friday matches Monday, Saturday and Sunday must share one slot; if not, Sunday must match
     * Monday and Friday must match Saturday. Example: Monday to Friday 9:0/3600 and the weekend
     * 10:0/7200, all with the same quota, gives true.
     */
    public static boolean isPlanningClassic(Slots slots)
    {
        boolean res = true;
        if (slots != null)
        {
            if (slots.getSlotsItems() != null)
            {
                SlotItem day1 = slots.getSlotsItems().get(SlotItemUtils.MONDAY_KEY);
                if (day1 != null)
                {
                    int quotaDay1 = day1.getQuotaDaySeconds();
                    // exactly 1 timeslot per day
                    if ((day1.getStartDurations() != null) && (day1.getStartDurations().size() == 1))
                    {
                        // Monday's single slot is the reference that every week day is compared
                        // against.
                        StartDuration sd1 = day1.getStartDurations().get(0);

                        SlotItem day2 = slots.getSlotsItems().get(SlotItemUtils.TUESDAY_KEY);
                        if ((day2 != null) && (day2.getQuotaDaySeconds() == quotaDay1)
                                && (day2.getStartDurations() != null)
                                && (day2.getStartDurations().size() == 1)
                                && (day2.getStartDurations().get(0).getStartSeconds() == sd1.getStartSeconds())
                                && (day2.getStartDurations().get(0).getDuration() == sd1.getDuration()))
                        {

                            SlotItem day3 = slots.getSlotsItems().get(SlotItemUtils.WEDNESDAY_KEY);
                            if ((day3 != null) && (day3.getQuotaDaySeconds() == quotaDay1)
                                    && (day3.getStartDurations() != null)
                                    && (day3.getStartDurations().size() == 1)
                                    && (day3.getStartDurations().get(0).getStartSeconds() == sd1.getStartSeconds())
                                    && (day3.getStartDurations().get(0).getDuration() == sd1.getDuration()))
                            {

                                SlotItem day4 = slots.getSlotsItems().get(SlotItemUtils.THURSDAY_KEY);
                                if ((day4 != null) && (day4.getQuotaDaySeconds() == quotaDay1)
                                        && (day4.getStartDurations() != null)
                                        && (day4.getStartDurations().size() == 1)
                                        && (day4.getStartDurations().get(0).getStartSeconds() == sd1.getStartSeconds())
                                        && (day4.getStartDurations().get(0).getDuration() == sd1.getDuration()))
                                {

                                    SlotItem day5 = slots.getSlotsItems().get(SlotItemUtils.FRIDAY_KEY);
                                    if ((day5 != null) && (day5.getQuotaDaySeconds() == quotaDay1)
                                            && (day5.getStartDurations() != null)
                                            && (day5.getStartDurations().size() == 1)
                                            && (day5.getStartDurations().get(0).getStartSeconds() == sd1
                                                    .getStartSeconds())
                                            && (day5.getStartDurations().get(0).getDuration() == sd1.getDuration()))
                                    {
                                        // friday like the week days: saturday and sunday must be alike
                                        SlotItem day6 = slots.getSlotsItems().get(SlotItemUtils.SATURDAY_KEY);
                                        // Saturday only needs Monday's quota and exactly one slot.
                                        // Its slot may differ from the week days, and it becomes
                                        // the reference for Sunday.
                                        if ((day6 != null) && (day6.getQuotaDaySeconds() == quotaDay1)
                                                && (day6.getStartDurations() != null)
                                                && (day6.getStartDurations().size() == 1))
                                        {
                                            StartDuration sd2 = day6.getStartDurations().get(0);

                                            SlotItem day7 = slots.getSlotsItems().get(SlotItemUtils.SUNDAY_KEY);
                                            if ((day7 != null) && (day7.getQuotaDaySeconds() == quotaDay1)
                                                    && (day7.getStartDurations() != null)
                                                    && (day7.getStartDurations().size() == 1)
                                                    && (day7.getStartDurations().get(0).getStartSeconds() == sd2
                                                            .getStartSeconds())
                                                    && (day7.getStartDurations().get(0).getDuration() == sd2
                                                            .getDuration()))
                                            {
                                                // do nothing
                                            }
                                            else
                                            {
                                                res = false;
                                            }
                                        }
                                        else
                                        {
                                            res = false;
                                        }
                                    }
                                    else
                                    {
                                        // friday like saturday: sunday must be like the week days
                                        SlotItem day7 = slots.getSlotsItems().get(SlotItemUtils.SUNDAY_KEY);
                                        // In this branch Sunday counts as a week day, so its slot
                                        // is compared with Monday's rather than with Saturday's.
                                        if ((day7 != null) && (day7.getQuotaDaySeconds() == quotaDay1)
                                                && (day7.getStartDurations() != null)
                                                && (day7.getStartDurations().size() == 1)
                                                && (day7.getStartDurations().get(0).getStartSeconds() == sd1
                                                        .getStartSeconds())
                                                && (day7.getStartDurations().get(0).getDuration() == sd1.getDuration()))
                                        {
                                            SlotItem day6 = slots.getSlotsItems().get(SlotItemUtils.SATURDAY_KEY);
                                            if ((day6 != null) && (day6.getQuotaDaySeconds() == quotaDay1)
                                                    && (day6.getStartDurations() != null)
                                                    && (day6.getStartDurations().size() == 1))
                                            {
                                                StartDuration sd2 = day6.getStartDurations().get(0);

                                                // Friday, having failed the Monday comparison, must
                                                // carry Saturday's slot, so a null Friday fails
                                                // here. Example: Monday to Thursday and Sunday at
                                                // 8:0/3600, with Friday and Saturday at 8:0/7200,
                                                // gives true.
                                                if ((day5 != null)
                                                        && (day5.getQuotaDaySeconds() == quotaDay1)
                                                        && (day5.getStartDurations() != null)
                                                        && (day5.getStartDurations().size() == 1)
                                                        && (day5.getStartDurations().get(0).getStartSeconds() == sd2.getStartSeconds())
                                                        && (day5.getStartDurations().get(0).getDuration() == sd2.getDuration()))
                                                {
                                                    // do nothing
                                                }
                                                else
                                                {
                                                    res = false;
                                                }
                                            }
                                            else
                                            {
                                                res = false;
                                            }
                                        }
                                        else
                                        {
                                            res = false;
                                        }
                                    }
                                }
                                else
                                {
                                    res = false;
                                }
                            }
                            else
                            {
                                res = false;
                            }
                        }
                        else
                        {
                            res = false;
                        }
                    }
                    else
                    {
                        res = false;
                    }
                }
                else
                {
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Returns true when slots is null or Saturday does not have exactly one slot, so only a
     * single-slot Saturday is checked at all. In that case Sunday must have Saturday's quota,
     * start and duration.
     */
    public static boolean isSaturdaySundayConfig(Slots slots)
    {
        if (slots != null)
        {
            SlotItem saturdaySlot = slots.getSlotsItems().get(SlotItemUtils.SATURDAY_KEY);
            if ((saturdaySlot != null) && (saturdaySlot.getStartDurations() != null)
                    && (saturdaySlot.getStartDurations().size() == 1))
            {

                StartDuration sd1 = saturdaySlot.getStartDurations().get(0);
                int quotaDay1 = saturdaySlot.getQuotaDaySeconds();
                SlotItem sundaySlot = slots.getSlotsItems().get(SlotItemUtils.SUNDAY_KEY);
                return (sundaySlot != null) && (sundaySlot.getQuotaDaySeconds() == quotaDay1)
                        && (sundaySlot.getStartDurations() != null)
                        && (sundaySlot.getStartDurations().size() == 1)
                        && (sundaySlot.getStartDurations().get(0).getStartSeconds() == sd1.getStartSeconds())
                        && (sundaySlot.getStartDurations().get(0).getDuration() == sd1.getDuration());
            }
        }
        return true;
    }

    /**
     * Rewrites the given Slots in place and returns it; a null argument instead produces a new
     * full planning. Monday's first slot and its quota go to Tuesday through Friday, and
     * Saturday's first slot with Monday's quota goes to Saturday and Sunday, so isPlanningClassic
     * returns true on the result. Any extra slots on any day are discarded.
     */
    public static Slots simplifyPlanning(Slots slots)
    {
        if (null == slots)
        {
            slots = SlotUtils.fromString(FULL_SLOTS);
        }
        else
        {
            // first we take planning 1
            SlotItem firstDay = slots.getSlotsItems().get(SlotItemUtils.WEEK_DAY_KEY);
            // A missing Monday is created here, and the put at the end adds it to the map.
            if (firstDay == null)
            {
                firstDay = new SlotItem();
                firstDay.setDayId(SlotItemUtils.WEEK_DAY_KEY);
            }
            // Monday's quota becomes the daily quota for all seven days.
            int quotaDay = firstDay.getQuotaDaySeconds();
            StartDuration sd1 = null;
            // at least 1 timeslot per day
            if ((firstDay.getStartDurations() != null) && (firstDay.getStartDurations().size() > 0))
            {
                sd1 = firstDay.getStartDurations().get(0);
            }
            else
            {
                // When Monday has no slot, a slot lasting 86400 s from the default start is used
                // instead.
                sd1 = new StartDuration();
                sd1.setDuration(86400);
            }
            // Monday keeps only its first slot.
            firstDay.getStartDurations().clear();
            firstDay.getStartDurations().add(sd1);

            SlotItem secondDay = slots.getSlotsItems().get(SlotItemUtils.TUESDAY_KEY);
            if (secondDay == null)
            {
                secondDay = new SlotItem();
                secondDay.setDayId(SlotItemUtils.TUESDAY_KEY);
            }

            secondDay.setQuotaDaySeconds(quotaDay);
            secondDay.getStartDurations().clear();
            // The same StartDuration object is added to each day from Monday through Friday.
            secondDay.getStartDurations().add(sd1);

            SlotItem thirdDay = slots.getSlotsItems().get(SlotItemUtils.WEDNESDAY_KEY);
            if (thirdDay == null)
            {
                thirdDay = new SlotItem();
                thirdDay.setDayId(SlotItemUtils.WEDNESDAY_KEY);
            }

            thirdDay.setQuotaDaySeconds(quotaDay);
            thirdDay.getStartDurations().clear();
            thirdDay.getStartDurations().add(sd1);

            SlotItem fourthDay = slots.getSlotsItems().get(SlotItemUtils.THURSDAY_KEY);
            if (fourthDay == null)
            {
                fourthDay = new SlotItem();
                fourthDay.setDayId(SlotItemUtils.THURSDAY_KEY);
            }

            fourthDay.setQuotaDaySeconds(quotaDay);
            fourthDay.getStartDurations().clear();
            fourthDay.getStartDurations().add(sd1);

            SlotItem fifthDay = slots.getSlotsItems().get(SlotItemUtils.FRIDAY_KEY);
            if (fifthDay == null)
            {
                fifthDay = new SlotItem();
                fifthDay.setDayId(SlotItemUtils.FRIDAY_KEY);
            }

            fifthDay.setQuotaDaySeconds(quotaDay);
            fifthDay.getStartDurations().clear();
            fifthDay.getStartDurations().add(sd1);

            // The weekend reuses Monday's quota. Nothing above changed it, so this re-read gives
            // the same value.
            quotaDay = firstDay.getQuotaDaySeconds();
            sd1 = null;
            // WEEK_END_KEY is Saturday's key, so Saturday's own first slot becomes the slot for
            // both weekend days.
            SlotItem sixthDay = slots.getSlotsItems().get(SlotItemUtils.WEEK_END_KEY);
            if (sixthDay == null)
            {
                sixthDay = new SlotItem();
                sixthDay.setDayId(SlotItemUtils.WEEK_END_KEY);
            }

            // at least 1 timeslot per day
            if ((sixthDay.getStartDurations() != null) && (sixthDay.getStartDurations().size() > 0))
            {
                sd1 = sixthDay.getStartDurations().get(0);
            }
            else
            {
                // When Saturday has no slot, a StartDuration with default values is used for both
                // weekend days.
                sd1 = new StartDuration();
            }

            sixthDay.setQuotaDaySeconds(quotaDay);
            sixthDay.getStartDurations().clear();
            sixthDay.getStartDurations().add(sd1);

            SlotItem seventhDay = slots.getSlotsItems().get(SlotItemUtils.SUNDAY_KEY);
            if (seventhDay == null)
            {
                seventhDay = new SlotItem();
                seventhDay.setDayId(SlotItemUtils.SUNDAY_KEY);
            }
            seventhDay.setQuotaDaySeconds(quotaDay);
            seventhDay.getStartDurations().clear();
            seventhDay.getStartDurations().add(sd1);

            // Puts every day back into the map, which adds any days created above; days that
            // already existed are the same objects.
            slots.getSlotsItems().put(SlotItemUtils.MONDAY_KEY, firstDay);
            slots.getSlotsItems().put(SlotItemUtils.TUESDAY_KEY, secondDay);
            slots.getSlotsItems().put(SlotItemUtils.WEDNESDAY_KEY, thirdDay);
            slots.getSlotsItems().put(SlotItemUtils.THURSDAY_KEY, fourthDay);
            slots.getSlotsItems().put(SlotItemUtils.FRIDAY_KEY, fifthDay);
            slots.getSlotsItems().put(SlotItemUtils.SATURDAY_KEY, sixthDay);
            slots.getSlotsItems().put(SlotItemUtils.SUNDAY_KEY, seventhDay);
        }
        return slots;
    }

    /**
     * Writes "0W0/" plus the week quota, then each day's line from SlotItemUtils.toString with a
     * "|" before it, in the order the map yields its entries. Example: a quota of 3600 with one J1
     * entry gives "0W0/3600|J1/1800T9:0/600". fromString reads this back, apart from the dropped
     * zero-duration slots. Null input gives null.
     */
    public static String toString(Slots slots)
    {
        String line = null;
        if (null != slots)
        {
            line = "0W0/" + slots.getQuotaWeekSeconds();
            line += "|";

            for (Map.Entry<String, SlotItem> entry : slots.getSlotsItems().entrySet())
            {
                line += SlotItemUtils.toString(entry.getValue());
                line += "|";
            }

            // Removes the trailing "|", so an empty map leaves only the header, such as
            // "0W0/604800".
            if (line.charAt(line.length() - 1) == '|')
            {
                line = line.substring(0, line.length() - 1);
            }
        }

        return line;
    }
}
