package com.quavomex.android.lib.parentalcontrol.io.belmeVel;

import android.content.Context;
import android.content.Intent;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import java.util.List;

/**
 * Writes configuration fields to the local store. With online set, it writes to the remote
 * configuration object first and then to the local store. Entries are keyed by parseID, or by
 * "Configuration" when parseID is null, matching LoadIO.
 */
public class SaveIO implements SaveContract {
    protected static SaveIO sMe;

    protected Context mContext;

    /**
     * Returns null for a null context. The first caller's application context is kept, so no
     * Activity is retained, and later calls ignore their context.
     */
    public static SaveIO getInstance(Context context) {
        if (context == null)
            return null;

        if (sMe == null)
            sMe = new SaveIO(context.getApplicationContext());
        return sMe;
    }

    public SaveIO(Context context) {
        mContext = context;
    }

    /**
     * Broadcast the app configuration changed event.
     */
    private void broadcastConfigurationEdited(String field) {
        // The extra carries only the field name, not the value, so receivers must read the value
        // back from the store.
        Intent intent = new Intent(CONFIGURATION_EDITED_ACTION);
        intent.putExtra(CONFIGURATION_EDITED_EXTRA_FIELD, field);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void saveAppList(String parseID, List<App> apps, boolean online, OnSaveCompleteListener listener) {

        // A null list saves nothing, and the listener is never called. The other list and string
        // setters behave the same way on null.
        if (apps != null) {
            saveString(parseID, "applist", App.saveListToJson(apps), online, listener);
        }
    }

    public void saveBoolean(final String parseID,
                            final String field,
                            final boolean value,
                            final boolean online,
                            final OnSaveCompleteListener listener) {

        // With no context, nothing is saved, broadcast or reported to the listener.
        if (mContext == null) return;

        // Offline saves report success synchronously, before this method returns.
        if (!online) {
            saveBooleanOffline(parseID, field, value);
            if (listener != null) listener.onSuccess();
        }

        if (online) {
            new AtomicNetworkTask<CustomObject>() {

                @Override
                public CustomObject doInBackground() {

                    // Runs on the background thread. The local copy is written only after obj.save
                    // returns, so if the load or the save throws, the local value is left
                    // unchanged.
                    CustomConfiguration obj = CustomConfiguration.load(parseID);
                    if (obj != null) {
                        obj.put(field, value);
                        obj.save(mContext);
                        saveBooleanOffline(parseID, field, value);
                    }

                    return obj;
                }

                @Override
                public void onResult(CustomObject result) {
                    if (listener != null) listener.onSuccess();
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) listener.onError();
                }
            }.execute();
        }

        // Sent on every call, offline or online. With online set, it goes out before the
        // background write finishes, so a receiver that reads the store at once may still see the
        // old value.
        broadcastConfigurationEdited(field);
    }

    public void saveBooleanOffline(String parseID, String field, boolean value) {
        Local.saveBoolean(mContext, parseID != null ? parseID : "Configuration", field, value);
    }

    @Override
    public void saveDeviceName(String parseID, String deviceName, boolean online, OnSaveCompleteListener listener) {

        if (deviceName != null) {
            saveString(parseID, "device_name", deviceName, online, listener);
        }
    }

    @Override
    public void saveDeviceSettings(String parseID, List<DeviceSetting> deviceSettings, boolean online, OnSaveCompleteListener listener) {

        if (deviceSettings != null) {
            saveString(parseID, "device_settings", DeviceSetting.saveListToJson(deviceSettings), online, listener);
        }
    }

    @Override
    public void saveEmail(String parseID, String email, boolean online, OnSaveCompleteListener listener) {

        if (email != null) {
            saveString(parseID, "email", email, online, listener);
        }
    }

    @Override
    public void saveFilteringEnabled(String parseID, boolean bool, boolean online, OnSaveCompleteListener listener) {

        saveBoolean(parseID, "filtering_enabled", bool, online, listener);
    }

    @Override
    public void saveLastLocations(String parseID, List<Location> lastLocations, boolean online, OnSaveCompleteListener listener) {

        if (lastLocations != null) {
            saveString(parseID, "last_locations", Location.saveListToJson(lastLocations), online, listener);
        }
    }

    @Override
    public void saveLocationEnabled(String parseID, boolean bool, boolean online, OnSaveCompleteListener listener) {

        saveBoolean(parseID, "location_enabled", bool, online, listener);
    }

    @Override
    public void savePin(String parseID, String pin, boolean online, OnSaveCompleteListener listener) {

        if (pin != null) {
            saveString(parseID, "pin", pin, online, listener);
        }
    }

    @Override
    public void savePlanning(String parseID, Slots planning, boolean online, OnSaveCompleteListener listener) {
        // SlotUtils.toString produces the text that LoadIO.loadPlanning parses back with
        // SlotUtils.fromString.
        if (planning != null) saveString(parseID, "planning", SlotUtils.toString(planning), online, listener);
    }

    @Override
    public void saveRequestedApps(String parseID, List<RequestedApp> requestedApps, boolean online, OnSaveCompleteListener listener) {

        if (requestedApps != null) {
            saveString(parseID, "requested_apps", RequestedApp.saveListToJson(requestedApps), online, listener);
        }
    }

    @Override
    public void saveRequestedWebsites(String parseID, List<RequestedWebsite> requestedWebsites, boolean online, OnSaveCompleteListener listener) {

        if (requestedWebsites != null) {
            saveString(parseID, "requested_websites", RequestedWebsite.saveListToJson(requestedWebsites), online, listener);
        }
    }

    @Override
    public void saveRequests(String parseID, List<Request> requests, boolean online, OnSaveCompleteListener listener) {

        if (requests != null) {
            saveString(parseID, "requests", Request.saveListToJson(requests), online, listener);
        }
    }

    @Override
    public void saveScheduleRequests(String parseID, List<ScheduleRequest> scheduleRequests, boolean online, OnSaveCompleteListener listener) {

        if (scheduleRequests != null) {
            saveString(parseID, "schedule_requests", ScheduleRequest.saveListToJson(scheduleRequests), online, listener);
        }
    }

    /**
     * Same flow as saveBoolean, except that a background error is also logged.
     */
    public void saveString(final String parseID,
                           final String field,
                           final String value,
                           final boolean online,
                           final OnSaveCompleteListener listener) {

        if (mContext == null)
            return;

        if (!online) {
            saveStringOffline(parseID, field, value);
            if (listener != null) listener.onSuccess();
        }

        if (online) {
            new AtomicNetworkTask<CustomObject>() {

                @Override
                public CustomObject doInBackground() {
                    CustomConfiguration obj = CustomConfiguration.load(parseID);
                    if (obj != null) {
                        obj.put(field, value);
                        obj.save(mContext);
                        saveStringOffline(parseID, field, value);
                    }

                    return obj;
                }

                @Override
                public void onResult(CustomObject result) {
                    if (listener != null) listener.onSuccess();
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                    Logger.log("Easy to find: " + error.getMessage());
                    if (listener != null) listener.onError();
                }
            }.execute();
        }

        broadcastConfigurationEdited(field);
    }

    public void saveStringOffline(String parseID, String field, String value) {
        Local.saveString(mContext, parseID != null ? parseID : "Configuration", field, value);
    }

    @Override
    public void saveWebsites(String parseID, List<Website> websites, boolean online, OnSaveCompleteListener listener) {

        if (websites != null) {
            saveString(parseID, "websites", Website.saveListToJson(websites), online, listener);
        }
    }
}
