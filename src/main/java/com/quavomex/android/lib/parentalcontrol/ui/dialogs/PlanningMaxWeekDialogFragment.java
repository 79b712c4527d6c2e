/*
 * Takes a weekly maximum as whole hours typed into an EditText and reports it in seconds, held to
 * at most 168 hours. newInstance truncates the starting seconds to whole hours, and onCreateDialog
 * writes that number into the field. The text is read and checked only when OK is pressed with a
 * listener set. The Done key on the soft keyboard just hides the keyboard.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.quavomex.android.lib.parentalcontrol.R;

public class PlanningMaxWeekDialogFragment extends DialogFragment implements OnEditorActionListener {
	private int hours;
	private PlanningMaxWeekDialogFragmentListener listener;
	private String title;
	private EditText hoursInput;

	public interface PlanningMaxWeekDialogFragmentListener {
		public void onMaxTimeValidated(int seconds);
	}

	public static final String TAG = PlanningMaxWeekDialogFragment.class.getSimpleName();

	/**
	 * Converts the field's text to seconds. Text that is not a number leaves 0. A negative value
	 * or one over 168 hours is replaced by 168 hours, and the field is rewritten to show 168. For
	 * example, "200" gives 720000, which is above 604800, so the result becomes 604800.
	 */
	private int readMaxTimeSeconds() {
		int seconds = 0;

		if (hoursInput != null) {
			try {
				seconds = Integer.parseInt(hoursInput.getText().toString()) * 3600;
			} catch (NumberFormatException e) {
				// We catch this exception simply because the seconds value is already 0
			}

			// 168 hours is seven 24-hour days.
			if (seconds < 0 || seconds > 168 * 3600) {
				seconds = 168 * 3600;
				hoursInput.setText(String.valueOf(168));
			}
		}

		return seconds;
	}

	/**
	 * 9000 seconds gives 2 hours, and the remaining 1800 seconds are dropped.
	 */
	private void setDurationSeconds(int seconds) {
		hours = seconds / 3600;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	public static PlanningMaxWeekDialogFragment newInstance(int seconds, String title) {
		PlanningMaxWeekDialogFragment fragment = new PlanningMaxWeekDialogFragment();
		fragment.setDurationSeconds(seconds);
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

					// The field is read at click time. With no listener set, no reading or
					// clamping happens.
					listener.onMaxTimeValidated(readMaxTimeSeconds());
				}
			}).setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		@SuppressLint("InflateParams") View view =
			getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_planning_max_week, null);

		hoursInput = (EditText)view.findViewById(R.id.dialog_planning_max_week);
		// Editor actions come back to onEditorAction below.
		hoursInput.setOnEditorActionListener(this);
		hoursInput.setText(String.valueOf(hours));

		builder.setView(view);

		return builder.create();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		// Only the Done action is consumed. Other actions return false so their default handling
		// still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (getActivity() != null) {
				InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(hoursInput.getWindowToken(), 0);
			}

			handled = true;
		}

		return handled;
	}

	public void setListener(PlanningMaxWeekDialogFragmentListener listener) {
		this.listener = listener;
	}
}
