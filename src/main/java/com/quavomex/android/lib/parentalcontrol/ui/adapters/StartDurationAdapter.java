/*
 * Shows a list of StartDuration rows, each drawn by a StartDurationView, and keeps them ordered by
 * start hour and then start minute. The list stays null until setStartDurations supplies one.
 * Until then getCount is 0 and every add, update and remove call returns without effect. Each
 * change ends with notifyDataSetChanged so the list redraws. Adding, updating and replacing the
 * list sort it again, while removals keep the existing order. A delete click on a row is passed to
 * the registered OnItemDeleteClickListener with that row's position.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.ui.views.StartDurationView;
import com.quavomex.android.lib.parentalcontrol.ui.views.StartDurationView.OnDeleteClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StartDurationAdapter extends BaseAdapter {

	public interface OnItemDeleteClickListener {
		public void onItemDeleteClick(int position);
	}

	private Context context;
	private List<StartDuration> durations;
	private boolean editMode;
	private OnItemDeleteClickListener listener;

	public StartDurationAdapter(Context context) {
		this.context = context;
		this.editMode = false;
	}

	private void sortDurations() {
		if (durations == null) {
			return;
		}

		// The sort works in place, so a list handed to setStartDurations is reordered for the
		// caller as well.
		Collections.sort(durations, new Comparator<StartDuration>() {
			public int compare(StartDuration obj1, StartDuration obj2) {
				return compareStartTimes(obj1, obj2);
			}

			// Compares hours first and minutes only when the hours match: 9:15 against 9:05 gives
			// 1, and 8:30 against 9:00 gives -1.
			public int compareStartTimes(StartDuration dur1, StartDuration dur2) {
				if (dur1.getStartHour() > dur2.getStartHour() || dur1.getStartHour() == dur2.getStartHour() &&
						dur1.getStartMinute() > dur2.getStartMinute()) {
					return 1;
				}

				return -1;
			}
		});
	}

	public void addItem(StartDuration startDuration) {
		if (durations == null || startDuration == null) {
			return;
		}

		durations.add(startDuration);
		sortDurations();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return durations == null ? 0 : durations.size();
	}

	@Override
	public Object getItem(int index) {
		if (durations == null || (index < 0 || index >= durations.size())) {
			return null;
		}

		return durations.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids move whenever rows are added or removed.
		return position;
	}

	/**
	 * Returns the adapter's own list. removeItems and updateItem swap in a new ArrayList, so a
	 * reference taken earlier stops tracking the adapter after those calls.
	 */
	public List<StartDuration> getStartDurations() {
		return durations;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StartDurationView view;

		if (convertView == null) {
			view = new StartDurationView(context);
		} else {
			view = (StartDurationView)convertView;
		}

		if (durations != null) {
			view.setData(durations.get(position));
			view.setEditMode(editMode);
			// A fresh listener is attached on every bind so that a recycled view reports its
			// current position, not the one it was first built for.
			view.setListener(new OnDeleteClickListener() {
				@Override
				public void onDeleteClick() {
					if (listener == null) {
						return;
					}

					listener.onItemDeleteClick(position);
				}
			});
		}

		return view;
	}

	/**
	 * The position must be inside the list, because List.remove throws IndexOutOfBoundsException
	 * otherwise.
	 */
	public void removeItem(int position) {
		if (durations == null) {
			return;
		}

		durations.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Drops every index marked true. Keys that were never set read as false and are kept. For
	 * example, with four rows and keys 1 and 3 true, rows 0 and 2 remain.
	 */
	public void removeItems(SparseBooleanArray positions) {
		if (durations == null) {
			return;
		}

		List<StartDuration> kept = new ArrayList<StartDuration>();

		for (int i = 0; i < durations.size(); i++) {
			if (!positions.get(i)) {
				kept.add(durations.get(i));
			}
		}

		durations = kept;
		notifyDataSetChanged();
	}

	/**
	 * Redrawing lets getView hand the new mode to each visible row.
	 */
	public void setIsEditMode(boolean isEditMode) {
		this.editMode = isEditMode;
		notifyDataSetChanged();
	}

	public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
		this.listener = listener;
	}

	public void setStartDurations(List<StartDuration> durations) {
		this.durations = durations;
		sortDurations();
		notifyDataSetChanged();
	}

	/**
	 * The new entry goes in first, followed by every old entry except the one at position, and the
	 * sort then puts it in its place. A position outside the list skips nothing, so the entry is
	 * simply added.
	 */
	public void updateItem(int position, StartDuration startDuration) {
		if (durations == null || startDuration == null) {
			return;
		}

		List<StartDuration> updated = new ArrayList<StartDuration>();
		updated.add(startDuration);

		for (int i = 0; i < durations.size(); i++) {
			if (i != position) {
				updated.add(durations.get(i));
			}
		}

		durations = updated;
		sortDurations();
		notifyDataSetChanged();
	}
}
