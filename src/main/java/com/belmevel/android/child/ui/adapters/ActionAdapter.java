/*
 * Adapter that shows ActionItem entries in a list, ordered by each item's position value. setData
 * sorts the given array and tells attached views to refresh. getView then builds a new ActionView
 * for each row and fills it from the sorted array. getItemId reports an item's own position value
 * instead of its row index.
 */
package com.belmevel.android.child.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belmevel.android.child.model.ActionItem;
import com.belmevel.android.child.ui.views.ActionView;

import java.util.Arrays;
import java.util.Comparator;

public class ActionAdapter extends BaseAdapter {
	
	private Context context;
	private ActionItem[] items;
	
	public ActionAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return (items == null ? 0 : items.length);
	}

	@Override
	public Object getItem(int position) {
		return ((items != null && position >= 0 && position < items.length) ? items[position] : null);
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		// The id is the item's position value, not its row index; a row outside the array yields
		// -1.
		return (item != null ? ((ActionItem)item).getPosition() : -1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionView actionView = new ActionView(context);
		if(position >= 0 && position < items.length) {
			actionView.setData(items[position]);
		}
		return actionView;
	}
	
	public void setData(ActionItem[] data) {
		items = data;
		// Arrays.sort reorders the caller's array itself, ascending by getPosition; items with
		// positions 3, 1, 2 appear as 1, 2, 3.
		Arrays.sort(items, new Comparator() {
			public int comparePositions(ActionItem a1, ActionItem a2) {
				return (a1.getPosition() > a2.getPosition() ? 1 : (a1.getPosition() < a2.getPosition() ? -1 : 0));
			}
			
			@Override
			public int compare(Object o1, Object o2) {
				return comparePositions((ActionItem)o1, (ActionItem)o2);
			}		
		});
		notifyDataSetChanged();
	}
	
}
