/*
 * Fetches a push token for the same sender string that project 1 uses in
 * RegistrationIntentService, and links it to the locally stored user token. The user token is read
 * from local storage and sent with the push token through UserIO. The push token is then recorded
 * on the current CustomInstallation.
 */
package com.quavomex.android.lib.parentalcontrol.push;

import android.app.IntentService;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.google.android.gms.iid.InstanceID;

public class RegistrationLocalIntentService extends IntentService {

	public RegistrationLocalIntentService() {
		super(serviceName);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.log("==> Registering GCM Yeahh");
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken("982378754284", "GCM");

			String userToken = Local.loadString(this, STORE_WIZARD, KEY_USER_TOKEN);

			// initUserToken runs before setGCMID. If getToken or either of these calls throws, the
			// catch below skips every later step and only logs.
			UserIO.getInstance(this).initUserToken(userToken, token, null);
			CustomInstallation.getCurrentInstallation(this).setGCMID(token);
		} catch (Exception e) {
			Logger.log("Failed to complete token refresh");
		}
	}

	/**
	 * The store and key names under which the user token must already have been saved for the load
	 * above to find it.
	 */
	public static final String STORE_WIZARD = "com.evberel.android.tv.child.ui.activities.WizardActivity.STORE_WIZARD";
	public static final String KEY_USER_TOKEN = "com.evberel.android.tv.child.ui.activities.WizardActivity.KEY_USER_TOKEN";
	private static final String serviceName = RegistrationLocalIntentService.class.getSimpleName();
}
