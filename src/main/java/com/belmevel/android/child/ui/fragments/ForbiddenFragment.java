/*
 * Fragment shown for a blocked app, with the app's name and icon, a close button and, when
 * allowed, a button to ask for access. The package name, app name and two flags are set through
 * newInstance. They are saved in onSaveInstanceState and read back in onCreate, so a recreated
 * fragment shows the same content. Button presses go to the host's OnAppRequestedListener. The
 * host reports request progress back through setRequestState, which switches between the request
 * button, a progress bar and a done message.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.InnerAppHelper;

public class ForbiddenFragment extends Fragment implements View.OnClickListener {
	
	public static final String TAG = ForbiddenFragment.class.getSimpleName();
	
	/**
	 * Values accepted by setRequestState; any other value hides all three request views.
	 */
	public static final int STATE_REQUEST = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_DONE = 2;
	
	private static final String PACKAGE_NAME_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.PACKAGE_NAME_KEY";
	private static final String APP_NAME_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.APP_NAME_KEY";
	private static final String CAN_REQUEST_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.CAN_REQUEST_KEY";
	private static final String IS_RESTRICTED_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.IS_RESTRICTED_KEY";
	
	private OnAppRequestedListener listener;
	private String packageName;
	private String appName;
	private boolean canRequest;
	private boolean isRestricted;
	private Button requestButton;
	private ProgressBar requestLoading;
	private TextView requestDone;
	
	/**
	 * Only newInstance calls this, before the fragment is attached; after recreation the same
	 * fields are restored in onCreate.
	 */
	private void initialize(String packageName, String appName, boolean canRequest, boolean isRestricted) {
		this.packageName = packageName;
		this.appName = appName;
		this.canRequest = canRequest;
		this.isRestricted = isRestricted;
	}
	
	public static ForbiddenFragment newInstance(String packageName, String appName, boolean canRequest, boolean isRestricted) {
		ForbiddenFragment fragment = new ForbiddenFragment();
		fragment.initialize(packageName, appName, canRequest, isRestricted);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnAppRequestedListener)activity;
		} catch(ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement OnAppRequestedListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.fragment_forbidden_request:
				if(listener != null) {
					listener.onAppRequested();
				}
				break;
			case R.id.fragment_forbidden_close:
				if(listener != null) {
					listener.onCancel();
				}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, so the values from newInstance stay. After
		// recreation the fragment is rebuilt without them and these saved values take their place.
		if(savedInstanceState != null) {
			packageName = savedInstanceState.getString(PACKAGE_NAME_KEY);
			appName = savedInstanceState.getString(APP_NAME_KEY);
			canRequest = savedInstanceState.getBoolean(CAN_REQUEST_KEY);
			isRestricted = savedInstanceState.getBoolean(IS_RESTRICTED_KEY);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_forbidden, container, false);
		TextView title = (TextView)result.findViewById(R.id.fragment_forbidden_appname);
		if(appName != null) {
			// isRestricted chooses between two message templates, and both insert the app name
			// with String.format. When appName is null the title keeps its layout text.
			if(isRestricted) {
				title.setText(isAdded() ? String.format(getString(R.string.fragment_forbidden_app_forbidden_over_text), appName) : "");
			}
			else {
				title.setText(isAdded() ? String.format(getString(R.string.fragment_forbidden_app_forbidden_text), appName) : "");
			}
		}
		ImageView icon = (ImageView)result.findViewById(R.id.fragment_forbidden_app_icon);
		Drawable appIcon = null;
		// With no activity attached, or when no icon is found for the package, the image view is
		// hidden rather than left empty.
		if(getActivity() != null) {
			appIcon = AppUtils.getAppIcon(getActivity(), packageName, InnerAppHelper.getInnerApps(getActivity()));
		}
		if(appIcon != null) {
			icon.setImageDrawable(appIcon);
			icon.setVisibility(View.VISIBLE);
		}
		else {
			icon.setVisibility(View.GONE);
		}
		requestButton = (Button)result.findViewById(R.id.fragment_forbidden_request);
		requestButton.setOnClickListener(this);
		// The button is visible only when requests are allowed and the app is not restricted; for
		// example, canRequest true with isRestricted true hides it.
		requestButton.setVisibility(canRequest && !isRestricted ? View.VISIBLE : View.GONE);
		requestLoading = (ProgressBar)result.findViewById(R.id.fragment_forbidden_request_loading);
		// The loading and done views start hidden; only setRequestState shows them.
		requestLoading.setVisibility(View.GONE);
		requestDone = (TextView)result.findViewById(R.id.fragment_forbidden_request_done);
		requestDone.setVisibility(View.GONE);
		((Button)result.findViewById(R.id.fragment_forbidden_close)).setOnClickListener(this);
		return result;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState == null) {
			outState = new Bundle();
		}
		outState.putString(PACKAGE_NAME_KEY, packageName);
		outState.putString(APP_NAME_KEY, appName);
		outState.putBoolean(CAN_REQUEST_KEY, canRequest);
		outState.putBoolean(IS_RESTRICTED_KEY, isRestricted);
		super.onSaveInstanceState(outState);
	}
	
	public void setRequestState(int state) {
		// This does nothing until onCreateView has found all three views. All three are hidden
		// first, so one stays visible for a known state and none for an unknown one.
		if(requestButton != null && requestLoading != null && requestDone != null) {
			requestButton.setVisibility(View.GONE);
			requestLoading.setVisibility(View.GONE);
			requestDone.setVisibility(View.GONE);
			switch(state) {
				case STATE_REQUEST:
					requestButton.setVisibility(View.VISIBLE);
					break;
				case STATE_LOADING:
					requestLoading.setVisibility(View.VISIBLE);	
					break;
				case STATE_DONE:
					requestDone.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
	
	public interface OnAppRequestedListener {
		public void onAppRequested();
		
		public void onCancel();
	}

}
