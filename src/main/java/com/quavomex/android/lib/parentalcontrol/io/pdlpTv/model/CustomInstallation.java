/*
 * Represents this app installation as a store object in the installation table, held as one cached
 * instance per process and persisted as JSON in SharedPreferences. getCurrentInstallation returns
 * the cached instance; if there is none it restores one from the local JSON, or else builds a new
 * one filled with app, device and locale details, plus the telephony id when READ_PHONE_STATE is
 * granted. saveInBackground writes the local JSON before the remote save and again after a
 * successful one, taking the server's store object so an assigned id survives restarts. clear
 * drops both the cache and the stored JSON, so the next lookup builds afresh. The setters write
 * single attributes without saving.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.DeviceIdHelper;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.DeviceTypeUtils;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

import java.util.Locale;
import java.util.TimeZone;

public class CustomInstallation extends CustomObject {
    /**
     * Cache shared by getCurrentInstallation and clear, and filled as a side effect of each
     * CustomObject save or create that is given a context; not synchronized.
     */
    private static CustomInstallation instance;

    /**
     * Fills the store object created by CustomInstallation(Tables); used only when no stored JSON
     * restores an instance.
     */
    private CustomInstallation(Context context) {
        this(Tables.INSTALLATION);
        populateInfo(context);
    }

    private CustomInstallation(StoreObject storeObject) {
        super(Tables.INSTALLATION, storeObject);
    }

    private CustomInstallation(Tables table) {
        super(table);
    }

    /**
     * Populates an Installation with default values
     *
     * @param context
     */
    private void populateInfo(Context context) {
        // A null context leaves the object empty; getCurrentInstallation returns early on null, so
        // its calls always pass a context.
        if (context != null) {
            Logger.log("init");
            // The application context supplies app-level details, while the permission and
            // telephony lookups below use the given context.
            Context app = context.getApplicationContext();

            // Fill app details
            put("app_name", app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
            put("app_package", app.getPackageName());
            // If the package lookup fails, app_version is simply left unset.
            try {
                PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                put("app_version", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) { /* ignored */ }

            // Fill device details
            put("device_manufacturer", Build.MANUFACTURER);
            // Spaces are removed from the model name, e.g. "Model X 2" becomes "ModelX2".
            put("device_name", Build.MODEL.replace(" ", ""));
            // TV is tested before tablet, so a device both helpers match is stored as tv; anything
            // else is stored as phone.
            put("device_type", DeviceTypeUtils.isTV(context) ? "tv" : (DeviceTypeUtils.isTablet(context) ? "tablet" : "phone"));
            put("iso_country", Locale.getDefault().getCountry());
            put("iso_language", Locale.getDefault().getLanguage());
            put("timezone", TimeZone.getDefault().getDisplayName());
            put("device_id", DeviceIdHelper.getDeviceId(context));
            put("sys_version", Build.VERSION.RELEASE);

            // Any failure here, including a null telephony service, is printed and skipped, so
            // imei stays unset and isCaller reports false.
            try {
                boolean isCallerPermissionEnabled = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

                if (isCallerPermissionEnabled) {
                    put("imei", ((TelephonyManager)
                            context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses commit, so the removal is written before returning; the file and key names match those
     * read in getCurrentInstallation and written in saveInBackground.
     */
    public static void clear(Context context) {
        instance = null;

        SharedPreferences preferences = context.getSharedPreferences("CustomInstallation.LOCAL_INSTALLATION_STORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("CustomInstallation.LOCAL_INSTALLATION");
        editor.commit();
    }

    /**
     * Create a CustomInstallation from a JSON String.
     *
     * @param json A string with contents of a CustomInstallation in JSON format
     * @return A CustomInstallation, or null if json is null
     */
    public static CustomInstallation fromJson(String json) {
        if (json == null) {
            return null;
        }
        StoreObject storeObject = StoreObjectFactory.fromJson(json);

        return new CustomInstallation(storeObject);
    }

    /**
     * Get the current installation
     *
     * @param context The context
     * @return The object
     */
    public static CustomInstallation getCurrentInstallation(Context context) {
        if (context == null) {
            return null;
        }

        Logger.log("getCurrentInstallation");
        if (instance == null) {
            // Stored JSON from an earlier saveInBackground is preferred over building a new
            // installation, so an id already stored in it is reused.
            String json = Local.loadString(context, "CustomInstallation.LOCAL_INSTALLATION_STORE",
                    "CustomInstallation.LOCAL_INSTALLATION");

            instance = fromJson(json);

            // Reached on a first run or after clear; the new object carries no id until a save
            // returns one.
            if (instance == null) {
                Logger.log("==> new install");
                instance = new CustomInstallation(context);
            }
        }

        return instance;
    }

    /**
     * Converts a CustomInstallation to a JSON String
     *
     * @param install The CustomInstallation obj to be converted
     * @return The converted JSON String
     */
    public static String toJson(CustomInstallation install) {
        return (install == null || install.mStoreObject == null) ? null :
                install.mStoreObject.toJson();
    }

    /**
     * True only when an imei attribute exists and is non-empty; a missing attribute counts as
     * false.
     */
    public boolean isCaller() {
        boolean isCaller = false;

        try {
            String imei = mStoreObject.getAttributeString("imei");
            isCaller = (imei != null && !imei.isEmpty());
        } catch (StoreObjectAttributeNotFoundException e) {
        }

        return isCaller;
    }

    @Override
    public void saveInBackground(final Context context, final CustomCallback callback) {
        // The local copy is written before the network call, so the details set so far persist
        // even if the remote save fails.
        Local.saveString(context, "CustomInstallation.LOCAL_INSTALLATION_STORE", "CustomInstallation.LOCAL_INSTALLATION",
                toJson(this));
        super.saveInBackground(context, new CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                if (e == null) {
                    // Only a result carrying an id and a store object replaces the local one;
                    // otherwise the JSON written before the save stays stored.
                    if (object != null && object.getId() != null && object.mStoreObject != null) {
                        // Taking the server's store object puts the assigned id on this cached
                        // instance as well as in the stored JSON.
                        mStoreObject = object.mStoreObject;
                        Local.saveString(context,
                                "CustomInstallation.LOCAL_INSTALLATION_STORE",
                                "CustomInstallation.LOCAL_INSTALLATION",
                                toJson(CustomInstallation.this));
                    }
                }
                // The caller's callback runs after the local update, on success and on failure.
                if (callback != null) {
                    callback.done(object, e);
                }
            }
        });
    }

    public void setComputerName(String aName) {
        try {
            mStoreObject.putAttribute("computer_name", aName);
        } catch (StoreObjectAttributeWrongNameException e) {
            e.printStackTrace();
        }
    }

    public void setDeviceID(String aDeviceId) {
        try {
            mStoreObject.putAttribute("device_id", aDeviceId);
        } catch (StoreObjectAttributeWrongNameException e) {
            e.printStackTrace();
        }
    }

    public void setExeId(String exeId) {
        try {
            mStoreObject.putAttribute("user_exe_id", exeId);
        } catch (StoreObjectAttributeWrongNameException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null values are ignored for gcmid and imei, while the other setters pass them through to the
     * store object.
     */
    public void setGCMID(String gcmid) {
        if (gcmid != null) {
            try {
                mStoreObject.putAttribute("gcmid", gcmid);
            } catch (StoreObjectAttributeWrongNameException e) {
                e.printStackTrace();
            }
        }
    }

    public void setImei(String anImei) {
        if (anImei != null) {
            try {
                mStoreObject.putAttribute("imei", anImei);
            } catch (StoreObjectAttributeWrongNameException e) {
                e.printStackTrace();
            }
        }
    }

    public void setMac(String aMac) {
        try {
            mStoreObject.putAttribute("mac", aMac);
        } catch (StoreObjectAttributeWrongNameException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as the string "parent" or "child" under the type attribute.
     */
    public void setParent(boolean isParent) {
        try {
            mStoreObject.putAttribute("type", isParent ? "parent" : "child");
        } catch (StoreObjectAttributeWrongNameException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only sys_version and app_version in memory; nothing is saved here.
     */
    public void updateVersion(Context context) {
        Context app = context.getApplicationContext();
        put("sys_version", Build.VERSION.RELEASE);
        // Fill app details
        try {
            PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            put("app_version", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            /* ignored */
        }
    }
}
