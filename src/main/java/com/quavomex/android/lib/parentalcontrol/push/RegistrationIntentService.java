/*
 * Fetches a push registration token on the IntentService worker thread, where the blocking
 * InstanceID.getToken call can run. The token is then saved through one of two InitIO back ends,
 * chosen by the PROJECT extra.
 */
package com.quavomex.android.lib.parentalcontrol.push;

import android.app.IntentService;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService() {
		super(serviceName);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.log("==> Registering GCM Yeahh");
		// Everything is caught, so a token failure or a save failure only logs.
		try {
			// A missing extra means project 0. Values other than 0 and 1 fetch and save nothing.
			int project = intent.getIntExtra("PROJECT", 0);
			InstanceID instanceID = InstanceID.getInstance(this);
			if (project == 0) {
				String token = instanceID.getToken("58922637611", "GCM");
				Logger.log("GCM Registration Token: " + token);
				InitIO.getInstance(this).saveGCMID(token, null);
			} else if (project == 1) {
				String token = instanceID.getToken("982378754284", "GCM");
				Logger.log("GCM Registration Token: " + token);
				com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO.getInstance(this).saveGCMID(token, null);
			}
		} catch (Exception e) {
			Logger.log("Failed to complete token refresh");
		}
	}

	/**
	 * Used as the worker thread name passed to the IntentService constructor.
	 */
	private static final String serviceName = RegistrationIntentService.class.getSimpleName();
}
