package com.android.arsnova.utils.view.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.android.arsnova.utils.apps.AppUtil;
import com.quavomex.utils.R;

/**
 * Preference screen whose entries open system settings pages. The layout depends on the mode
 * passed by startMe.
 */
public class SettingsSystemActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static final String TAG = "SettingsMA";
    
    protected static final String KEY_WIFI = "system_settings_wifi";
    protected static final String KEY_BLUETOOTH = "system_settings_bluetooth";
    protected static final String KEY_DISPLAY = "system_settings_display";
    protected static final String KEY_SOUND = "system_settings_sound";
    protected static final String KEY_DATA_USAGE = "system_settings_data_usage";
    
    protected static final int REQUEST_ENABLE = 0;

    protected DevicePolicyManager devicePolicyManager;
    protected ComponentName adminComponent = null;

    public static final int VALUE_PHONE_MODE = 1;
    public static final int VALUE_TABLET_MODE = 2;
    protected static final String KEY_MODE	= "MODE";
    
    protected void back() {
	    AppUtil.backToLauncher(this);
	    finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }

    protected void onPause() {
    	// Finishing on every pause means the screen never resumes after opening a system page.
    	// Returning to it needs another startMe call.
    	this.finish();
   		super.onPause();
   	}
    
    protected void onResume() {
    	super.onResume();
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    }

    /**
     * NEW_TASK lets a non-activity context start this. The mode should be VALUE_PHONE_MODE or
     * VALUE_TABLET_MODE.
     */
    public static void startMe(Context context, int mode, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		intent.putExtra(KEY_MODE, mode);
		
		context.startActivity(intent);
    }
    
    private void registerClickListeners() {
		// Wi-Fi and Bluetooth are outside the try, so both layouts must define them or this
		// throws.
		findPreference(KEY_WIFI).setOnPreferenceClickListener(this);
		findPreference(KEY_BLUETOOTH).setOnPreferenceClickListener(this);
		// Display, sound and data-usage entries may be missing from a layout; a missing one is
		// skipped. A failure is only logged.
		try {
			if (findPreference(KEY_DISPLAY) != null)
				findPreference(KEY_DISPLAY).setOnPreferenceClickListener(this);
			if (findPreference(KEY_SOUND) != null)
				findPreference(KEY_SOUND).setOnPreferenceClickListener(this);
			if (findPreference(KEY_DATA_USAGE) != null)
				findPreference(KEY_DATA_USAGE).setOnPreferenceClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {	
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back and Home both return to the launcher. Every other key-down is reported as
			// handled.
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
				back();
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		try {
		    // Missing extras throw and fall back to the phone layout. A missing mode reads as 0,
		    // which also picks it.
		    if (getIntent().getExtras().getInt(KEY_MODE) == VALUE_TABLET_MODE) {
		    	addPreferencesFromResource(R.xml.settings_system_tablet);
		    } else {
		    	addPreferencesFromResource(R.xml.settings_system);	    
		    }
		} catch (NullPointerException e) {
			addPreferencesFromResource(R.xml.settings_system);
		}
		
	    registerClickListeners();
    } 

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(KEY_WIFI)) {
			AppUtil.launchWiFiActivity(this);
		} else if (preference.getKey().equals(KEY_BLUETOOTH)) {
			AppUtil.launchBluetoothActivity(this);
		} else if (preference.getKey().equals(KEY_SOUND)) {
			AppUtil.launchSoundActivity(this);
		} else if (preference.getKey().equals(KEY_DISPLAY)) {
			AppUtil.launchDisplayActivity(this);
		} else if (preference.getKey().equals(KEY_DATA_USAGE)) {
			AppUtil.launchDataUsageFragment(this);
		}
		// The click is never reported as handled.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
