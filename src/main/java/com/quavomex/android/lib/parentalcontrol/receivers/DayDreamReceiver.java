/*
 * Tracks whether the screen saver dream is running by saving a boolean on each dream start or stop
 * broadcast. Other code can later query the last known state through isDayDreamOn. The flag is
 * kept in local storage under the TAG store and DAYDREAM_KEY, and reads return false until a value
 * has been saved.
 */
package com.quavomex.android.lib.parentalcontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavomex.android.lib.parentalcontrol.storage.Local;

public class DayDreamReceiver extends BroadcastReceiver {

	public static final String TAG = DayDreamReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_DREAMING_STARTED)) {
			setDayDream(context, true);
		} else if (intent.getAction().equals(Intent.ACTION_DREAMING_STOPPED)) {
			setDayDream(context, false);
		}
	}

	private static final String DAYDREAM_KEY = "com.belmevel.android.child.receivers.DayDreamReceiver.DAYDREAM_KEY";
	public static boolean isDayDreamOn(Context context) {
		return Local.loadBoolean(context, TAG, DAYDREAM_KEY, false);
	}

	public static void setDayDream(Context context, boolean isDayDreamOn) {
		Local.saveBoolean(context, TAG, DAYDREAM_KEY, isDayDreamOn);
	}

	/**
	 * Registers a new receiver for both dream actions on every call, so calling it twice leaves
	 * two receivers writing the same value.
	 */
	public static void startDayDreamReceiver(Context context) {
		if (context != null) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_DREAMING_STARTED);
			filter.addAction(Intent.ACTION_DREAMING_STOPPED);
			context.registerReceiver(new DayDreamReceiver(), filter);
		}
	}
}
