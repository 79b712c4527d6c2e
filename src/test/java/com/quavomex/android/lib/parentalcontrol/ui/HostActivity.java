package com.quavomex.android.lib.parentalcontrol.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/**
 * Stands in for the app's screens that host the library's fragments and dialogs.
 */
public class HostActivity extends FragmentActivity {
	public static final int CONTAINER_ID = 0x7f0f0001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);
	}
}
