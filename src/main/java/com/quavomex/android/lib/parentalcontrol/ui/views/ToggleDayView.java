/*
 * A two-button toggle that highlights exactly one button at a time and keeps the choice in
 * selectedItem as BUTTON_1 or BUTTON_2. Clicking the button that is not selected switches the
 * choice and notifies the listener, while clicking the selected one does nothing. setSelectedItem
 * changes the highlight without notifying anyone. The first button is selected when the view is
 * created.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavomex.android.lib.parentalcontrol.R;

public class ToggleDayView extends LinearLayout implements View.OnClickListener{
	/**
	 * These values are what setSelectedItem expects and what the listener receives.
	 */
	public static final int BUTTON_1 = 0;
	public static final int BUTTON_2 = 1;
	private Button button1;
	private Button button2;
	private int selectedItem;
	private ToggleClickListener toggleClickListener;

	public interface ToggleClickListener {
		void onToggleClick(int selected);
	}

	public ToggleDayView(final Context context) {
		super(context);
		initView(context);
	}

	public ToggleDayView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ToggleDayView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_toggle_day, this, true);
		button1 = (Button) findViewById(R.id.view_toggle_day_button_1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.view_toggle_day_button_2);
		button2.setOnClickListener(this);
		// Runs after both buttons are found, so the first button is highlighted from the start.
		setSelectedItem(BUTTON_1);
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.view_toggle_day_button_1) {
			// Acts only when the choice actually changes, so a repeated click on the selected
			// button sends no callback.
			if (selectedItem == BUTTON_2) {
				setSelectedItem(BUTTON_1);
				if (toggleClickListener != null) {
					toggleClickListener.onToggleClick(selectedItem);
				}
			}
		} else if (view.getId() == R.id.view_toggle_day_button_2 && selectedItem == BUTTON_1) {
			setSelectedItem(BUTTON_2);
			if (toggleClickListener != null) {
				toggleClickListener.onToggleClick(selectedItem);
			}
		}
	}

	/**
	 * Any value other than BUTTON_1 or BUTTON_2 is stored but leaves both buttons' colours
	 * unchanged.
	 */
	public void setSelectedItem(final int selectedItem) {
		this.selectedItem = selectedItem;
		// The selected button gets black text on the accent colour, and the other gets dark gray
		// text on a transparent background.
		if (this.selectedItem == BUTTON_1) {
			if (button1 != null) {
				button1.setTextColor(getResources().getColor(android.R.color.black));
				button1.setBackgroundColor(getResources().getColor(R.color.accent_light));
			}
			if (button2 != null) {
				button2.setTextColor(getResources().getColor(R.color.dark_gray));
				button2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		} else if (this.selectedItem == BUTTON_2) {
			if (button2 != null) {
				button2.setTextColor(getResources().getColor(android.R.color.black));
				button2.setBackgroundColor(getResources().getColor(R.color.accent_light));
			}
			if (button1 != null) {
				button1.setTextColor(getResources().getColor(R.color.dark_gray));
				button1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}

	/**
	 * A null label leaves that button's current text unchanged.
	 */
	public void setText(final String text1, final String text2) {
		if (button1 != null && text1 != null) {
			button1.setText(text1);
		}
		if (button2 != null && text2 != null) {
			button2.setText(text2);
		}
	}

	public void setToggleClickListener(final ToggleDayView.ToggleClickListener listener) {
		this.toggleClickListener = listener;
	}
}
