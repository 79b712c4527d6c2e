/*
 * Maps time-limit broadcasts to two subclass callbacks using a status code in the
 * TIME_OVER_CODE_EXTRA extra. Codes 0 and 5 call onTimeOK, and codes 1 to 4 call onTimeOver.
 * Intents with another action or an unknown code are ignored.
 */
package com.quavomex.android.lib.parentalcontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class TimeOverReceiverBase extends BroadcastReceiver {

	public static final String TIME_OVER_ACTION = "com.belmevel.android.child.receivers.TIME_OVER_ACTION";
	public static final String TIME_OVER_CODE_EXTRA = "com.belmevel.android.child.receivers.TIME_OVER_CODE_EXTRA";

	public static final int TIME_OVER_NONE = 0;
	public static final int TIME_OVER_DAY = 1;
	public static final int TIME_OVER_WEEK = 2;
	public static final int TIME_OVER_SLOTS = 3;
	public static final int TIME_OVER_DISCONNECTED = 4;
	public static final int TIME_OK_ONE_HOUR = 5;

	

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && TIME_OVER_ACTION.equals(intent.getAction())) {
			// A broadcast without the code extra reads as TIME_OVER_NONE and so calls onTimeOK. As
			// an example of the other branch, code 3 (TIME_OVER_SLOTS) calls onTimeOver.
			int code = intent.getIntExtra(TIME_OVER_CODE_EXTRA,
					TIME_OVER_NONE);
			switch (code) {
			case TIME_OVER_NONE:
			case TIME_OK_ONE_HOUR:
				onTimeOK(context);
				break;
			case TIME_OVER_DAY:
			case TIME_OVER_WEEK:
			case TIME_OVER_SLOTS:
			case TIME_OVER_DISCONNECTED:
				onTimeOver(context);
				break;
			default:
				break;
			}
		}
	}

	public abstract void onTimeOK(Context context);

	public abstract void onTimeOver(Context context);
}
