/*
 * Shows a full-screen, non-focusable window over other apps that names a blocked package and, when
 * allowed, lets the user ask for it to be unlocked. The static start method checks overlay
 * permission and starts the service with the package name and a flag. onCreate inflates and
 * attaches the view once, and each onStartCommand refills it through showForbiddenApp. Tapping
 * request loads the stored list of requested apps, adds this app if it is missing and saves the
 * list, then onCancel opens the home screen and stops the service, whose onDestroy detaches the
 * view.
 */
package com.belmevel.android.child.ui.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.WSErrorUtils;

import java.util.ArrayList;
import java.util.List;

public class ForbiddenOverlayService
		extends Service
		implements View.OnClickListener {

	/**
	 * Values accepted by setRequestState, each showing exactly one of the request button, the
	 * progress bar or the done text; any other value hides all three.
	 */
	public static final int STATE_REQUEST = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_DONE = 2;
	private View overlayView;
	private WindowManager windowManager;
	private TextView appNameText;
	private ImageView appIconView;
	private Button requestButton;
	private ProgressBar loadingProgress;
	private TextView requestDoneText;
	private Button closeButton;
	/**
	 * Set by showForbiddenApp and read later by the request callback, so a newer start command
	 * replaces what a pending request will save.
	 */
	private String packageName;
	private String appName;

	/**
	 * Extra keys written by start and read in onStartCommand; both sides must use these same
	 * constants.
	 */
	private static final String EXTRA_PACKAGE_NAME =
			"com.belmevel.android.child.ui.services.ForbiddenOverlayService.EXTRA_PACKAGE_NAME";
	private static final String EXTRA_IS_COMPLETELY_FORBIDDEN =
			"com.belmevel.android.child.ui.services.ForbiddenOverlayService.EXTRA_IS_COMPLETELY_FORBIDDEN";

	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means clients cannot bind, so the service only runs through startService.
		return null;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.fragment_forbidden_request:
				onAppRequested();
				break;

			case R.id.fragment_forbidden_close:
				onCancel();
				break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent because the window manager, not a view group,
		// hosts it.
		overlayView = inflater.inflate(R.layout.fragment_forbidden, null);

		// Ensure the app overlay shown isn't focusable
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);

		// The view is attached before any intent arrives, so it shows layout defaults until
		// onStartCommand fills it; onDestroy removes it again.
		windowManager.addView(overlayView, params);

		appNameText = (TextView) overlayView.findViewById(R.id.fragment_forbidden_appname);
		appIconView = (ImageView) overlayView.findViewById(R.id.fragment_forbidden_app_icon);
		requestButton = (Button) overlayView.findViewById(R.id.fragment_forbidden_request);
		loadingProgress = (ProgressBar) overlayView.findViewById(R.id.fragment_forbidden_request_loading);
		requestDoneText = (TextView) overlayView.findViewById(R.id.fragment_forbidden_request_done);
		closeButton = (Button) overlayView.findViewById(R.id.fragment_forbidden_close);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Guards removal in case onCreate did not get as far as creating the view.
		if (overlayView != null) {
			windowManager.removeView(overlayView);
		}
	}

	private void showForbiddenApp(final String packageName, final boolean isCompletelyForbidden) {
		this.packageName = packageName;

		// Get the application name
		this.appName = AppUtils.getAppName(this, this.packageName);

		// When no installed app name is found, the package name is compared with the fake package
		// names of inner apps; if none matches, appName stays null.
		if (this.appName == null) {
			// Maybe an inner app
			final List<InnerApp> innerApps = InnerAppHelper.getInnerApps(this);

			if (innerApps != null && !innerApps.isEmpty()) {
				for (final InnerApp innerApp : innerApps) {
					if (innerApp.getFakePackageName().equals(this.packageName)) {
						this.appName = innerApp.getName();
						break;
					}
				}
			}
		}

		// Get the application icon
		final Drawable appIcon = AppUtils.getAppIcon(this, this.packageName, InnerAppHelper.getInnerApps(this));
		final Session session = Session.getInstance(this);
		// A request needs the session to be online and the app not to be completely forbidden. The
		// button is also hidden in restricted mode, so online, not completely forbidden but
		// restricted still hides it.
		final boolean canBeRequested = session.isOnline() && !isCompletelyForbidden;
		final boolean isRestrictedMode = session.isRestricted();

		if (appNameText != null) {
			// Restricted mode picks a different message template; both templates receive appName.
			appNameText.setText(isRestrictedMode ? String.format(this.getString(R.string.fragment_forbidden_app_forbidden_over_text), appName)
					: String.format(this.getString(R.string.fragment_forbidden_app_forbidden_text), appName));
		}

		// Without an icon the image view is removed from the layout rather than left empty.
		if (appIcon != null) {
			appIconView.setImageDrawable(appIcon);
			appIconView.setVisibility(View.VISIBLE);
		} else {
			appIconView.setVisibility(View.GONE);
		}

		requestButton.setOnClickListener(this);
		requestButton.setVisibility(canBeRequested && !isRestrictedMode ? View.VISIBLE : View.GONE);
		// The progress bar and done text are reset so that a repeated start command shows a fresh
		// request state.
		loadingProgress.setVisibility(View.GONE);
		requestDoneText.setVisibility(View.GONE);
		closeButton.setOnClickListener(this);
	}

	@Override
	public int onStartCommand(final Intent intent,
	                          final int flags,
	                          final int startId) {
		// A null intent leaves the overlay as it was.
		if (intent != null) {
			// Display the forbidden application
			showForbiddenApp(intent.getStringExtra(EXTRA_PACKAGE_NAME),
					intent.getBooleanExtra(EXTRA_IS_COMPLETELY_FORBIDDEN, false));
		}

		// If the system kills the started service, it is restarted with the last intent, so the
		// overlay comes back for the same package.
		return START_REDELIVER_INTENT;
	}

	public void setRequestState(final int state) {
		// Does nothing until onCreate has looked up all three views.
		if (requestButton != null && loadingProgress != null && requestDoneText != null) {
			// Hide all views
			requestButton.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			requestDoneText.setVisibility(View.GONE);

			// Proceed according to the state
			switch (state) {
				case STATE_REQUEST:
					requestButton.setVisibility(View.VISIBLE);
					break;

				case STATE_LOADING:
					loadingProgress.setVisibility(View.VISIBLE);
					break;

				case STATE_DONE:
					requestDoneText.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	public void onAppRequested() {
		AnalyticsUtils.send("navigation", "forbidden_app", "ask");

		// The progress bar replaces the button while the list loads asynchronously.
		setRequestState(STATE_LOADING);

		final Session session = Session.getInstance(this);

		LoadIO.getInstance(this).loadRequestedApps(session.getUserId(), session.isOnline(), new LoadContract.RequestedAppsLoadedListener() {
			@Override
			public void onRequestedAppsLoaded(List<RequestedApp> requestedApps) {
				// A null list is treated as empty, so the first request creates a one-item list.
				if (requestedApps == null) {
					requestedApps = new ArrayList<RequestedApp>();
				}

				// Add the application to the list if it's not already added
				final RequestedApp requestedApp = new RequestedApp(packageName, appName);

				// List.contains compares with equals, so duplicate detection depends on how
				// RequestedApp defines equality.
				if (!requestedApps.contains(requestedApp)) {
					requestedApps.add(requestedApp);

					// The whole list, with the new entry appended, is saved. The outcome is
					// reported only through a toast on success or WSErrorUtils on error.
					SaveIO.getInstance(ForbiddenOverlayService.this).saveRequestedApps(session.getUserId(), requestedApps, session.isOnline(),
							new SaveContract.OnSaveCompleteListener() {
								@Override
								public void onError() {
									WSErrorUtils.onSaveError(ForbiddenOverlayService.this);
								}

								@Override
								public void onSuccess() {
									Toast.makeText(ForbiddenOverlayService.this, String.format(getString(R.string.fragment_forbidden_popup_requested), appName), Toast.LENGTH_LONG).show();
								}
							});
				} else {
					Toast.makeText(ForbiddenOverlayService.this, String.format(getString(R.string.fragment_forbidden_popup_already_requested), appName), Toast.LENGTH_LONG).show();
				}

				// These lines run right after the save is started, without waiting for its
				// callbacks, so the overlay closes at once in both branches.
				setRequestState(STATE_DONE);
				onCancel();
			}
		});
	}

	public void onCancel() {
		// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK. Sending the
		// user home and then calling stopSelf leads to onDestroy removing the overlay.
		final Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(startMain);

		stopSelf();
	}

	public static boolean start(final Context context,
	                            final String packageName,
	                            final boolean isCompletelyForbidden) {
		// Stays false when the context is null or, on Marshmallow and later, overlay permission is
		// missing; in that case nothing is shown and the caller must handle it.
		boolean shown = false;

		// Check if we are allowed to show the overlay
		if (context != null && (!MarshmallowUtils.isMarshmallow() || MarshmallowUtils.isOverlayEnabled(context))) {
			final Intent intentService = new Intent(context, ForbiddenOverlayService.class);
			intentService.putExtra(EXTRA_PACKAGE_NAME, packageName);
			intentService.putExtra(EXTRA_IS_COMPLETELY_FORBIDDEN, isCompletelyForbidden);
			context.startService(intentService);
			shown = true;
		}

		return shown;
	}

	/**
	 * Uses the same permission check as start, so when permission is missing the service is not
	 * asked to stop.
	 */
	public static void stop(final Context context) {
		// Check if we are allowed to show the overlay
		if (context != null && (!MarshmallowUtils.isMarshmallow() || MarshmallowUtils.isOverlayEnabled(context))) {
			final Intent intentService = new Intent(context, ForbiddenOverlayService.class);
			context.stopService(intentService);
		}
	}
}
