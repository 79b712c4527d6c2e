/*
 * Shows one time range, built from a StartDuration's start and length, as a row with a delete
 * button and a check box that reflects the row's Checkable state while in edit mode. setData
 * writes the start and end as HH:MM, clears the checked state and hides the check box, and
 * setEditMode shows the box again. setChecked keeps the checked field and the check box in step,
 * and toggle goes through it.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;

public class StartDurationView extends LinearLayout implements View.OnClickListener, Checkable{

	public interface OnDeleteClickListener {
		void onDeleteClick();
	}
	private CheckBox checkBox;
	private boolean checked; // Checkable interface implementation
	private OnDeleteClickListener deleteClickListener;
	private TextView titleView;

	/**
	 * Constructor
	 * @param context
	 * Context where this view is instanced
	 */
	public StartDurationView(final Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Constructor
	 * @param context
	 * Context where this view is instanced
	 * @param attrs
	 * Attributes for this view
	 */
	public StartDurationView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Constructor
	 * @param context
	 * Context where this view is instanced
	 * @param attrs
	 * Attributes for this view
	 * @param defStyle
	 * Style def for this view
	 */
	public StartDurationView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Init GUI
	 * @param context
	 * Context for instancing GUI elements
	 */
	private void initView(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_startduration, this, true);
		titleView = (TextView) findViewById(R.id.view_startduration_title);
		checkBox = (CheckBox) findViewById(R.id.view_startduration_checked);
		findViewById(R.id.view_startduration_delete).setOnClickListener(this);
	}

	@Override
	public boolean isChecked() { return checked; }

	@Override
	public void onClick(final View v) {
		// Only the delete button's id triggers the callback, and only when a listener is set.
		if (v.getId() == R.id.view_startduration_delete && deleteClickListener != null) {
			deleteClickListener.onDeleteClick();
		}
	}

	@Override
	public void setChecked(final boolean isChecked) {
		// The field holds the state that isChecked reports, and the check box is updated to match
		// it.
		checked = isChecked;
		checkBox.setChecked(checked);
	}

	public void setData(final StartDuration startDuration) {
		if (startDuration != null) {
			// Both parts are zero-padded to two digits, so 8 and 5 become "08:05".
			final String startTime = String.format("%02d", startDuration.getStartHour()) + ":" + String.format("%02d", startDuration.getStartMinute());
			// The end is the start in seconds plus the duration; for example, 30600 s (08:30) plus
			// 5400 s gives 36000 s, which is 10:00. Totals past a day are not wrapped, so they
			// show hours of 24 or more.
			final int endHour = (startDuration.getStartSeconds() + startDuration.getDuration()) / 3600;
			final int endMinute = ((startDuration.getStartSeconds() + startDuration.getDuration()) % 3600) / 60;
			final String endTime = String.format("%02d", endHour) + ":" + String.format("%02d", endMinute);
			titleView.setText(String.format(getResources().getString(R.string.view_start_duration_text), startTime, endTime));
			// Each new item starts unchecked with its box hidden, so setEditMode must be called
			// again afterwards to show the box.
			setChecked(false);
			checkBox.setVisibility(GONE);
		}
	}

	public void setEditMode(final boolean visible) {
		checkBox.setVisibility(visible? VISIBLE: GONE);
	}

	public void setListener(final StartDurationView.OnDeleteClickListener listener) {
		this.deleteClickListener = listener;
	}

	@Override
	public void toggle() { setChecked(!checked); }
}
