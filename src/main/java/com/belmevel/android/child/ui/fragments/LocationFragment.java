/*
 * Fragment for the location feature with three parts: a switch to turn it on or off, a progress
 * bar while the state loads, and a warning area. The warning area holds status texts and ask
 * buttons for system location settings and for permissions. User actions go to the host's
 * LocationFragmentListener. The host pushes state back through setLoading, setLocationDisplay,
 * setLocationEnablerEnabled and updateDisplay. displayState remembers whether loading or the
 * switch was shown last, so onCreateView can rebuild the same display.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.belmevel.android.child.R;

public class LocationFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Codes for updateDisplay. OK hides that row, while NEED_SETTINGS and KO show the row's status
	 * text and ask button with different messages. The settings and permission codes use the same
	 * values 0 to 2.
	 */
	public static final int LOCATION_SETTINGS_OK = 0;
	public static final int LOCATION_SETTINGS_NEED_SETTINGS = 1;
	public static final int LOCATION_SETTINGS_KO = 2;
	public static final int LOCATION_PERMS_OK = 0;
	public static final int LOCATION_PERMS_NEED_SETTINGS = 1;
	public static final int LOCATION_PERMS_KO = 2;
	
	private LocationFragmentListener listener;
	private Switch statusSwitch;
	private ProgressBar loadingBar;
	private View enablerLayout;
	private View warningLayout;
	private TextView settingsStatus;
	private TextView permsStatus;
	private Button settingsAskButton;
	private Button permsAskButton;
	
	/**
	 * Switch state used when the view is built; it is set by newInstance(boolean) and by
	 * setLocationDisplay.
	 */
	private boolean enabled;
	
	/**
	 * 0 shows loading and 1 shows the switch; it starts at 0, so the progress bar shows until the
	 * host calls setLocationDisplay.
	 */
	private int displayState = 0;
	
	private void setEnabledState(boolean enabled) { this.enabled = enabled; }
	
	public static LocationFragment newInstance() {
		return new LocationFragment();
	}
	
	public static LocationFragment newInstance(boolean enabled) {
		LocationFragment fragment = new LocationFragment();
		fragment.setEnabledState(enabled);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (LocationFragmentListener)activity;
		} catch(ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement LocationFragmentListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.fragment_location_status:
				if(listener != null) {
					// The switch has toggled before onClick runs, so the listener receives the new
					// state.
					listener.onLocationEnabledChanged(((Switch)v).isChecked());
				}
				break;
			
			case R.id.fragment_location_settings_ask:
				if(listener != null) {
					listener.onLocationSettingsAsked();
				}
				break;
			
			case R.id.fragment_location_perms_ask:
				if(listener != null) {
					listener.onLocationPermsAsked();
				}
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_location, container, false);
		ImageView logoImageView = (ImageView)result.findViewById(R.id.fragment_location_logo);
		logoImageView.setColorFilter(getResources().getColor(R.color.primary));
		enablerLayout = result.findViewById(R.id.fragment_location_enable_layout);
		// The enabler block is always made visible here, so a hidden state set through
		// setLocationEnablerEnabled before a rebuild is not kept.
		enablerLayout.setVisibility(View.VISIBLE);
		statusSwitch = (Switch)result.findViewById(R.id.fragment_location_status);
		statusSwitch.setOnClickListener(this);
		statusSwitch.setChecked(enabled);
		loadingBar = (ProgressBar)result.findViewById(R.id.fragment_location_loading);
		settingsStatus = (TextView)result.findViewById(R.id.fragment_location_settings_status);
		settingsAskButton = (Button)result.findViewById(R.id.fragment_location_settings_ask);
		settingsAskButton.setOnClickListener(this);
		permsStatus = (TextView)result.findViewById(R.id.fragment_location_settings_perm_status);
		permsAskButton = (Button)result.findViewById(R.id.fragment_location_perms_ask);
		permsAskButton.setOnClickListener(this);
		warningLayout = result.findViewById(R.id.fragment_location_warning_layout);
		// The warning area and its rows start hidden. Only updateDisplay shows them, and it is not
		// replayed when the view is rebuilt, so the host must call it again.
		settingsStatus.setVisibility(View.GONE);
		permsStatus.setVisibility(View.GONE);
		settingsAskButton.setVisibility(View.GONE);
		permsAskButton.setVisibility(View.GONE);
		warningLayout.setVisibility(View.GONE);
		// This replays the last setLoading or setLocationDisplay call, whose view updates were
		// skipped if they ran before the views existed.
		switch(displayState) {
			case 0:
				setLoading();
				break;
			case 1:
				setLocationDisplay(enabled);
				break;
			default:
				break;
		}
		return result;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	public void setLoading() {
		if(loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}
		if(statusSwitch != null) {
			statusSwitch.setVisibility(View.GONE);
		}
		displayState = 0;
	}
	
	public void setLocationDisplay(boolean enabled) {
		if(loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		if(statusSwitch != null) {
			statusSwitch.setVisibility(View.VISIBLE);
			statusSwitch.setChecked(enabled);
		}
		this.enabled = enabled;
		displayState = 1;
	}
	
	public void setLocationEnablerEnabled(boolean enabled) {
		// The block holds the switch; hiding it hides the switch and the progress bar together.
		if(enablerLayout != null) {
			enablerLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}
	
	public void updateDisplay(int settings, int perms) {
		// When both codes are OK, only the whole warning area is hidden and each row keeps its
		// earlier visibility. Otherwise each row is set on its own; for example, settings OK with
		// perms KO shows only the permission text and its ask button.
		if(settings == LOCATION_SETTINGS_OK && perms == LOCATION_PERMS_OK) {
			if(warningLayout != null) {
				warningLayout.setVisibility(View.GONE);
			}
		}
		else {
			if(warningLayout != null) {
				warningLayout.setVisibility(View.VISIBLE);
			}
			if(settingsStatus != null) {
				String message = null;
				// An unknown code leaves the row's visibility unchanged and sets the text to null,
				// which clears it.
				switch(settings) {
					case LOCATION_SETTINGS_OK:
						settingsStatus.setVisibility(View.GONE);
						settingsAskButton.setVisibility(View.GONE);
						break;
					case LOCATION_SETTINGS_NEED_SETTINGS:
						// isAdded guards getString, which needs an attached context; while
						// detached, the text is empty.
						message = isAdded() ? getString(R.string.fragment_location_warning_settings_todo) : "";
						settingsStatus.setVisibility(View.VISIBLE);
						settingsAskButton.setVisibility(View.VISIBLE);
						break;
					case LOCATION_SETTINGS_KO:
						message = isAdded() ? getString(R.string.fragment_location_warning_settings_ko) : "";
						settingsStatus.setVisibility(View.VISIBLE);
						settingsAskButton.setVisibility(View.VISIBLE);
						break;
				}
				settingsStatus.setText(message);
			}
			if(permsStatus != null) {
				String message = null;
				switch(perms) {
					case LOCATION_PERMS_OK:
						permsStatus.setVisibility(View.GONE);
						permsAskButton.setVisibility(View.GONE);
						break;
					case LOCATION_PERMS_NEED_SETTINGS:
						// Same pattern as the settings row: each non-OK code picks its own message
						// and shows both the text and the ask button.
						message = isAdded() ? getString(R.string.fragment_location_warning_perms_todo) : "";
						permsStatus.setVisibility(View.VISIBLE);
						permsAskButton.setVisibility(View.VISIBLE);
						break;
					case LOCATION_PERMS_KO:
						message = isAdded() ? getString(R.string.fragment_location_warning_perms_ko) : "";
						permsStatus.setVisibility(View.VISIBLE);
						permsAskButton.setVisibility(View.VISIBLE);
						break;
				}
				permsStatus.setText(message);
			}
		}
	}
	
	public interface LocationFragmentListener {
		public void onLocationEnabledChanged(boolean enabled);
		
		public void onLocationSettingsAsked();
		
		public void onLocationPermsAsked();
	}

}
