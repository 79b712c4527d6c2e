/*
 * Turns incoming push messages into one of three subclass callbacks. The payload is a JSON string
 * under the "message" key, and its key, from, type and configuration_id fields are read. The key
 * and type decide the callback: PAIRING calls onPairing, EDIT with type parent or child calls
 * onParentEdit or onChildEdit, and anything else is only logged.
 */
package com.quavomex.android.lib.parentalcontrol.push;

import android.content.Context;
import android.os.Bundle;

import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushReceiverBase extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		if (data != null) {
			String message = data.getString("message");
			String key = null;
			String fromResult = null;
			String type = null;
			String currentConfigurationId = null;
			// Each field is optional and stays null when absent. A missing or malformed message
			// throws in the JSONObject constructor before any field is read, which leaves all four
			// null, so no callback runs.
			try {
				JSONObject object = new JSONObject(message);
				if (object.has("key")) {
					key = object.getString("key");
				}
				if (object.has("from")) {
					fromResult = object.getString("from");
				}
				if (object.has("type")) {
					type = object.getString("type");
				}
				if (object.has("configuration_id")) {
					currentConfigurationId = object.getString("configuration_id");
				}
			} catch (JSONException | NullPointerException e) {
			}
			Logger.log("Key: " + key + ", From " + fromResult + ", Type: " + type + ", On: " + currentConfigurationId);
			// The comparisons ignore case, so "pairing" also matches. The from value passed on is
			// the JSON field, not the sender argument of this method.
			if ("PAIRING".equalsIgnoreCase(key)) {
				onPairing(this, currentConfigurationId, fromResult);
			} else if ("EDIT".equalsIgnoreCase(key)) {
				if ("parent".equalsIgnoreCase(type)) {
					onParentEdit(this, currentConfigurationId, fromResult);
				} else if ("child".equalsIgnoreCase(type)) {
					onChildEdit(this, currentConfigurationId, fromResult);
				}
			}
		}
	}

	public abstract void onPairing(Context context, String currentConfigurationId, String from);

	public abstract void onParentEdit(Context context, String currentConfigurationId, String from);

	public abstract void onChildEdit(Context context, String currentConfigurationId, String from);
}
