/*
 * Edits a weekly planning in a reduced form: one shared week-day slot, one weekend slot, one daily
 * quota applied to every day, and a weekly quota. A two-button toggle decides whether J5 or J7
 * follows the weekend slot of J6. Days are entries of the map inside slots, keyed J1 to J7. Each
 * dialog callback writes the same value into several of them, calls setPlanning to redraw the
 * texts from J1 and J6, and then passes slots to the listener. setPlanning may run before the
 * views exist; onCreateView applies the stored planning once they do.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxDayDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxWeekDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.views.ToggleDayView;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

public class PlanningSimpleFragment extends PlanningFragmentBase implements View.OnClickListener, ToggleDayView.ToggleClickListener{

    private TextView weekDayTextView;
    private TextView weekEndTextView;
    private TextView weekMaxTextView;
    private TextView dayMaxTextView;
    private ToggleDayView weekendToggle;
    /**
     * Shared planning edited in place by every dialog callback and by the toggle; the callbacks
     * read J1 to J7 without null checks, so all seven keys must be in the map.
     */
    private Slots slots;

    private void notifyPlanningChanged(){
        if(mPlanningListener!=null){
            mPlanningListener.onPlanningChanged(slots);
        }
    }

    public static PlanningSimpleFragment newInstance() {
        return new PlanningSimpleFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_planning_simple_week_day_slot) {
            //Update from J1
            SlotItem day1 = slots.getSlotsItems().get("J1");
            // The dialog starts from J1's first slot and is offered only when J1 has one;
            // otherwise the click does nothing.
            if(day1 !=null && day1.getStartDurations()!=null && !day1.getStartDurations().isEmpty()){
                PlanningSlotDialogFragment planningDialogFragment = PlanningSlotDialogFragment.newInstance(day1.getStartDurations().get(0),  isAdded()?
                        getString(R.string.fragment_planning_simple_item_week_days):"");
                if(getActivity()!=null) {
                    planningDialogFragment.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
                }

                planningDialogFragment.setListener(new PlanningSlotDialogFragment.PlanningSlotDialogFragmentListener() {
                    @Override
                    public void onSlotValidated(StartDuration startDuration) {

                        // Each day gets its own copy of the validated slot, so these days do not
                        // share one object. J1 to J4 always take it. With button one, J5 pairs
                        // with J6 as the weekend and J7 gets the week-day slot; with button two,
                        // J5 gets it instead.
                        slots.getSlotsItems().get("J1").getStartDurations().clear();
                        slots.getSlotsItems().get("J1").getStartDurations().add(new StartDuration(startDuration));
                        slots.getSlotsItems().get("J2").getStartDurations().clear();
                        slots.getSlotsItems().get("J2").getStartDurations().add(new StartDuration(startDuration));
                        slots.getSlotsItems().get("J3").getStartDurations().clear();
                        slots.getSlotsItems().get("J3").getStartDurations().add(new StartDuration(startDuration));
                        slots.getSlotsItems().get("J4").getStartDurations().clear();
                        slots.getSlotsItems().get("J4").getStartDurations().add(new StartDuration(startDuration));

                        if (weekendToggle!=null && weekendToggle.getSelectedItem() == ToggleDayView.BUTTON_1) {
                            slots.getSlotsItems().get("J7").getStartDurations().clear();
                            slots.getSlotsItems().get("J7").getStartDurations().add(new StartDuration(startDuration));
                        } else {
                            slots.getSlotsItems().get("J5").getStartDurations().clear();
                            slots.getSlotsItems().get("J5").getStartDurations().add(new StartDuration(startDuration));
                        }
                        setPlanning(slots);
                        notifyPlanningChanged();
                    }
                });
            }
        } else if ( v.getId() == R.id.fragment_planning_simple_week_end_slot ) {
            //Update day J6
            SlotItem day6 = slots.getSlotsItems().get("J6");
            // Same pattern for the weekend slot, read from J6.
            if(day6!=null && day6.getStartDurations()!=null && !day6.getStartDurations().isEmpty()) {
                PlanningSlotDialogFragment planningDialogFragment = PlanningSlotDialogFragment.newInstance(day6.getStartDurations().get(0),  isAdded()?
                        getString(R.string.fragment_planning_simple_item_week_end):"");
                planningDialogFragment.setListener(new PlanningSlotDialogFragment.PlanningSlotDialogFragmentListener() {
                    @Override
                    public void onSlotValidated(StartDuration startDuration) {
                        // Here the validated object itself, not a copy, goes into J6 and its
                        // partner day, so both hold one shared instance. The partner is J5 with
                        // button one and J7 with button two, the mirror of the week-day branch.
                        slots.getSlotsItems().get("J6").getStartDurations().clear();
                        slots.getSlotsItems().get("J6").getStartDurations().add(startDuration);
                        if (weekendToggle != null && weekendToggle.getSelectedItem() == ToggleDayView.BUTTON_1) {
                            slots.getSlotsItems().get("J5").getStartDurations().clear();
                            slots.getSlotsItems().get("J5").getStartDurations().add(startDuration);
                        } else {
                            slots.getSlotsItems().get("J7").getStartDurations().clear();
                            slots.getSlotsItems().get("J7").getStartDurations().add(startDuration);
                        }
                        setPlanning(slots);
                        notifyPlanningChanged();
                    }
                });
                if(getActivity()!=null) {
                    planningDialogFragment.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
                }
            }

        } else if ( v.getId() == R.id.fragment_planning_simple_week_max && slots != null ) {
            // Offered only once a planning is set; the callback checks slots again because the
            // field may have been replaced by the time the dialog answers.
            PlanningMaxWeekDialogFragment maxWeekDialogFragment = PlanningMaxWeekDialogFragment.newInstance(slots.getQuotaWeekSeconds(),  isAdded()?
                    getString(R.string.fragment_planning_simple_item_week_max):"");
            if(getActivity()!=null) {
                maxWeekDialogFragment.show(getActivity().getFragmentManager(), PlanningMaxDayDialogFragment.TAG);
            }

            maxWeekDialogFragment.setListener(new PlanningMaxWeekDialogFragment.PlanningMaxWeekDialogFragmentListener(){
                @Override
                public void onMaxTimeValidated(int timeInSeconds) {
                    if(slots!=null){
                        slots.setQuotaWeekSeconds(timeInSeconds);
                        setPlanning(slots);
                        notifyPlanningChanged();
                    }
                }
            });
        } else if ( v.getId() == R.id.fragment_planning_simple_day_max ) {
            // The daily quota dialog starts from J1's quota, because setPlanning shows J1's quota
            // as the single daily quota.
            PlanningMaxDayDialogFragment maxDayDialogFragment = PlanningMaxDayDialogFragment.newInstance(slots.getSlotsItems().get("J1").getQuotaDaySeconds(), isAdded() ? getString(R.string.fragment_planning_simple_item_day_max) : "");
            if(getActivity()!=null) {
                maxDayDialogFragment.show(getActivity().getFragmentManager(), PlanningMaxDayDialogFragment.TAG);
            }

            maxDayDialogFragment.setListener(new PlanningMaxDayDialogFragment.PlanningMaxDialogFragmentListener(){
                @Override
                public void onMaxTimeValidated(int timeInSeconds) {
                    //Same quota for all day
                    slots.getSlotsItems().get("J1").setQuotaDaySeconds(timeInSeconds);
                    slots.getSlotsItems().get("J2").setQuotaDaySeconds(timeInSeconds);
                    slots.getSlotsItems().get("J3").setQuotaDaySeconds(timeInSeconds);
                    slots.getSlotsItems().get("J4").setQuotaDaySeconds(timeInSeconds);
                    slots.getSlotsItems().get("J5").setQuotaDaySeconds(timeInSeconds);
                    slots.getSlotsItems().get("J6").setQuotaDaySeconds(timeInSeconds);
                    slots.getSlotsItems().get("J7").setQuotaDaySeconds(timeInSeconds);
                    // After the seven writes, setPlanning redraws the day max text from J1, which
                    // now equals every other day.
                    setPlanning(slots);
                    notifyPlanningChanged();
                }
            });
        }else if(v.getId() == R.id.fragment_planning_simple_essentials){
            if( mPlanningListener != null ){
                mPlanningListener.onEssentialAppsRequested();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_planning_simple, container, false);

        view.findViewById(R.id.fragment_planning_simple_week_day_slot).setOnClickListener(this);
        view.findViewById(R.id.fragment_planning_simple_week_end_slot).setOnClickListener(this);
        view.findViewById(R.id.fragment_planning_simple_week_max).setOnClickListener(this);
        view.findViewById(R.id.fragment_planning_simple_day_max).setOnClickListener(this);
        weekDayTextView = (TextView) view.findViewById(R.id.fragment_planning_simple_week_day_text);
        weekEndTextView = (TextView) view.findViewById(R.id.fragment_planning_simple_week_end_text);
        weekMaxTextView = (TextView) view.findViewById(R.id.fragment_planning_simple_week_max_text);
        dayMaxTextView = (TextView) view.findViewById(R.id.fragment_planning_simple_day_max_text);
        weekendToggle = (ToggleDayView) view.findViewById(R.id.fragment_planning_simple_weekend_toggle);
        weekendToggle.setToggleClickListener(this);

        // Button one is labelled with the short day strings for 5 and 6, and button two with those
        // for 6 and 7; the string for 6 is fetched twice, once per label.
        String shortFriday = TimeUtil.getSmallDayStringLocalizedFromInt(5);
        String shortSaturday = TimeUtil.getSmallDayStringLocalizedFromInt(6);
        String secondShortSaturday = TimeUtil.getSmallDayStringLocalizedFromInt(6);
        String shortSunday = TimeUtil.getSmallDayStringLocalizedFromInt(7);
        weekendToggle.setText(shortFriday + "-" + shortSaturday, secondShortSaturday + "-" + shortSunday);

        view.findViewById(R.id.fragment_planning_simple_essentials).setOnClickListener(this);
        // A planning set before the view existed is drawn now.
        if(slots!=null){
            setPlanning(slots);
        }
        return view;
    }

    @Override
    public void onToggleClick(int selectedIndex) {
        // Reassigns J5 and J7 when the user flips the toggle, using the week-day slot from J1 and
        // the weekend slot from J6. With button one, J5 takes J6's slot and J7 takes J1's; with
        // button two, it is the reverse. Any other index leaves both null, so nothing changes, but
        // the listener is still notified.
        StartDuration sundaySlot = null;
        StartDuration fridaySlot = null;
        switch (selectedIndex) {
            case ToggleDayView.BUTTON_1:
                // get(0) needs J1 and J6 to hold at least one slot; the objects themselves are
                // added, so J5 and J7 share them with J1 and J6.
                fridaySlot = slots.getSlotsItems().get("J6").getStartDurations().get(0);
                sundaySlot = slots.getSlotsItems().get("J1").getStartDurations().get(0);
                break;

            case ToggleDayView.BUTTON_2:
                fridaySlot = slots.getSlotsItems().get("J1").getStartDurations().get(0);
                sundaySlot = slots.getSlotsItems().get("J6").getStartDurations().get(0);
                break;
        }

        if (sundaySlot != null && fridaySlot != null) {
            slots.getSlotsItems().get("J5").getStartDurations().clear();
            slots.getSlotsItems().get("J5").getStartDurations().add(fridaySlot);

            slots.getSlotsItems().get("J7").getStartDurations().clear();
            slots.getSlotsItems().get("J7").getStartDurations().add(sundaySlot);
        }
        // No setPlanning call follows, since the texts read only J1, J6 and the quotas, none of
        // which this method changes.
        notifyPlanningChanged();
    }

    @Override
    public void setPlanning(Slots planning) {
        // Stored even when null or before views exist; each view update below is skipped when its
        // view has not been created yet.
        this.slots=planning;
        if(this.slots!=null) {
            if(weekendToggle!=null){
                // SlotUtils.isSaturdaySundayConfig decides the selection: true selects button two
                // and false selects button one, so after a refresh the toggle reflects the stored
                // days.
                weekendToggle.setSelectedItem(SlotUtils.isSaturdaySundayConfig(slots)?ToggleDayView.BUTTON_2:ToggleDayView.BUTTON_1);
            }
            if(slots.getSlotsItems()!=null) {
                SlotItem day1 = slots.getSlotsItems().get("J1");
                SlotItem day6 = slots.getSlotsItems().get("J6");
                // Only J1 and J6 are read: J1 supplies the daily quota and the week-day range, and
                // J6 supplies the weekend range.
                if (day1 != null) {
                    //Max day is the same for every days
                    if (dayMaxTextView != null) {
                        // Unit suffixes come from resources only while attached; otherwise they
                        // are empty strings.
                        String hourShort = isAdded()?getString(R.string.global_hour_short):"";
                        String minuteShort = isAdded()?getString(R.string.global_minute_short):"";
                        dayMaxTextView.setText(TimeUtil.getHumanReadableDurationFromSeconds(day1.getQuotaDaySeconds(), hourShort, minuteShort));
                    }

                    if(weekDayTextView!=null) {
                        if(day1.getStartDurations()!=null && !day1.getStartDurations().isEmpty()) {
                            // Only the first slot is shown; its end is start plus duration, for
                            // example a start of 28800 s with a duration of 3600 s ends at 32400
                            // s.
                            StartDuration duration = day1.getStartDurations().get(0);
                            int startSeconds = duration.getStartSeconds();
                            int endSeconds = duration.getStartSeconds() + (duration.getDuration());
                            weekDayTextView.setText(TimeUtil.getHumanReadableTimeFromSeconds(startSeconds) + " - " + TimeUtil.getHumanReadableTimeFromSeconds(endSeconds));
                        }
                    }
                }

                if (day6 != null && weekEndTextView != null) {
                    if(day6.getStartDurations()!=null && !day6.getStartDurations().isEmpty()){
                        StartDuration duration = day6.getStartDurations().get(0);
                        int startSeconds = duration.getStartSeconds();
                        int endSeconds = duration.getStartSeconds() + (duration.getDuration());
                        weekEndTextView.setText(TimeUtil.getHumanReadableTimeFromSeconds(startSeconds) + " - " + TimeUtil.getHumanReadableTimeFromSeconds(endSeconds));
                    }
                }
            }
            // The week quota text uses the same hour and minute suffixes, which are blank when the
            // fragment is not attached.
            if(weekMaxTextView!=null) {
                weekMaxTextView.setText(TimeUtil.getHumanReadableDurationFromSeconds(this.slots.getQuotaWeekSeconds(), isAdded()?getString(R.string.global_hour_short):"", isAdded()?getString(R.string.global_minute_short):""));
            }
        }
    }
}
