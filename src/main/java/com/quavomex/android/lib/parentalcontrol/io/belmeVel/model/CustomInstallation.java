/*
 * Represents this app installation in the remote store and keeps a JSON copy of it in local
 * storage. getCurrentInstallation returns one shared instance, restored from that copy or built
 * fresh from package, device, locale and timezone details. saveInBackground writes the local copy,
 * saves remotely, and on success adopts the server's store object and rewrites the copy, so the
 * assigned id persists across restarts.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.DeviceTypeUtils;
import com.belmevel.backend.client.android.Attributes;
import com.belmevel.backend.client.android.DeviceTypes;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.Types;

import java.util.Locale;
import java.util.TimeZone;

public class CustomInstallation extends CustomObject {

	/**
	 * Shared current installation, created lazily by getCurrentInstallation.
	 */
	private static CustomInstallation instance;

	private CustomInstallation(Tables table) {
		super(table);
	}

	private CustomInstallation(StoreObject storeobject) {
		super(Tables.INSTALLATION, storeobject);
	}

	private CustomInstallation(Context context) {
		this(Tables.INSTALLATION);
		populateLocalInfo(context);
	}

	/**
	 * A null context adds nothing; a missing package entry only skips app_version.
	 */
	private void populateLocalInfo(Context context) {
		if(context != null) {
			Context appContext = context.getApplicationContext();

			put("app_name", appContext
					.getApplicationInfo()
					.loadLabel(appContext.getPackageManager())
					.toString()
			);
			put("app_package", appContext.getPackageName());
			try {
				put("app_version", appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) { }
			put("device_manufacturer", Build.MANUFACTURER);
			put("device_name", Build.MODEL);
			put("device_type", DeviceTypeUtils.isTablet(appContext) ? "tablet" : "phone");
			put("iso_country", Locale.getDefault().getCountry());
			put("iso_language", Locale.getDefault().getLanguage());
			put("timezone", TimeZone.getDefault().getDisplayName());

			// The device type is set as a known attribute rather than through put like the other
			// details.
			mStoreObject.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_DEVICE_TYPE, DeviceTypes.ANDROID);
		}
	}

	////////////////////////////////////////////////////////////
	// PUBLIC STUFF

	public static CustomInstallation fromJson(String installation){
		CustomInstallation customInstallation = null;

		if(installation != null) {
			StoreObject store = StoreObjectFactory.fromJson(installation);
			customInstallation = new CustomInstallation(store);
		}

		return customInstallation;
	}

	public static String toJson(CustomInstallation installation) {
		String json = null;

		if(installation != null && installation.mStoreObject != null) {
			json = installation.mStoreObject.toJson();
		}

		return json;
	}

	public static CustomInstallation getCurrentInstallation(Context context) {
		CustomInstallation installation = null;

		// A null context returns null without reading or creating the instance, even if one
		// already exists.
		if(context != null) {
			if (instance == null) {
				// These store and key strings must match those in saveInBackground, or the saved
				// copy is never found.
				instance = fromJson(Local.loadString(context,
						"com.quavomex.android.lib.parentalcontrol.io.model.CustomInstallation.LOCAL_INSTALLATION_STORE",
						"com.quavomex.android.lib.parentalcontrol.io.model.CustomInstallation.LOCAL_INSTALLATION"));

				if (instance == null) {
					instance = new CustomInstallation(context);
				}
			}

			installation = instance;
		}

		return installation;
	}

	@Override
	public void saveInBackground(final Context context, final CustomCallback callback) {
		// For a new installation the copy written before the network save has no server id yet;
		// the success path below replaces it.
		Local.saveString(context,
				"com.quavomex.android.lib.parentalcontrol.io.model.CustomInstallation.LOCAL_INSTALLATION_STORE",
				"com.quavomex.android.lib.parentalcontrol.io.model.CustomInstallation.LOCAL_INSTALLATION",
				CustomInstallation.toJson(CustomInstallation.this));

		super.saveInBackground(context, new CustomCallback() {
			@Override
			public void done(CustomObject customObject, CustomException e) {
				// Only a successful save that returned an id and a store object replaces
				// mStoreObject; the caller's callback gets the original result either way.
				if(e == null && customObject != null && customObject.getId() != null && customObject.mStoreObject != null) {
					mStoreObject = customObject.mStoreObject;

					Local.saveString(context,
							"com.quavomex.android.lib.parentalcontrol.io.model.CustomInstallation.LOCAL_INSTALLATION_STORE",
							"com.quavomex.android.lib.parentalcontrol.io.model.CustomInstallation.LOCAL_INSTALLATION",
							CustomInstallation.toJson(CustomInstallation.this));
				}

				if(callback != null) {
					callback.done(customObject, e);
				}
			}
		});
	}

	public void setGCMID(String id) {
		// A null id is ignored and leaves any earlier value in place.
		if(id != null) {
			mStoreObject.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_GCMID, id);
		}
	}

	public void setParent(boolean isParent) {
		mStoreObject.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_TYPE, isParent ? Types.PARENT : Types.CHILD);
	}

}
