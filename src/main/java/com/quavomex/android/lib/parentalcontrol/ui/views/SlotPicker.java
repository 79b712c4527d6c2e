/*
 * Lets the user pick a time of day, with hours from 0 to 24 and minutes in quarter-hour steps,
 * using two NumberPickers, and reports each change as hours and minutes. The minute picker's value
 * is an index from 0 to 3 that this class converts to 0, 15, 30 or 45 minutes and back again.
 * Choosing hour 24 forces the minutes to 0 and disables the minute picker. The hour and minute
 * fields mirror the pickers and are what the getters and the listener report.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;

public class SlotPicker extends GridLayout implements NumberPicker.OnValueChangeListener{

	public interface SlotPickerListener {
		void onTimeChanged(int hours, int minutes);
	}
	private int hour;
	private NumberPicker hourPicker;
	private int minute;
	private NumberPicker minutePicker;
	private SlotPickerListener slotPickerListener;
	private TextView titleView;

	public SlotPicker(final Context context) {
		super(context);
		initView(context);
	}

	public SlotPicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SlotPicker(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Init GUI and default values
	 * @param context
	 * Required android context
	 */
	private void initView(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_slotpicker, this, true);
		this.hour = 0;
		this.minute = 0;
		this.titleView = (TextView) findViewById(R.id.view_slot_picker_title);

		this.hourPicker = (NumberPicker) findViewById(R.id.view_slot_picker_hour);
		// There are 25 labels, "00" to "24", so a picker value equals the hour it shows.
		final String[] hours = new String[25];
		for (int i = 0; i <= 24; i++) {
			hours[i] = String.format("%02d", i);
		}
		this.hourPicker.setMinValue(0);
		this.hourPicker.setMaxValue(hours.length - 1);
		this.hourPicker.setDisplayedValues(hours);
		this.hourPicker.setOnValueChangedListener(this);

		this.minutePicker = (NumberPicker) findViewById(R.id.view_slot_picker_minute);
		// Index i shows i × 15 minutes.
		final String[] minutes = new String[] {"00", "15", "30", "45"};
		this.minutePicker.setMinValue(0);
		this.minutePicker.setMaxValue(minutes.length - 1);
		this.minutePicker.setDisplayedValues(minutes);
		this.minutePicker.setOnValueChangedListener(this);
	}

	public int getHour() { return this.hour; }
	public int getMinute() { return this.minute; }

	@Override
	public void onValueChange(final NumberPicker picker, final int oldValue, final int newValue) {
		if (picker.getId() == R.id.view_slot_picker_hour) {
			this.hour = newValue;
			// 24:00 is valid only with zero minutes, so the minutes are reset and then locked.
			if (this.hour == 24) {
				if (this.minute != 0) {
					this.minutePicker.setValue(0);
					this.minute = 0;
				}
				this.minutePicker.setEnabled(false);
			} else {
				this.minutePicker.setEnabled(true);
			}

		} else if (picker.getId() == R.id.view_slot_picker_minute) {
			// If the minutes are moved while the hour is 24, the picker is put back to 0 and the
			// minute field stays 0.
			if (this.hour == 24 && newValue != 0) {
				this.minutePicker.setValue(0);
			} else {
				// Converts the index to minutes; for example, index 2 gives 30.
				this.minute = newValue * 15;
			}
		}

		// Called after every change, including the reset case, with the current hour and minute
		// fields.
		if (this.slotPickerListener != null) {
			this.slotPickerListener.onTimeChanged(this.hour, this.minute);
		}
	}

	public void setSlotPickerListener(final SlotPicker.SlotPickerListener listener) {
		this.slotPickerListener = listener;
	}

	/**
	 * The minutes should be a multiple of 15; for example, 45 sets index 3. Values in between are
	 * truncated on the picker, so 50 also shows 45 while the field keeps 50.
	 */
	public void setTime(final int hour, final int minute) {
		this.hour = hour;
		this.minute = minute;
		this.hourPicker.setValue(this.hour);
		this.minutePicker.setValue(this.minute / 15);
	}

	public void setTitle(final String title) {
		// A null title hides the title view instead of showing empty text.
		if (title == null) {
			this.titleView.setVisibility(GONE);
		} else {
			this.titleView.setVisibility(VISIBLE);
			this.titleView.setText(title);
		}
	}
}
