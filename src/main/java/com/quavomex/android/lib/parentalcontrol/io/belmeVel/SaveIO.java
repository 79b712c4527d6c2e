/*
 * Writes configuration fields to the Local store. When online is set, it instead runs an
 * AtomicNetworkTask that loads the remote configuration object, puts the field, saves it and then
 * copies the value locally. The typed public savers skip null inputs, turn lists into JSON or
 * planning slots into a string, and delegate to saveString or saveBoolean. Each call that passes
 * those two methods' context check ends by broadcasting a configuration-edited intent naming the
 * field. LoadIO reads the same local keys and calls this class to cache the fields it fetches in
 * loadEverything.
 */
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
 * configuration object first and then to the local store. Entries are keyed by configurationId,
 * or by "Configuration" when configurationId is null, matching LoadIO.
 */
public class SaveIO implements SaveContract {
    /**
     * Shared instance created lazily; once set, getInstance returns it whatever Context is passed
     * later.
     */
    protected static SaveIO sMe;

    protected Context mContext;

    /**
     * Returns null for a null context; the first call builds the instance from the application
     * context, which then serves later calls.
     */
    public static SaveIO getInstance(Context context) {
        if (context == null)
            return null;

        if (sMe == null)
            sMe = new SaveIO(context.getApplicationContext());
        return sMe;
    }

    /**
     * Stores the Context as given; the local writes and the broadcast both need it.
     */
    public SaveIO(Context context) {
        mContext = context;
    }

    /**
     * Broadcast the app configuration changed event.
     */
    private void broadcastConfigurationEdited(String field) {
        // The action and extra key are constants inherited from SaveContract; receivers read the
        // edited field name from the extra.
        Intent intent = new Intent(CONFIGURATION_EDITED_ACTION);
        intent.putExtra(CONFIGURATION_EDITED_EXTRA_FIELD, field);
        // sendBroadcast delivers the intent to every receiver registered for the action.
        mContext.sendBroadcast(intent);
    }

    @Override
    public void saveAppList(String configurationId, List<App> apps, boolean online, OnSaveCompleteListener listener) {

        // A null list is ignored entirely: nothing is written or broadcast, and the listener is
        // never called; the other savers that check for null behave the same way.
        if (apps != null) {
            saveString(configurationId, "applist", App.saveListToJson(apps), online, listener);
        }
    }

