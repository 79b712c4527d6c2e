/*
 * Shows a full-screen, non-focusable overlay that describes a security problem chosen by a request
 * type. Any button tap opens SecurityActivity with that type and a UI action, then shows a
 * progress bar and stops the service two seconds later. start passes the type after an
 * overlay-permission check, and onCreate builds and attaches the view through init. onStartCommand
 * fills the view only while the static overlayShown flag is false, so later starts keep the first
 * message until onDestroy clears the flag and removes the view.
 */
package com.belmevel.android.child.ui.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.belmevel.android.child.R;
import com.belmevel.android.child.ui.activities.SecurityActivity;
import com.belmevel.android.child.utils.AnalyticsUtils;

/**
 * Displays an overlay explaining a security issue and opens the SecurityActivity to handle it.
 */
public class SecurityOverlayService
		extends Service
		implements View.OnClickListener {

	/**
	 * Extra key written by start and read in onStartCommand.
	 */
	public static final String EXTRA_REQUEST_TYPE =
			"com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_REQUEST_TYPE";
	/**
	 * Delay in seconds between a tap and stopSelf; dismissAfterDelay multiplies it by 1000 to get
	 * milliseconds.
	 */
	public static final int SECONDS_BEFORE_CLOSING = 2;
	/**
	 * Default when the extra is missing. applyRequestType has no case for it, so the message and
	 * button label keep their layout defaults.
	 */
	public static final int REQUEST_TYPE_NONE = -1;
	public static final int REQUEST_TYPE_ADMIN_MODE_DISABLED = 0;
	public static final int REQUEST_TYPE_TIME_CHANGED = 1;
	public static final int REQUEST_TYPE_STATS_DISABLED = 2;
	public static final int REQUEST_TYPE_OVERLAY_DISABLED = 3;
	public static final int REQUEST_TYPE_ACCESS_DISABLED = 4;
	/**
	 * Shared by all instances, true from the first handled start command until onDestroy.
	 */
	private static boolean overlayShown = false;
	private View overlayView;
	private WindowManager windowManager;
	private int requestType;
	private Button pinButton;
	private Button correctButton;
	private Button recheckButton;
	private Button uninstallButton;
	private TextView messageText;
	private ProgressBar loadingProgress;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onClick(final View v) {
		// Only the five known types are copied; any other value, including NONE, stays NONE.
		int overlayCloserRequestType = REQUEST_TYPE_NONE;

		switch (requestType) {
			case REQUEST_TYPE_ADMIN_MODE_DISABLED:
				overlayCloserRequestType = REQUEST_TYPE_ADMIN_MODE_DISABLED;
				break;

			case REQUEST_TYPE_TIME_CHANGED:
				overlayCloserRequestType = REQUEST_TYPE_TIME_CHANGED;
				break;

			case REQUEST_TYPE_STATS_DISABLED:
				overlayCloserRequestType = REQUEST_TYPE_STATS_DISABLED;
				break;

			case REQUEST_TYPE_OVERLAY_DISABLED:
				overlayCloserRequestType = REQUEST_TYPE_OVERLAY_DISABLED;
				break;

			case REQUEST_TYPE_ACCESS_DISABLED:
				overlayCloserRequestType = REQUEST_TYPE_ACCESS_DISABLED;
				break;
		}

		// UI action passed to the SecurityActivity
		int uiAction = SecurityActivity.SHORTCUT_OPEN_NONE;

		// The correct button passes the request type value itself as the UI action, for example 1
		// for a time change.
		if (v.getId() == R.id.fragment_security_correctit) {
			// The correction action matches the request type
			uiAction = overlayCloserRequestType;
		} else if (v.getId() == R.id.fragment_security_pin_button) {
			uiAction = SecurityActivity.SHORTCUT_OPEN_PIN;
		} else if (v.getId() == R.id.fragment_security_recheck_time) {
			uiAction = SecurityActivity.SHORTCUT_OPEN_CHECK_TIME;
		} else if (v.getId() == R.id.fragment_security_uninstall) {
			uiAction = SecurityActivity.SHORTCUT_OPEN_UNINSTALL;
		}

		// Every tap opens SecurityActivity, even from an unrecognised view, which then gets
		// SHORTCUT_OPEN_NONE as its action.
		SecurityActivity.start(this, overlayCloserRequestType, uiAction);
		dismissAfterDelay();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (overlayView != null) {
			windowManager.removeView(overlayView);
		}

		// Reset so the next service instance applies its own request type.
		overlayShown = false;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// While shown, further starts are ignored. For example, a stats-disabled start arriving
		// after time-changed keeps the time message.
		if (!overlayShown) {
			overlayShown = true;

			if (intent != null) {
				// With a null intent the flag is still set but no type is applied, so no click
				// listeners are attached.
				applyRequestType(intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_NONE));
			}
		}

		return START_REDELIVER_INTENT;
	}

	public static boolean start(final Context context, final int requestType) {
		boolean shown = false;

		// Check if we are allowed to show the overlay
		if (context != null && (!MarshmallowUtils.isMarshmallow() || MarshmallowUtils.isOverlayEnabled(context))) {
			// Same permission check as the forbidden overlay; without permission the method
			// returns false and nothing is started.
			final Intent serviceIntent = new Intent(context, SecurityOverlayService.class);
			serviceIntent.putExtra(EXTRA_REQUEST_TYPE, requestType);
			context.startService(serviceIntent);
			shown = true;
		}

		return shown;
	}

	public static void stop(final Context context) {
		// Check if we are allowed to show the overlay
		if (context != null && (!MarshmallowUtils.isMarshmallow() || MarshmallowUtils.isOverlayEnabled(context))) {
			final Intent serviceIntent = new Intent(context, SecurityOverlayService.class);
			context.stopService(serviceIntent);
		}
	}

	private void applyRequestType(final int requestType) {
		// Stored so that onClick can choose the activity's request type.
		this.requestType = requestType;
		// Common defaults: the pin button is hidden, correct and uninstall are shown, and the
		// progress bar is hidden. Recheck visibility is set only for a time change and otherwise
		// keeps its layout default.
		pinButton.setOnClickListener(this);
		pinButton.setVisibility(View.GONE);
		correctButton.setOnClickListener(this);
		correctButton.setVisibility(View.VISIBLE);
		recheckButton.setOnClickListener(this);
		uninstallButton.setOnClickListener(this);
		uninstallButton.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);

		switch (requestType) {
			case REQUEST_TYPE_ADMIN_MODE_DISABLED:
				messageText.setText(R.string.fragment_security_admin_text);
				correctButton.setText(R.string.fragment_security_admin_button);
				AnalyticsUtils.send("navigation", "security", "admin_disabled");
				break;

			case REQUEST_TYPE_TIME_CHANGED:
				messageText.setText(R.string.fragment_security_time_text);
				correctButton.setText(R.string.fragment_security_time_button);
				// A time change is the only type that shows the pin and recheck buttons.
				pinButton.setVisibility(View.VISIBLE);
				recheckButton.setVisibility(View.VISIBLE);
				AnalyticsUtils.send("navigation", "security", "time_changed");
				break;

			case REQUEST_TYPE_STATS_DISABLED:
				messageText.setText(R.string.fragment_security_stats_text);
				correctButton.setText(R.string.fragment_security_stats_button);
				AnalyticsUtils.send("navigation", "security", "stats_disabled");
				break;

			case REQUEST_TYPE_OVERLAY_DISABLED:
				// Unlike the first three types, this type and access-disabled send no analytics
				// event.
				messageText.setText(R.string.fragment_security_overlay_text);
				correctButton.setText(R.string.fragment_security_overlay_button);
				break;

			case REQUEST_TYPE_ACCESS_DISABLED:
				// The wording depends on whether LollipopUtils reports the app as registered for
				// usage stats.
				if (LollipopUtils.amIRegisteredForStats(this)) {
					messageText.setText(R.string.fragment_security_access_new_text);
					correctButton.setText(R.string.fragment_security_access_new_button);
				} else {
					messageText.setText(R.string.fragment_security_access_text);
					correctButton.setText(R.string.fragment_security_access_button);
				}
				break;
		}
	}

	public void init() {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// If init runs again, the previous view is detached first, so each instance keeps at most
		// one overlay attached.
		if (overlayView != null) {
			windowManager.removeView(overlayView);
		}

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		overlayView = inflater.inflate(R.layout.fragment_security, null);
		// Ensure the app overlay shown isn't focusable
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);

		// The view is attached before the request type is known; applyRequestType fills it
		// afterwards.
		windowManager.addView(overlayView, params);

		pinButton = (Button) overlayView.findViewById(R.id.fragment_security_pin_button);
		correctButton = (Button) overlayView.findViewById(R.id.fragment_security_correctit);
		recheckButton = (Button) overlayView.findViewById(R.id.fragment_security_recheck_time);
		messageText = (TextView) overlayView.findViewById(R.id.fragment_security_text);
		uninstallButton = (Button) overlayView.findViewById(R.id.fragment_security_uninstall);
		loadingProgress = (ProgressBar) overlayView.findViewById(R.id.fragment_security_shortcut_loading);
	}

	private void dismissAfterDelay() {
		// Display the progress bar and wait before the overlay disappear
		pinButton.setVisibility(View.GONE);
		correctButton.setVisibility(View.GONE);
		recheckButton.setVisibility(View.GONE);
		uninstallButton.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.VISIBLE);
		// Handler() binds to the calling thread's looper, here the one delivering the click. After
		// 2000 ms stopSelf triggers onDestroy, which removes the view.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				stopSelf();
			}
		}, SECONDS_BEFORE_CLOSING * 1000L);
	}
}
