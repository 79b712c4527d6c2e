/*
 * Shows one row per slot item, kept sorted by day id. setSlotItems keeps the given list itself and
 * sorts it. updateSlotItem swaps in a new list where the item replaces the entry with its day id.
 * Both refresh the view, and a tap on a row's max time reaches the listener with that row's item.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.arsnova.utils.stats.SlotItem;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SlotItemAdapter extends BaseAdapter {
    private Context context;
    private List<SlotItem> slotItems;
    private OnItemMaxClickListener maxClickListener;

    public SlotItemAdapter(Context context) {
        this.context = context;
    }

    private void sortSlotItems() {
        if (slotItems != null) {
            // Sorts in place by day id, ignoring case, so the list given to setSlotItems is
            // reordered too; "b" and "A" end up as "A", "b". Every item needs a non-null day id
            // here.
            Collections.sort(slotItems,
                    new Comparator<SlotItem>() {
                        public int compareDayIds(SlotItem s1, SlotItem s2) {
                            return s1.getDayId().compareToIgnoreCase(s2.getDayId());
                        }

                        @Override
                        public int compare(SlotItem o1, SlotItem o2) {
                            return compareDayIds(o1, o2);
                        }
                    });
        }
    }

    @Override
    public int getCount() {
        return slotItems == null ? 0 : slotItems.size();
    }

    @Override
    public Object getItem(int position) {
        return slotItems == null ? null : slotItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<SlotItem> getSlotItems() {
        return slotItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SlotItemView view;

        if (convertView == null) {
            view = new SlotItemView(context);
        } else {
            // Only one view type exists, so any recycled view is a SlotItemView.
            view = (SlotItemView) convertView;
        }

        if (slotItems != null) {
            view.setData(slotItems.get(position));
            view.setListener(new SlotItemView.OnMaxTimeClickListener() {
                @Override
                public void onMaxTimeClick(int value) {
                    if (maxClickListener != null) {
                        // The list is read at click time, so after an update the item now at this
                        // position is passed. The int from the view is not used.
                        maxClickListener.onItemMaxClick(slotItems.get(position));
                    }
                }
            });
        }

        return view;
    }

    public void setOnItemMaxClickListener(OnItemMaxClickListener listener) {
        this.maxClickListener = listener;
    }

    public void setSlotItems(List<SlotItem> items) {
        slotItems = items;

        sortSlotItems();

        notifyDataSetChanged();
    }

    public void updateSlotItem(SlotItem item) {
        if (item != null && slotItems != null) {
            // Example: with [Mon old, Tue] and item Mon new, the result is [Mon new, Tue]. An item
            // with no matching day id is simply added, and entries that are null or have a null
            // day id are dropped.
            List<SlotItem> list = new ArrayList<SlotItem>();

            list.add(item);

            for (SlotItem value : slotItems) {
                if (value != null && value.getDayId() != null) {
                    if (!value.getDayId().equals(item.getDayId())) {
                        list.add(value);
                    }
                }
            }

            slotItems = list;

            sortSlotItems();

            notifyDataSetChanged();
        }
    }

    public interface OnItemMaxClickListener {
        void onItemMaxClick(SlotItem item);
    }
}
