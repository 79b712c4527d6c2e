/*
 * Shows a weekly planning as one list row per day plus a week quota line, and lets the user change
 * the week quota or a single day's quota through dialogs. The slots field is the shared state.
 * setPlanning stores it and fills the adapter. Each validated dialog writes into slots or into a
 * row, refreshes, and then syncSlotItemsAndNotify rebuilds the day map from the adapter rows and
 * passes the same Slots object to the attached listener. Row clicks and the essentials button are
 * forwarded to the listener unchanged.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.SlotItemAdapter;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxDayDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxWeekDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.quavomex.android.lib.parentalcontrol.utils.SlotItemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlanningFragment extends PlanningFragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener, SlotItemAdapter.OnItemMaxClickListener {

    private SlotItemAdapter adapter;
    private TextView weekMaxTextView;
    private ListView daysListView;
    /**
     * Latest planning given to setPlanning; it can be set before the view exists, in which case
     * onCreateView applies it.
     */
    private Slots slots;

    /**
     * Update Slots with modified slotItem and notify listener.
     */
    private void syncSlotItemsAndNotify() {
        // If any of these is null, nothing is written back to slots and no change is reported.
        if (mPlanningListener != null && adapter != null && adapter.getSlotItems() != null) {
            // Keys are day ids, so two rows with the same day id collapse to the last one; the
            // whole map in slots is replaced, dropping any day not present in the adapter.
            Map<String, SlotItem> slotItemMap = new HashMap<>();
            for(SlotItem item: adapter.getSlotItems()){
                slotItemMap.put(item.getDayId(), item);
            }
            slots.setSlotsItems(slotItemMap);
            mPlanningListener.onPlanningChanged(slots);
        }
    }

    public static PlanningFragment newInstance() {

        return new PlanningFragment();
    }

    /**
     * Fixes the list's height to the measured sum of its rows plus dividers, so every row is laid
     * out at once. For example, seven rows of 48 px with a 2 px divider give 7*48 + 2*6 = 348 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row back as the convert view lets the adapter reuse one view
            // for measuring instead of inflating one per row.
            listItem = listAdapter.getView(i, listItem, listView);
            if(i==0){
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1 of them.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        // The week quota dialog opens only once a planning has been set; it starts from the
        // current week quota, and its title is empty when the fragment is not attached.
        if (v.getId() == R.id.fragment_planning_week_max && slots != null) {
            final PlanningMaxWeekDialogFragment maxWeekDialogFragment = PlanningMaxWeekDialogFragment.newInstance(slots.getQuotaWeekSeconds(), isAdded()?
                    getString(R.string.fragment_planning_item_week_max):"");
            maxWeekDialogFragment.show(getActivity().getFragmentManager(), PlanningMaxDayDialogFragment.TAG);
            maxWeekDialogFragment.setListener(new PlanningMaxWeekDialogFragment.PlanningMaxWeekDialogFragmentListener(){

                @Override
                public void onMaxTimeValidated(int timeInSeconds) {
                    if(slots!=null){
                        slots.setQuotaWeekSeconds(timeInSeconds);
                        // setPlanning refreshes the week text and rebuilds the adapter rows from
                        // slots before they are copied back and reported.
                        setPlanning(slots);
                        syncSlotItemsAndNotify();
                    }
                }
            });
        } else if (v.getId() == R.id.fragment_planning_essentials) {
            if( mPlanningListener != null ){
                mPlanningListener.onEssentialAppsRequested();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_planning, container, false);
        view.findViewById(R.id.fragment_planning_week_max).setOnClickListener(this);
        weekMaxTextView = (TextView) view.findViewById(R.id.fragment_planning_week_max_text);
        adapter = new SlotItemAdapter(getActivity());
        adapter.setOnItemMaxClickListener(this);

        daysListView = (ListView) view.findViewById(R.id.fragment_planning_days);
        daysListView.setAdapter(adapter);
        daysListView.setOnItemClickListener(this);
        view.findViewById(R.id.fragment_planning_essentials).setOnClickListener(this);

        if(slots!=null){
            setPlanning(slots);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            SlotItem item = (SlotItem) adapter.getItem(position);
            if (mPlanningListener != null) {
                mPlanningListener.onDayClick(item, slots);
            }
        }
    }

    @Override
    public void onItemMaxClick(final SlotItem slotItem) {
        if (slotItem != null) {
            // The dialog title formats the localized day name into a string resource; when
            // detached, the format string is empty, so the title is empty too.
            String shortDayString = TimeUtil.getDayStringLocalizedFromInt(SlotItemUtils.getDayFromSlot(slotItem));
            PlanningMaxDayDialogFragment dialogFragment = PlanningMaxDayDialogFragment.newInstance(
                    slotItem.getQuotaDaySeconds(),
                    String.format(isAdded() ? getString(R.string.fragment_planning_max_day_dialog_title) : "", shortDayString));
            dialogFragment.setListener(new PlanningMaxDayDialogFragment.PlanningMaxDialogFragmentListener() {

                @Override
                public void onMaxTimeValidated(int timeInSeconds) {

                    if (adapter != null) {

                        // The row object is changed in place and the adapter is told about it;
                        // only then is the full map rebuilt from the adapter rows and reported.
                        slotItem.setQuotaDaySeconds(timeInSeconds);
                        adapter.updateSlotItem(slotItem);

                        syncSlotItemsAndNotify();
                    }
                }
            });

            dialogFragment.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
        }
    }

    @Override
    public void setPlanning(Slots slots){
        // The value is stored even when it is null or the views are missing; view updates are
        // skipped until onCreateView calls back here.
        this.slots=slots;
        if(this.slots!=null && weekMaxTextView!=null){
            weekMaxTextView.setText(TimeUtil.getHumanReadableDurationFromSeconds(this.slots.getQuotaWeekSeconds(), isAdded()?getString(R.string.global_hour_short):"",
                    isAdded()?getString(R.string.global_minute_short):""));
        }
        if(adapter!=null && this.slots!=null && this.slots.getSlotsItems()!=null){
            // Rows are a new list of the map's values, so row order follows the map's iteration
            // order; the list height is recomputed because the row count may have changed.
            adapter.setSlotItems(new ArrayList<>(this.slots.getSlotsItems().values()));
            if(daysListView!=null) {
                setListViewHeightBasedOnChildren(daysListView);
            }
        }
    }
}
