/*
 * Puts a PIN gate in front of the app. Whether the user is logged in is a boolean in Local storage
 * under LOGIN_STORE_KEY and LOGIN_STATE: fakeLogin sets it, and logout clears it and can relaunch
 * this activity with EXTRA_EXIT. onCreate loads the stored PIN and email in the background into
 * fields. The LoginFragment callbacks then check typed PINs against savedPin, email the PIN to
 * savedEmail on request, or open the uninstall help.
 */
package com.belmevel.android.child.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.android.arsnova.utils.info.DeviceUtil;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.io.EmailIO;
import com.belmevel.android.child.model.Email;
import com.belmevel.android.child.ui.fragments.LoginFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.BelmeVelUtils;

public class LoginActivity extends AppCompatActivity implements LoginFragment.LoginListener {
	
	// Constants
	private static final String LOGIN_STORE_KEY = "com.belmevel.android.child.ui.activities.LoginActivity.LOGIN_STORE_KEY";
	private static final String LOGIN_STATE = "com.belmevel.android.child.ui.activities.LoginActivity.LOGIN_STATE";
	private static final String EXTRA_EXIT = "com.belmevel.android.child.ui.activities.LoginActivity.EXIT";
	
	// Data
    private String savedPin;
    private String savedEmail;
    
    // Life cycle
    public static void fakeLogin(final Context context) {
        // Sets the stored flag to true without any check; onLoginRequested calls it only after the
        // PIN matches.
        Local.saveBoolean(context, LOGIN_STORE_KEY, LOGIN_STATE, true);
    }

    public static boolean isLoggedIn(final Context context) {
        // Gives false when the flag was never stored or the context is null.
        return (context != null) ? Local.loadBoolean(context, LOGIN_STORE_KEY, LOGIN_STATE, false) : false;
    }
    
    public static void logout(final Context context) {
    	logout(context, true);
    }
    
    public static void logout(final Context context, boolean launchLoginActionActivity) {
        if (context == null) return;				

        // The flag is cleared before the relaunch, so isLoggedIn already returns false.
        Local.saveBoolean(context, LOGIN_STORE_KEY, LOGIN_STATE, false);
        if(launchLoginActionActivity) {
			final Intent intent = new Intent(context, LoginActivity.class);
			// The relaunched LoginActivity carries EXTRA_EXIT, which makes its onCreate call
			// finish. TaskStackBuilder starts the intent as the root of a new task stack.
			intent.putExtra(EXTRA_EXIT, true);
			final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(intent);
			stackBuilder.startActivities();
        }
    }
		
    public static void start(final Context context) {
    	if (context == null) return;
    	
    	final Intent intent = new Intent(context, LoginActivity.class);
    	// NEW_TASK with CLEAR_TASK removes every activity already in the task, so Back from login
    	// cannot return to the screens behind it. NO_ANIMATION, together with
    	// overridePendingTransition(0, 0) in onCreate, makes the switch show no transition.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	
    	context.startActivity(intent);
    }

	@Override
	public void onClose() {
		finish();
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

	    // finish only marks the activity to close; the rest of onCreate still runs.
	    if (getIntent().getBooleanExtra(EXTRA_EXIT, false)) {
            finish();
        }

		setContentView(R.layout.activity_login);
		final Toolbar toolbar = (Toolbar)findViewById(R.id.activity_login_toolbar);
		setSupportActionBar(toolbar);
		
		final Session session = Session.getInstance(this);
		if(savedPin == null) {
			// The PIN and email arrive later through listeners. Until the PIN arrives, savedPin is
			// null and every login attempt fails the equals check.
			LoadIO.getInstance(this).loadPin(session.getUserId(), false, new LoadContract.PinLoadedListener(){
				@Override
				public void onPinLoaded(String pin) {
					savedPin = pin;
				}
			});	
		}

		LoadIO.getInstance(this).loadEmail(session.getUserId(), false, new LoadContract.EmailLoadedListener(){
			@Override
			public void onEmailLoaded(String email) {
				savedEmail = email;
			}
		});	
		
		// The fragment is added only on a fresh start; after recreation the FragmentManager
		// restores it.
		if(savedInstanceState == null) {
			getSupportFragmentManager().
			beginTransaction().
			add(R.id.activity_login_container, LoginFragment.newInstance(20L), LoginFragment.class.getSimpleName()).
			commit();
		}
		
		AnalyticsUtils.send("navigation", "login", "login");
	}

	@Override
	public void onForgotRequested() {
		AnalyticsUtils.send("navigation", "login", "forgotten");
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.fragment_login_forgot_email_title);
        // The loaded email is put into the dialog text, so the user sees where the PIN will be
        // sent.
        final String message = String.format(getString(R.string.fragment_login_forgot_email_message), savedEmail);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Yes sends a mail to savedEmail whose body is formatted with the device name and
            	// savedPin; No only closes the dialog.
            	EmailIO.sendEmail(new Email(savedEmail, getString(R.string.fragment_login_forgot_from), getString(R.string.fragment_login_forgot_subject),
            			String.format(getString(R.string.fragment_login_forgot_message), DeviceUtil.getDeviceName(), savedPin)), null);
            }
        });
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });       
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);        
        alertDialog.show();
	}

	@Override
	public boolean onLoginRequested(String pin) {
	    // A PIN whose length differs from system_pin_code_length is rejected before any
	    // comparison. Example with length 4 and stored "1234": "123" gets the empty-PIN toast, and
	    // "1235" gets the wrong-PIN toast plus a failure event.
	    if (pin == null || pin.length() != getResources().getInteger(R.integer.system_pin_code_length)) {
            Toast.makeText(this, R.string.fragment_login_pin_empty_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!pin.equals(savedPin)) {
            AnalyticsUtils.send("navigation", "login", "failure");
            Toast.makeText(this, R.string.fragment_login_pin_wrong, Toast.LENGTH_SHORT).show();
            return false;
        }
		fakeLogin(this);
		// When the session is not online, MainActivity starts with the premium ad flag, and its
		// onCreate then opens PremiumActivity.
		final boolean launchPremiumAd = !Session.getInstance(this).isOnline();
		MainActivity.start(this, launchPremiumAd);
        // Finishing removes the login screen, so Back from the main menu does not return to it.
        finish();
		AnalyticsUtils.send("navigation", "login", "success");
		return true;
	}

	@Override
	public void onUninstallRequested() {
		AnalyticsUtils.send("navigation", "login", "uninstall");
		BelmeVelUtils.openHowToUninstallDialog(this);
	}
}
