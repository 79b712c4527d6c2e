package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.android.arsnova.utils.info.DeviceUtil;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;

/**
 * Settings fragment for the option dialogs.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Persistent status
	private boolean serviceEnabled;
	private boolean newAppsAllowed;

	// Listener, the container of the fragment
	private SettingsFragmentListener listener;

	/**
	 * Initialize button toggle states
	 * @param serviceEnabled whether the service is enabled
	 * @param newAppsAllowed whether new apps are allowed
	 */
	private void setToggleStates(boolean serviceEnabled, boolean newAppsAllowed) {
		this.serviceEnabled = serviceEnabled;
		this.newAppsAllowed = newAppsAllowed;
	}

	/**
	 * Create a new instance of the fragment
	 * @param serviceEnabled whether the service is enabled
	 * @param newAppsAllowed whether new apps are allowed
	 * @return a new instance of the fragment
	 */
	public static SettingsFragment newInstance(boolean serviceEnabled, boolean newAppsAllowed) {
		// The states are kept only in fields, not in fragment arguments, so after recreation they
		// come back only through the saved instance state.
		SettingsFragment fragment = new SettingsFragment();
		fragment.setToggleStates(serviceEnabled, newAppsAllowed);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Does the activity support interface?
			listener = (SettingsFragmentListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a readable message, so a container without the interface fails at
			// attach time rather than on the first click.
			throw new ClassCastException(activity.toString() + " must implement SettingsFragmentListener");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Add the preference items
		addPreferencesFromResource(R.xml.fragment_settings_prefs);

		// Check if the instance was saved
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState; a missing key reads
			// as false.
			serviceEnabled = savedInstanceState.getBoolean(SettingsFragment.class.getCanonicalName() + ".SERVICE_ENABLED_KEY");
			newAppsAllowed = savedInstanceState.getBoolean(SettingsFragment.class.getCanonicalName() + ".NEW_APPS_ALLOWED_KEY");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that callbacks arriving after detach are dropped by the null checks below.
		listener = null;
	}

	@Override
	public void onPause() {
		// Unregistered here and registered again in onResume, so preference changes are reported
		// only while the fragment is in the foreground.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		// Check the keys
		if (preference != null && preference.getKey() != null) {
			// Keys are resolved only while the fragment is added, because getString needs an
			// attached activity; when detached, the comparison uses an empty string instead of a
			// resource.
			if (preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_uninstall_key) : "")) {
				if (listener != null) {
					listener.onUninstallRequested();
				}
			} else if (preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_pin_key) : "")) {
				if (listener != null) {
					listener.onPinRequested();
				}
			} else if (preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_email_key) : "")) {
				if (listener != null) {
					listener.onEmailRequested();
				}
			} else if (preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_overlay_key) : "")) {
				if (listener != null) {
					listener.onOverlayRequested();
				}
			} else if (preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_confid_key) : "")) {
				if (listener != null) {
					listener.onClipboardCopy();
				}
			}
		}

		// The superclass handling still runs for every preference, including the ones dispatched
		// above.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Registered after onStart has set the switches, so the setChecked calls there do not
		// reach the listener.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Bundle outBundle = outState;
		if (outBundle == null) {
			outBundle = new Bundle();
		}
		// The keys are the canonical class name plus a suffix and are read back in onCreate.
		outBundle.putBoolean(SettingsFragment.class.getCanonicalName() + ".SERVICE_ENABLED_KEY", serviceEnabled);
		outBundle.putBoolean(SettingsFragment.class.getCanonicalName() + ".NEW_APPS_ALLOWED_KEY", newAppsAllowed);
		super.onSaveInstanceState(outBundle);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Check the keys
		if (key != null && sharedPreferences != null) {
			if (key.equals(isAdded() ? getString(R.string.fragment_settings_service_key) : "")) {
				if (listener != null) {

					// Get status and notify listener
					serviceEnabled = sharedPreferences.getBoolean(isAdded() ? getString(R.string.fragment_settings_service_key) : "", true);
					listener.onEnableService(serviceEnabled);
				}
			} else if (key.equals(isAdded() ? getString(R.string.fragment_settings_newapps_key) : "")) {
				if (listener != null) {

					// Get status and notify listener
					newAppsAllowed = sharedPreferences.getBoolean(isAdded() ? getString(R.string.fragment_settings_newapps_key) : "", true);
					listener.onAllowNewApps(newAppsAllowed);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Set state of toggle switches
		SwitchPreference serviceSwitch = (SwitchPreference) findPreference(isAdded() ? getString(R.string.fragment_settings_service_key) : "");
		if (serviceSwitch != null) {
			// Pushes the stored states into the switches, which also writes them to the shared
			// preferences.
			serviceSwitch.setChecked(serviceEnabled);
		}
		SwitchPreference newAppsSwitch = (SwitchPreference) findPreference(isAdded() ? getString(R.string.fragment_settings_newapps_key) : "");
		if (newAppsSwitch != null) {
			newAppsSwitch.setChecked(newAppsAllowed);
		}

		// Set version number
		if (getActivity() != null) {
			// The version and user id summaries are refreshed on every start; a null value leaves
			// the existing summary unchanged.
			Preference versionPreference = findPreference(isAdded() ? getString(R.string.fragment_settings_version_key) : "");
			if (getActivity() != null) {
				String version = DeviceUtil.getAppVersionName(getActivity());
				if (version != null && versionPreference != null) {
					versionPreference.setSummary(version);
				}
			}

			// Set user id
			Preference configIdPreference = findPreference(isAdded() ? getString(R.string.fragment_settings_confid_key) : "");
			if (getActivity() != null) {
				String configId = Session.getInstance(getActivity()).getUserId();
				if (configId != null && configIdPreference != null) {
					configIdPreference.setSummary(configId);
				}
			}
		}
	}

	/**
	 * Interface that should be implemented by the container activities
	 */
	public interface SettingsFragmentListener {
		/**
		 * Notify the listener that the service status has changed
		 * @param enabled whether the service is currently enabled
		 */
		void onEnableService(boolean enabled);
		/**
		 * Notify the listener that a new PIN should be entered
		 */
		void onPinRequested();
		/**
		 * Notify the listener that the ability to start new apps should be toggled
		 * @param allowed whether new apps can be started
		 */
		void onAllowNewApps(boolean allowed);
		/**
		 * Notify the listener that an e-mail address should be set
		 */
		void onEmailRequested();
		/**
		 * Notify the listener that overlay permissions should be granted
		 */
		void onOverlayRequested();
		/**
		 * Notify the listener that the service should be deleted and the parental control uninstalled
		 */
		void onUninstallRequested();
		/**
		 * Notify the listener that the configuration id should be copied to the clipboard
		 */
		void onClipboardCopy();
	}
}
