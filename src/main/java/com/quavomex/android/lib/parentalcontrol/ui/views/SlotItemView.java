/*
 * Shows one day's time quota as a row with the localised day name and the quota written as hours
 * and minutes, and reports the quota when the row's button is pressed. Each constructor inflates
 * the same layout through initView. setData fills in the text and stores the seconds, and onClick
 * passes those seconds to the listener.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.utils.SlotItemUtils;

public class SlotItemView extends LinearLayout implements View.OnClickListener{

	public interface OnMaxTimeClickListener {
		void onMaxTimeClick(int seconds);
	}
	private OnMaxTimeClickListener maxTimeClickListener;
	/** The quota given to setData, in seconds; the text shows it as hours and minutes. */
	private int maxTimeSeconds;
	private TextView maxTimeView;
	private TextView titleView;

	@Override
	public void onClick(View view) {
		// Reacts only to the button's id and only when a listener is set; before setData the value
		// reported is 0.
		if (view.getId() == R.id.view_slotitem_max_button && maxTimeClickListener != null) {
			maxTimeClickListener.onMaxTimeClick(maxTimeSeconds);
		}
	}

	public SlotItemView(Context context) {
		super(context);
		initView(context);
	}

	public SlotItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SlotItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_slotitem, this, true);
		titleView = (TextView) findViewById(R.id.view_slotitem_title);
		maxTimeView = (TextView) findViewById(R.id.view_slotitem_max);
		findViewById(R.id.view_slotitem_max_button).setOnClickListener(this);
	}

	public void setData(SlotItem slotItem) {
		// A null item leaves whatever the view showed before.
		if (slotItem != null) {
			final int day = SlotItemUtils.getDayFromSlot(slotItem);
			final String dayString = TimeUtil.getDayStringLocalizedFromInt(day);
			titleView.setText(dayString);
			maxTimeSeconds = slotItem.getQuotaDaySeconds();
			// The duration text uses the short hour and minute labels from resources, so it
			// follows the device language.
			maxTimeView.setText(TimeUtil.getHumanReadableDurationFromSeconds(
				slotItem.getQuotaDaySeconds(),
				getResources().getString(R.string.global_hour_short),
				getResources().getString(R.string.global_minute_short))
			);
		}
	}

	public void setListener(SlotItemView.OnMaxTimeClickListener listener) {
		this.maxTimeClickListener = listener;
	}
}
