/*
 * Edits a time slot through two SlotPickers, one for the start time and one for the end time, and
 * hands it back as a StartDuration built from start seconds and a duration. newInstance converts
 * the given slot into start and end hours and minutes, using a default StartDuration when the slot
 * is null. The pickers' listeners keep those four fields current. On OK a new StartDuration is
 * built only if the end comes strictly after the start; otherwise a toast reports an invalid slot.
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
import android.widget.Toast;

import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker.SlotPickerListener;

public class PlanningSlotDialogFragment extends DialogFragment {
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private PlanningSlotDialogFragmentListener listener;
	private String title;

	public interface PlanningSlotDialogFragmentListener {
		public void onSlotValidated(StartDuration slot);
	}

	public static final String TAG = PlanningSlotDialogFragment.class.getSimpleName();

	/**
	 * Works out the end as start seconds plus duration. For example, a start at 30600 seconds
	 * (8:30) with a 5400-second duration ends at 36000, which is 10:00. The hour is not wrapped,
	 * so an end past midnight gives 24 or more.
	 */
	private void loadDuration(StartDuration slot) {
		if (slot == null) {
			slot = new StartDuration();
		}

		startHour = slot.getStartHour();
		startMinute = slot.getStartMinute();

		int endSeconds = slot.getStartSeconds() + slot.getDuration();
		endHour = endSeconds / 3600;
		endMinute = endSeconds % 3600 / 60;
	}

	public static PlanningSlotDialogFragment newInstance(StartDuration slot, String title) {
		PlanningSlotDialogFragment fragment = new PlanningSlotDialogFragment();
		fragment.loadDuration(slot);
		fragment.setTitle(title);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

					// Equal start and end times fail this test too, as does 10:00 to 9:45.
					if (endHour > startHour || endHour == startHour && endMinute > startMinute) {
						int startSeconds = startHour * 3600 + startMinute * 60;
						// A slot from 8:30 to 10:15 gives a start of 30600 and a duration of 36900
						// - 30600 = 6300 seconds.
						int durationSeconds = endHour * 3600 + endMinute * 60 - startSeconds;

						StartDuration slot = new StartDuration(startSeconds, durationSeconds);
						listener.onSlotValidated(slot);
					} else {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.dialog_planning_slot_invalid, Toast.LENGTH_LONG)
							.show();
						}
					}
				}
			}).setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		@SuppressLint("InflateParams") View view =
			getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_planning_slot, null);

		SlotPicker slotDialogBegin = (SlotPicker)view.findViewById(R.id.dialog_fragment_slot_dialog_begin);
		// getString throws when the fragment is not attached, so an empty title is used in that
		// case.
		slotDialogBegin.setTitle(isAdded() ?
								 getString(R.string.dialog_planning_slot_title_begin) :
								 "");
		slotDialogBegin.setTime(startHour, startMinute);
		slotDialogBegin.setSlotPickerListener(new SlotPickerListener() {
			@Override
			public void onTimeChanged(int hour, int minute) {
				startHour = hour;
				startMinute = minute;
			}
		});

		SlotPicker slotDialogEnd = (SlotPicker)view.findViewById(R.id.dialog_fragment_slot_dialog_end);
		slotDialogEnd.setTitle(isAdded() ?
							   getString(R.string.dialog_planning_slot_title_end) :
							   "");
		slotDialogEnd.setTime(endHour, endMinute);
		slotDialogEnd.setSlotPickerListener(new SlotPickerListener() {
			@Override
			public void onTimeChanged(int hour, int minute) {
				endHour = hour;
				endMinute = minute;
			}
		});

		builder.setView(view);

		return builder.create();
	}

	public void setListener(PlanningSlotDialogFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * The title is read only in onCreateDialog, so setting it later does not change a dialog that
	 * is already showing.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