    public void saveBoolean(final String configurationId,
                            final String field,
                            final boolean value,
                            final boolean online,
                            final OnSaveCompleteListener listener) {

        // Without a context, nothing is saved or broadcast and the listener is not called.
        if (mContext == null) return;

        // Offline path: a synchronous local write, then success is reported at once.
        if (!online) {
            saveBooleanOffline(configurationId, field, value);
            if (listener != null) listener.onSuccess();
        }

        if (online) {
            // Online path: the local write happens inside the task, only after the remote save,
            // instead of in the offline branch above.
            new AtomicNetworkTask<CustomObject>() {

                @Override
                public CustomObject doInBackground() {

                    // CustomConfiguration.load fetches the remote object inside the task's
                    // doInBackground.
                    CustomConfiguration obj = CustomConfiguration.load(configurationId);
                    // If no object is loaded, nothing is written remotely or locally, and the null
                    // object becomes the task result.
                    if (obj != null) {
                        obj.put(field, value);
                        obj.save(mContext);
                        // The local copy is updated only after obj.save returns, so a throw from
                        // save skips the local write.
                        saveBooleanOffline(configurationId, field, value);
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

        // The broadcast is sent right after the task starts, not when it completes, so with online
        // set the new value may not yet be stored when receivers get it.
        broadcastConfigurationEdited(field);
    }

    public void saveBooleanOffline(String configurationId, String field, boolean value) {
        // A null configurationId maps to the "Configuration" key, the same key LoadIO reads.
        Local.saveBoolean(mContext, configurationId != null ? configurationId : "Configuration", field, value);
    }

    @Override
    public void saveDeviceName(String configurationId, String deviceName, boolean online, OnSaveCompleteListener listener) {

        if (deviceName != null) {
            saveString(configurationId, "device_name", deviceName, online, listener);
        }
    }

    @Override
    public void saveDeviceSettings(String configurationId, List<DeviceSetting> deviceSettings, boolean online, OnSaveCompleteListener listener) {

        if (deviceSettings != null) {
            saveString(configurationId, "device_settings", DeviceSetting.saveListToJson(deviceSettings), online, listener);
        }
    }

    @Override
    public void saveEmail(String configurationId, String email, boolean online, OnSaveCompleteListener listener) {

        if (email != null) {
            saveString(configurationId, "email", email, online, listener);
        }
    }

    @Override
    public void saveFilteringEnabled(String configurationId, boolean enabled, boolean online, OnSaveCompleteListener listener) {

        // Booleans are always saved; there is no null check, unlike the string and list savers.
        saveBoolean(configurationId, "filtering_enabled", enabled, online, listener);
    }

    @Override
    public void saveLastLocations(String configurationId, List<Location> lastLocations, boolean online, OnSaveCompleteListener listener) {

        if (lastLocations != null) {
            saveString(configurationId, "last_locations", Location.saveListToJson(lastLocations), online, listener);
        }
    }

    @Override
    public void saveLocationEnabled(String configurationId, boolean enabled, boolean online, OnSaveCompleteListener listener) {

        saveBoolean(configurationId, "location_enabled", enabled, online, listener);
    }

    @Override
    public void savePin(String configurationId, String pin, boolean online, OnSaveCompleteListener listener) {

        if (pin != null) {
            saveString(configurationId, "pin", pin, online, listener);
        }
    }

    @Override
    public void savePlanning(String configurationId, Slots planning, boolean online, OnSaveCompleteListener listener) {
        // Planning slots are stored as one string made by SlotUtils.toString; LoadIO.loadPlanning
        // decodes it with SlotUtils.fromString.
        if (planning != null) saveString(configurationId, "planning", SlotUtils.toString(planning), online, listener);
    }

    @Override
    public void saveRequestedApps(String configurationId, List<RequestedApp> requestedApps, boolean online, OnSaveCompleteListener listener) {

        if (requestedApps != null) {
            saveString(configurationId, "requested_apps", RequestedApp.saveListToJson(requestedApps), online, listener);
        }
    }

    @Override
    public void saveRequestedWebsites(String configurationId, List<RequestedWebsite> requestedWebsites, boolean online, OnSaveCompleteListener listener) {

        if (requestedWebsites != null) {
            saveString(configurationId, "requested_websites", RequestedWebsite.saveListToJson(requestedWebsites), online, listener);
        }
    }

    @Override
    public void saveRequests(String configurationId, List<Request> requests, boolean online, OnSaveCompleteListener listener) {

        if (requests != null) {
            saveString(configurationId, "requests", Request.saveListToJson(requests), online, listener);
        }
    }

    @Override
    public void saveScheduleRequests(String configurationId, List<ScheduleRequest> scheduleRequests, boolean online, OnSaveCompleteListener listener) {

        if (scheduleRequests != null) {
            saveString(configurationId, "schedule_requests", ScheduleRequest.saveListToJson(scheduleRequests), online, listener);
        }
    }

    /**
     * Same flow as saveBoolean: a local write with immediate success when offline, and a remote
     * save followed by a local write when online, then a broadcast in both cases.
     */
    public void saveString(final String configurationId,
                           final String field,
                           final String value,
                           final boolean online,
                           final OnSaveCompleteListener listener) {

        if (mContext == null)
            return;

        if (!online) {
            saveStringOffline(configurationId, field, value);
            if (listener != null) listener.onSuccess();
        }

        if (online) {
            new AtomicNetworkTask<CustomObject>() {

                @Override
                public CustomObject doInBackground() {
                    // Loads the remote object by id; a null result skips both the remote and the
                    // local write.
                    CustomConfiguration obj = CustomConfiguration.load(configurationId);
                    if (obj != null) {
                        obj.put(field, value);
                        obj.save(mContext);
                        // The local write follows the remote save, so a throw from the save leaves
                        // the local value unchanged.
                        saveStringOffline(configurationId, field, value);
                    }

                    return obj;
                }

                @Override
                public void onResult(CustomObject result) {
                    if (listener != null) listener.onSuccess();
                }

                @Override
                public void onError(Throwable error) {
                    // The error's stack trace and message are both logged before the listener is
                    // told.
                    error.printStackTrace();
                    Logger.log("Easy to find: " + error.getMessage());
                    if (listener != null) listener.onError();
                }
            }.execute();
        }

        broadcastConfigurationEdited(field);
    }

    public void saveStringOffline(String configurationId, String field, String value) {
        // A null configurationId is stored under "Configuration", matching
        // LoadIO.loadStringOffline.
        Local.saveString(mContext, configurationId != null ? configurationId : "Configuration", field, value);
    }

    @Override
    public void saveWebsites(String configurationId, List<Website> websites, boolean online, OnSaveCompleteListener listener) {

        if (websites != null) {
            saveString(configurationId, "websites", Website.saveListToJson(websites), online, listener);
        }
    }
}
