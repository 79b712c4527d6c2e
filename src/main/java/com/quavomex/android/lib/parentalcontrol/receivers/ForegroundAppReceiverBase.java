/*
 * Unpacks foreground-app broadcasts into a single abstract callback for subclasses. Only intents
 * whose action equals FOREGROUND_APP_ACTION are handled. The package, activity and special strings
 * and the completely-forbidden flag are read from the extras named by the constants below, then
 * passed on unchanged.
 */
package com.quavomex.android.lib.parentalcontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ForegroundAppReceiverBase extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null
				&& FOREGROUND_APP_ACTION.equals(intent.getAction())) {
			String packageName = intent
					.getStringExtra(FOREGROUND_APP_EXTRA_PACKAGE);
			// Absent string extras arrive as null and an absent flag as false, so subclasses must
			// accept null package, activity and special values.
			boolean completelyForbidden = intent.getBooleanExtra(
					FOREGROUND_APP_EXTRA_COMPLETELY_FORBIDDEN, false);
			
			String special = intent.getStringExtra(FOREGROUND_APP_EXTRA_SPECIAL);
			String activity = intent
					.getStringExtra(FOREGROUND_APP_EXTRA_ACTIVITY);
			onForegroundAppReceived(context, packageName, activity,
					completelyForbidden, special);
		}
	}
	
	public abstract void onForegroundAppReceived(Context context,
			String packageName, String activity, boolean completelyForbidden, String special);

	/**
	 * Sender and receiver must use these exact strings. If one side changes, the matching value is
	 * no longer delivered, and no error is raised.
	 */
	public static final String FOREGROUND_APP_ACTION = "com.belmevel.android.child.receivers.FOREGROUND_APP_ACTION";
	public static final String FOREGROUND_APP_EXTRA_PACKAGE = "com.belmevel.android.child.receivers.FOREGROUND_APP_EXTRA_PACKAGE";
	public static final String FOREGROUND_APP_EXTRA_ACTIVITY = "com.belmevel.android.child.receivers.FOREGROUND_APP_EXTRA_ACTIVITY";
	public static final String FOREGROUND_APP_EXTRA_COMPLETELY_FORBIDDEN = "com.belmevel.android.child.receivers.FOREGROUND_APP_EXTRA_COMPLETELY_FORBIDDEN";
	public static final String FOREGROUND_APP_EXTRA_SPECIAL = "com.belmevel.android.child.receivers.FOREGROUND_APP_EXTRA_SPECIAL";
}
