/*
 * Opens the location screen as a settings-only variant. It starts without the online check or
 * clear-top flag, hides the toolbar, calls checkForPin(false), and after the base onStart turns
 * off the fragment's enable control.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LocationSettingsActivity extends LocationActivity {

	public static void start(Context context) {
        if (context == null) return;
		
		final Intent intent = new Intent(context, LocationSettingsActivity.class);
		context.startActivity(intent);			
    }
	
	// Life cycle
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarVisible(false);
		checkForPin(false);	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// This runs after super.onStart, so it follows the base class's state reset and settings
		// check.
		setLocationEnablerEnabled(false);
	}
}
