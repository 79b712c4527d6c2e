/*
 * Lets the user pick a daily maximum time as hours and minutes in a SlotPicker, and reports it
 * back in seconds. newInstance splits the starting seconds into the hours and minutes fields. The
 * picker's listener overwrites those fields as the user scrolls, and OK recombines them into
 * seconds for the listener. Seconds below a whole minute are dropped on the way in.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.View;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker.SlotPickerListener;

public class PlanningMaxDayDialogFragment extends DialogFragment {
	private int hours;
	private PlanningMaxDialogFragmentListener listener;
	private int minutes;
	private String title;

	public interface PlanningMaxDialogFragmentListener {
		public void onMaxTimeValidated(int seconds);
	}

	public static final String TAG = PlanningMaxDayDialogFragment.class.getSimpleName();

	/**
	 * 5430 seconds gives 1 hour and 30 minutes (5430 % 3600 = 1830, 1830 / 60 = 30). The remaining
	 * 30 seconds are lost.
	 */
	private void setDurationSeconds(int seconds) {
		hours = seconds / 3600;
		minutes = seconds % 3600 / 60;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	public static PlanningMaxDayDialogFragment newInstance(int seconds, String title) {
		PlanningMaxDayDialogFragment fragment = new PlanningMaxDayDialogFragment();
		fragment.setDurationSeconds(seconds);
		fragment.setTitle(title);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hours, minutes, title and listener are set by plain setters rather than arguments, so
		// keeping the instance is what preserves them across recreation.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener == null) {
						return;
					}

					// 1 hour 30 minutes is sent as 3600 + 1800 = 5400 seconds.
					listener.onMaxTimeValidated(hours * 3600 + minutes * 60);
				}
			}).setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		@SuppressLint("InflateParams") View view =
			getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_planning_max, null);

		SlotPicker picker = (SlotPicker)view.findViewById(R.id.dialog_fragment_max_time);
		picker.setTime(hours, minutes);
		picker.setTitle(null);
		// Keeping the fields current means the OK handler never has to query the picker.
		picker.setSlotPickerListener(new SlotPickerListener() {
			@Override
			public void onTimeChanged(int hour, int minute) {
				hours = hour;
				minutes = minute;
			}
		});

		builder.setView(view);

		return builder.create();
	}
	
	public void setListener(PlanningMaxDialogFragmentListener listener) {
		this.listener = listener;
	}
}
