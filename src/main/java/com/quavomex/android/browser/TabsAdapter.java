/*
 * Lists tabs newest first by timestamp, each row showing the tab's title and a close button. The
 * tabs are kept in the adapter's own list, not in the ArrayAdapter's storage, so counting and row
 * building read that list. addTab and setCurrentTab exchange one-based positions, while getTab and
 * the close callback use zero-based indices, and closing a row also shifts the current index.
 */
package com.quavomex.android.browser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Custom {@link ArrayAdapter} for tabs.
 */
public class TabsAdapter extends ArrayAdapter<String> {

    /**
     * Zero-based index of the selected tab, starting at 0; getCurrentTab returns null when it is
     * outside the list.
     */
    private int currentIndex;
    private TabCloseListener listener;
    /**
     * Stays null until addTab or setData runs, so the methods here treat null as no tabs.
     */
    private List<Tab> tabs;

    /**
     * Listener interface for tab close requests.
     */
    interface TabCloseListener {
        void onCloseTab(int index);
    }

    public TabsAdapter(Context context, TabCloseListener listener) {
        super(context, 0);

        this.currentIndex = 0;
        this.listener = listener;
    }

    /**
     * Returns the one-based position after sorting, or -1 for null; adding the newest tab t9 to
     * [t5, t3] gives [t9, t5, t3] and returns 1, which setCurrentTab(1) turns into index 0.
     */
    public int addTab(Tab tab) {
        if (tab == null) {
            return -1;
        }

        if (this.tabs == null) {
            this.tabs = new ArrayList<>();
        }

        this.tabs.add(tab);
        this.tabs = this.sort(this.tabs);

        notifyDataSetChanged();

        return this.tabs.indexOf(tab) + 1;
    }
    @Override
    public int getCount() {
        return this.tabs == null ? 0 : this.tabs.size();
    }

    public Tab getCurrentTab() {
        return getTab(this.currentIndex);
    }

    /**
     * Returns null when there is no list or the index is outside 0 to size minus 1.
     */
    public Tab getTab(int index) {
        Tab tab = null;

        if (this.tabs != null && index >= 0 && index < this.tabs.size()) {
            Log.d("Test", "New Item is "+index);
            tab = this.tabs.get(index);
        }

        return tab;
    }

    /**
     * Returns the adapter's own list object, so a caller's changes alter what is shown.
     */
    public List<Tab> getTabs() {
        return this.tabs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View outView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            outView = inflater.inflate(R.layout.view_tab_adapter, parent, false);
        }
        TextView title = (TextView) outView.findViewById(R.id.view_adapter_title);
        Tab tab = this.tabs.get(position);
        title.setText(tab.getTitle());
        outView.findViewById(R.id.view_adapter_close_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal happens before the index shift and the listener call, so both run
                // against the shortened list.
                removeTab(position);
                // Closing the current tab selects the one before it. At index 0 the index stays 0
                // and then points at the tab that followed. Closing an earlier tab keeps the current one.
                if (currentIndex > position || (currentIndex == position && currentIndex > 0)) {
                    currentIndex--;
                }
                // The listener receives the zero-based position of the closed row.
                listener.onCloseTab(position);
            }
        });

        return outView;
    }

    public void removeTab(int index) {
        if (this.tabs != null && index >= 0 && index < this.tabs.size()) {
            this.tabs.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Expects a one-based position as returned by addTab, so 1 selects index 0.
     */
    public void setCurrentTab(int index) {
        this.currentIndex = index - 1;
    }

    /**
     * Keeps the given list itself, sorted in place.
     */
    public void setData(List<Tab> items) {
        this.tabs = this.sort(items);
        notifyDataSetChanged();
    }

    /**
     * Sorts in place, newest timestamp first, and returns the same list; null or one-item lists
     * come back unchanged.
     */
    public List<Tab> sort(List<Tab> items) {
        if (items != null && items.size() > 1) {
            Collections.sort(
                    items,
                    new Comparator() {
                        public int compareByTimestamp(Tab a, Tab b) {
                            return a.getTimestamp() < b.getTimestamp() ? 1 : -1;
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByTimestamp((Tab) o1, (Tab) o2);
                        }
                    }
            );
        }

        return items;
    }

}
