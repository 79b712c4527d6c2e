/*
 * Shows the location feature screen. It hosts a LocationFragment, loads the saved enabled flag
 * into it, and keeps two states, settingsState and permissionState, that are always passed to the
 * fragment together through updateDisplay. Each onStart resets both states and asks LocationHelper
 * to check the device location settings; the answer arrives later in onLocationSettingsLoaded.
 * When the fragment asks to fix settings or permission, the request goes through LocationHelper
 * with request code 12 or 13, and the result comes back in onActivityResult or
 * onRequestPermissionsResult. Flipping the switch starts or stops recurring location requests and
 * saves the flag through SaveIO.
 */
package com.belmevel.android.child.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.google.android.gms.common.api.Status;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.fragments.LocationFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.LocationHelper;
import com.belmevel.android.child.utils.Logger;
import com.belmevel.android.child.utils.WSErrorUtils;

public class LocationActivity extends BaseActivity implements LocationFragment.LocationFragmentListener, LocationHelper.LocationSettingsLoaded {
	
	// Data
	private Status settingsStatus;
	// 0: ok, 1: resolvable, 2: error
	private int settingsState;
	// 0: granted, 1: to ask, 2: denied
	private int permissionState;
	
	// UI
	protected LocationFragment mFragment;
	
	// Life cycle
	private static Intent createIntent(final Context context) {
		// A null context gives null, so callers can return early without their own check.
		return (context == null) ? null : new Intent(context, LocationActivity.class);
	}
	
	/**
	 * Reads the saved location-enabled flag for the session user and passes it to the fragment
	 * when the listener fires; onCreate calls this right after putting the fragment in its loading
	 * state.
	 */
	private void loadLocationEnabled() {
		final Session session = Session.getInstance(this);
		LoadIO.getInstance(this).loadLocationEnabled(session.getUserId(), session.isOnline(), new LoadContract.LocationEnabledLoadedListener() {
			@Override
			public void onLocationEnabledLoaded(final boolean locationEnabled) {
				// The listener runs later and reads the field, so it reaches whichever fragment
				// onCreate attached.
				mFragment.setLocationDisplay(locationEnabled);
			}
		});
	}
	
	public static void startFromMenu(final Context context) {
		if (context == null) return;
		
		// When the session is not online, the premium install screen opens with code 2 and this
		// screen is not started.
		if(!Session.getInstance(context).isOnline()) {
			PremiumInstallActivity.start(context, 2);
		}
		else {
			final Intent intent = createIntent(context);
			if (intent == null) return;				
			
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing LocationActivity forward and closes the
			// activities above it, instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
            // Code 12 is the one onLocationSettingsAsked passes to resolveSettings, so this branch
            // handles the answer from the settings resolution dialog.
            case 12: {
		        switch (resultCode) {
		        	case Activity.RESULT_OK:
		        		// Only the display changes here, to settings OK with the current
		        		// permission state; the settingsState field keeps its value.
		        		if (mFragment != null) mFragment.updateDisplay(LocationFragment.LOCATION_SETTINGS_OK, permissionState);
		        		break;
			        case Activity.RESULT_CANCELED:
		        		// On cancel the display stays as it was and the event is only logged.
		        		Logger.log("Still not ok");
			            break;
		        }
		        break;
            }
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);

		// Looking the fragment up by tag reuses the one the FragmentManager restored after
		// recreation, so a second copy is never added to the container.
		mFragment = (LocationFragment)getSupportFragmentManager().findFragmentByTag(LocationFragment.class.getSimpleName());
		if (mFragment == null) {	
			mFragment = LocationFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.activity_location_container, mFragment, LocationFragment.class.getSimpleName()).commit();
		}
		if(mFragment != null) {
			mFragment.setLoading();
			loadLocationEnabled();
		}
		
		AnalyticsUtils.send("navigation", "menu_geoloc", "menu_geoloc");
	}
	
	@Override
	public void onLocationEnabledChanged(final boolean enabled) {
		// The recurring request starts or stops before the save, so it changes even when saving
		// fails; a failed save is only reported through WSErrorUtils.
		AnalyticsUtils.send("navigation", "menu_geoloc", enabled ? "activate" : "deactivate");
		if(enabled) {
			LocationHelper.getInstance(this).startRecurringRequest();	
		}
		else {
			LocationHelper.getInstance(this).stopRecurringRequest();	
		}
		final Session session = Session.getInstance(this);			
		SaveIO.getInstance(this).saveLocationEnabled(session.getUserId(), enabled, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
			@Override
			public void onError() {
				WSErrorUtils.onSaveError(LocationActivity.this);
			}

			@Override
			public void onSuccess() {}
		});
	}
	
	@Override
	public void onLocationPermsAsked() {		
		// With the permission denied (LOCATION_PERMS_KO), the system details page for this app
		// opens. In every other state, LocationHelper asks for the permission with code 13, and
		// the answer comes back in onRequestPermissionsResult.
		if(permissionState == LocationFragment.LOCATION_PERMS_KO) {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// The "package" URI names this app, so the settings screen opens on its own details
			// page.
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);
		}
		else {
			LocationHelper.getInstance(this).resolvePermission(this, 13);	
		}
	}
	
	@Override
	public void onLocationSettingsAsked() {
		// Passes the Status kept by onLocationSettingsLoaded. It is set only for the resolvable
		// state, so before that it may still be null.
		LocationHelper.getInstance(this).resolveSettings(settingsStatus, this, 12);		
	}
	
	@Override
	public void onLocationSettingsLoaded(int state, Status status) {
		// Maps the helper's codes. 0 becomes SETTINGS_OK; 1 becomes NEED_SETTINGS and keeps the
		// Status for a later resolution; any other value becomes SETTINGS_KO.
		switch(state) {
			case 0:
				settingsState = LocationFragment.LOCATION_SETTINGS_OK;
				break;
				
			case 1:
				settingsStatus = status;
				settingsState = LocationFragment.LOCATION_SETTINGS_NEED_SETTINGS;
				break;
				
			default:
				settingsState = LocationFragment.LOCATION_SETTINGS_KO;
				break;		
		}
		if (mFragment != null) mFragment.updateDisplay(settingsState, permissionState);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 13:
                // An empty result array, for example from an interrupted request, changes nothing;
                // only GRANTED or DENIED update the state and the display.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    	permissionState = LocationFragment.LOCATION_PERMS_OK;
                    	if (mFragment != null) mFragment.updateDisplay(settingsState, permissionState);
                    } 
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED){
                    	permissionState = LocationFragment.LOCATION_PERMS_KO;
                    	if (mFragment != null) mFragment.updateDisplay(settingsState, permissionState);
                    }
                }
                break;
            default:
            	break;
        }
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Settings count as OK until areLocationSettingsOK reports through
		// onLocationSettingsLoaded. The permission is checked right away and maps only to OK or
		// NEED_SETTINGS, never KO, so each start clears an earlier denial state.
		settingsState = LocationFragment.LOCATION_SETTINGS_OK;
		permissionState = LocationHelper.getInstance(this).isLocationPermOK() ? LocationFragment.LOCATION_PERMS_OK : LocationFragment.LOCATION_PERMS_NEED_SETTINGS;
		LocationHelper.getInstance(this).areLocationSettingsOK(this);
	}
	
	/**
	 * Lets subclasses turn the fragment's enable control on or off; LocationSettingsActivity turns
	 * it off in onStart.
	 */
	public void setLocationEnablerEnabled(boolean enabled) {
		if (mFragment != null) mFragment.setLocationEnablerEnabled(enabled);
	}
}
