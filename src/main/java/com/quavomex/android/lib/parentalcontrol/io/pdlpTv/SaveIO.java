/*
 * Persists a device's configuration fields. Each field is written either only to local key-value
 * storage or, when sync is true, also to a remote CustomConfiguration found by id and saved inside
 * a background AtomicNetworkTask. Most typed savers turn their value into a JSON or plain string,
 * or a boolean, and pass it to saveString or saveBoolean under a fixed field key. Those two paths,
 * and the stats path, broadcast CONFIGURATION_EDITED_ACTION with the field name. Results reach an
 * OnSaveCompleteListener, and some paths also hand the saved object to an
 * OnSaveCompleteWithResListener. getInstance shares one instance built on the application context.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implements SaveContract. A write that goes through saveString or saveBoolean with sync false
 * finishes before the call returns. With sync true the method returns at once, and the listener is
 * called later from the task's result or error callback.
 */
public class SaveIO implements SaveContract {

    /**
     * Used for broadcasts, SharedPreferences, Local storage, remote saves and the feature check.
     * getInstance supplies the application context, so the singleton does not hold an Activity.
     */
    protected Context mContext;

    /**
     * Created by the first getInstance call with a non-null context. The context passed to any
     * later call is ignored.
     */
    protected static SaveIO sMe;

    public SaveIO(Context context) {
        mContext = context;
    }

    /**
     * The intent carries the edited field name as an extra so receivers can tell which setting
     * changed.
     */
    private void broadcastConfigurationEdited(String field) {
        Intent intent = new Intent(CONFIGURATION_EDITED_ACTION);
        intent.putExtra(CONFIGURATION_EDITED_EXTRA_FIELD, field);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns null for a null context rather than throwing, so callers that pass a possibly null
     * context must check the result.
     */
    public static SaveIO getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (sMe == null) {
            sMe = new SaveIO(context.getApplicationContext());
        }
        return sMe;
    }

    /**
     * Deletes the remote configuration for id in the background and then empties the
     * SharedPreferences file named by id. The listener's onSuccess is called even when no remote
     * configuration was found.
     */
    public void delete(final String id, final OnSaveCompleteListener listener) {
        new AtomicNetworkTask() {

            @Override
            public Object doInBackground() {
                return compute();
            }

            @Override
            public void onResult(Object o) {
                deliver((CustomObject) o);
            }

            @Override
            public void onError(final Throwable error) {
                // Only the message is logged here; the listener then gets onError with no details.
                Logger.log("Easy to find: " + error.getMessage());
                if (listener != null) {
                    listener.onError();
                }
            }

            public CustomObject compute() {
                final CustomConfiguration configuration = CustomConfiguration.load(id);
                if (configuration != null) {
                    // Runs only when a remote configuration exists for id; a missing one is not
                    // treated as an error.
                    configuration.delete(mContext);
                }
                // The preferences file is cleared whatever the outcome above. commit writes
                // synchronously, which is acceptable because compute runs in doInBackground.
                SharedPreferences.Editor prefs = mContext.getSharedPreferences(id, Context.MODE_PRIVATE).edit();
                prefs.clear();
                prefs.commit();
                // May be null, so an OnSaveCompleteWithResListener can receive null after a delete
                // where nothing was found remotely.
                return configuration;
            }

            public void deliver(final CustomObject customResult) {
                if (listener != null) {
                    listener.onSuccess();
                    // onSuccess always comes first; the result-carrying callback follows only for
                    // listeners of the extended type.
                    if (listener instanceof OnSaveCompleteWithResListener) {
                        ((OnSaveCompleteWithResListener) listener).onSuccessWithRes(customResult);
                    }
                }
            }
        }.execute();
    }

    /**
     * Two-stage first upload. LoadIO first gathers every stored value for id, and only its
     * callback builds and saves a new remote configuration. The method itself returns before
     * anything is written.
     */
    public void firstSave(final String id, final OnSaveCompleteListener listener) {
        final LoadContract.OnEverythingLoadedListener localListener = new LoadContract.OnEverythingLoadedListener() {

            @Override
            public void everythingIsLoaded(final Map<String, Object> everything) {
                new AtomicNetworkTask() {

                    @Override
                    public Object doInBackground() {
                        return compute();
                    }

                    @Override
                    public void onResult(Object o) {
                        deliver((CustomObject) o);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        // Unlike the other error paths, this one also prints the stack trace
                        // before logging the message and calling onError.
                        error.printStackTrace();
                        Logger.log("Easy to find: " + error.getMessage());
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    public CustomObject compute() {
                        // Stays null until the remote save below produces an object, and it is
                        // what deliver passes to the listener.
                        CustomConfiguration configuration = null;
                        final CustomConfiguration data = new CustomConfiguration();
                        for (final Map.Entry<String, Object> entry : everything.entrySet()) {
                            // Every loaded value is stored as text. String.valueOf turns a Boolean
                            // true into "true" and a null value into the string "null".
                            data.put(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        // Attaches the exe id of the user currently held by UserIO.
                        data.setExeId(UserIO.getInstance(mContext).getUser().getUserExeId());
                        data.put("id", id);
                        // The installation's device_id is stored under the key mac; device_name is
                        // copied under the same key on the next line.
                        data.put("mac", CustomInstallation.getCurrentInstallation(mContext).get("device_id").toString());
                        data.put("device_name", CustomInstallation.getCurrentInstallation(mContext).get("device_name").toString());
                        if (data != null) {
                            // The object returned by save is wrapped in a new CustomConfiguration.
                            // The local copy below is therefore taken from what the save returned,
                            // not from the map built above.
                            final CustomObject saved = data.save(mContext);
                            configuration = new CustomConfiguration(saved);
                            // Mirrors each field listed in Protocol.FIELDS_CONFIGURATION from the
                            // saved object into local storage. Fields typed as string or boolean
                            // are written; other types and absent values are skipped.
                            for (final Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                                final Object value = configuration.get(entry.getKey());
                                if (value != null) {
                                    switch (entry.getValue()) {
                                        case Protocol.TYPE_STRING:
                                            // sync is false and no listener is given, so this
                                            // writes locally only. It still broadcasts a
                                            // configuration-edited intent for the field.
                                            getInstance(mContext).saveString(id, entry.getKey(), (String) value, false, null);
                                            break;
                                        case Protocol.TYPE_BOOLEAN:
                                            getInstance(mContext).saveBoolean(id, entry.getKey(), (Boolean) value, false, null);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        return configuration;
                    }

                    public void deliver(final CustomObject customResult) {
                        if (listener != null) {
                            listener.onSuccess();
                            if (listener instanceof OnSaveCompleteWithResListener) {
                                ((OnSaveCompleteWithResListener) listener).onSuccessWithRes(customResult);
                            }
                        }
                    }
                }.execute();
            }
        };
        // The false argument is passed through to loadEverything unchanged. The save above runs
        // only when loadEverything reports back through localListener.
        LoadIO.getInstance(mContext).loadEverything(id, false, localListener);
    }

    /**
     * When stats is null nothing is saved and the listener is never called. Otherwise both strings
     * go to the stats path without a current id.
     */
    public void saveAllStats(final String id, final String stats, final String appsStats,
                             final boolean sync, final OnSaveCompleteListener listener) {
        if (stats != null) {
            saveStatsStringOnly(id, stats, appsStats, null, sync, listener);
        }
    }

    /**
     * Merges each sub-app with the main app of the same package, then saves the result as JSON
     * under applist. The merge runs in AsyncTask's background step; the save is started from
     * onPostExecute.
     */
    public void saveAppList(final String id, final List<App> apps, final String currentId,
                            final boolean sync, final OnSaveCompleteListener listener) {
        // A null list does nothing and never calls the listener.
        if (apps != null) {
            new AsyncTask<Void, Void, String>() {

                protected String buildJson(final Void... arg0) {
                    final ArrayList<App> appsArray = new ArrayList<>();
                    final ArrayList<Integer> mainAppIndices = new ArrayList<>();

                    for (final App app : apps) {
                        // Builds new App objects, so the name and flag changes below do not touch
                        // the caller's list.
                        appsArray.add(new App(app.getPackageName(),
                                app.getName(), app.isAllowed(), app.isSubApp(),
                                app.isCritical(), app.isBrowser()));
                    }

                    //Set sub apps name to which they belong
                    for (final App subApp : appsArray) {
                        // Sub-apps with a null name are left as they are and never mark their main
                        // app for removal.
                        if (subApp.getName() != null && subApp.isSubApp()) {
                            int index = 0;
                            for (final App mainApp : appsArray) {
                                // The main app in this package gives its name, which is appended
                                // after a semicolon, and its critical, allowed and browser flags.
                                // If several main apps share the package, each one appends its
                                // name in turn.
                                if (!mainApp.isSubApp() && mainApp.getPackageName().equals(subApp.getPackageName())) {
                                    subApp.setName(subApp.getName() + ";" + mainApp.getName());
                                    subApp.setCritical(mainApp.isCritical());
                                    subApp.setAllowed(mainApp.isAllowed());
                                    subApp.setBrowser(mainApp.isBrowser());
                                    // Each main-app index is recorded once, even when several
                                    // sub-apps point to the same main app.
                                    if (!mainAppIndices.contains(index)) mainAppIndices.add(index);
                                }
                                index++;
                            }
                        }
                    }

                    // Indices are removed from highest to lowest so that each removal does not
                    // shift the positions still waiting to be removed. Example: main A at 0, main
                    // B at 1, sub S of A at 2. Index 0 is recorded, S becomes "S;A", and removing
                    // 0 leaves [B, S].
                    Collections.sort(mainAppIndices, Collections.reverseOrder());

                    for (final int i : mainAppIndices) {
                        // i is a primitive int, so ArrayList.remove(int) removes by position, not
                        // by value.
                        appsArray.remove(i);
                    }

                    return App.saveListToJson(appsArray);
                }

                protected void saveJson(String result) {
                    // Both branches have the same effect, because the overload without currentId
                    // passes null to the one that takes it.
                    if (currentId == null) {
                        saveString(id, "applist", result, sync, listener);
                    } else {
                        saveString(id, "applist", result, currentId, sync, listener);
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Runs on AsyncTask's background thread, so building the list and its JSON
                    // stays off the calling thread.
                    return buildJson(params);
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs on the main thread. With sync false the listener is therefore called
                    // there, not on the thread that called saveAppList.
                    saveJson(result);
                }
            }.execute();
        }
    }

    @Override
    public void saveAppList(final String id, final List<App> apps, final boolean sync,
                            final OnSaveCompleteListener listener) {
        // Same as the full overload with no current id attached to a synced save.
        saveAppList(id, apps, null, sync, listener);
    }

    public void saveBirthday(final String id, final String birthday, final boolean sync,
                             final OnSaveCompleteListener listener) {
        // Unlike most savers here, a null birthday is not filtered out and is passed on to
        // saveString.
        saveString(id, "birthday", birthday, sync, listener);
    }

    /**
     * With sync false the value is stored locally and onSuccess is called synchronously. With sync
     * true the remote configuration is loaded in the background, updated, saved, and only then
     * mirrored locally.
     */
    public void saveBoolean(final String id, final String key, final boolean value,
                            final boolean sync, final OnSaveCompleteListener listener) {
        // With no context nothing happens, including no listener callback and no broadcast.
        if (mContext != null) {
            if (!sync) {
                saveBooleanOffline(id, key, value);
                if (listener != null) {
                    listener.onSuccess();
                }
            }
            if (sync) {
                new AtomicNetworkTask() {

                    @Override
                    public Object doInBackground() {
                        return compute();
                    }

                    @Override
                    public void onResult(Object o) {
                        deliver((CustomObject) o);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    public CustomObject compute() {
                        final CustomConfiguration configuration = CustomConfiguration.load(id);
                        if (configuration != null) {
                            configuration.put(key, value);
                            configuration.save(mContext);
                            // The local copy is written only when the remote configuration
                            // existed. If it is missing, the remote object is not created and
                            // local storage stays unchanged, yet deliver still reports success.
                            saveBooleanOffline(id, key, value);
                        }
                        return configuration;
                    }

                    // This deliver calls only onSuccess, so an OnSaveCompleteWithResListener never
                    // gets the saved object from a boolean save.
                    public void deliver(final CustomObject customResult) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }.execute();
            }
            // Sent as soon as the work is scheduled, so in sync mode receivers can see the intent
            // before the remote save finishes.
            broadcastConfigurationEdited(key);
        }
    }

    public void saveBooleanOffline(final String id, final String key, final boolean value) {
        // A null id stores the value under the "Configuration" name instead of a per-id store.
        Local.saveBoolean(mContext, (id == null) ? "Configuration" : id, key, value);
    }

    public void saveCanCall(final String id, final boolean sync, final OnSaveCompleteListener listener) {
        // false when there is no context or the device reports no telephony feature, for example a
        // tablet without a phone radio.
        final boolean canCall = (mContext != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
        saveBoolean(id, "has_phone_call", canCall, sync, listener);
    }

    @Override
    public void saveDeviceName(final String id, final String deviceName, final boolean sync,
                               final OnSaveCompleteListener listener) {
        if (deviceName != null) {
            // A null device name is skipped entirely, so the listener gets no callback.
            saveString(id, "device_name", deviceName, sync, listener);
        }
    }

    @Override
    public void saveDeviceSettings(final String id, final List<DeviceSetting> deviceSettings,
                                   final boolean sync, final OnSaveCompleteListener listener) {
        if (deviceSettings != null) {
            // The settings list is serialized to a JSON string by DeviceSetting, and that string
            // is saved under device_settings.
            saveString(id, "device_settings", DeviceSetting.saveListToJson(deviceSettings), sync, listener);
        }
    }

    @Override
    public void saveEmail(final String id, final String email, final boolean sync,
                          final OnSaveCompleteListener listener) {
        if (email != null) {
            saveString(id, "email", email, sync, listener);
        }
    }

    public void saveExeId(final String id, final OnSaveCompleteListener listener) {
        // A fixed value, not the current user's exe id as used in firstSave and the stats path.
        final String exeId = "c00f531a2a93ed3f52169cd98e73d3fd";
        // sync is false, so this writes locally only and calls onSuccess before returning.
        saveString(id, "user_exe_id", exeId, false, listener);
    }

    @Override
    public void saveFilteringEnabled(final String id, final boolean filteringEnabled,
                                     final boolean sync, final OnSaveCompleteListener listener) {
        saveBoolean(id, "filtering_enabled", filteringEnabled, sync, listener);
    }

    public void saveFilteringStatus(final String id, final int filteringStatus,
                                    final boolean sync, final OnSaveCompleteListener listener) {
        // The int is stored as its decimal text, so a status of 2 is saved as "2".
        saveString(id, "filtering_status", String.valueOf(filteringStatus), sync, listener);
    }

    @Override
    public void saveLastLocations(final String id, final List<Location> lastLocations,
                                  final boolean sync, final OnSaveCompleteListener listener) {
        if (lastLocations != null) {
            // Locations are serialized to JSON by Location.saveListToJson and saved as one string
            // under last_locations.
            saveString(id, "last_locations", Location.saveListToJson(lastLocations), sync, listener);
        }
    }

    @Override
    public void saveLocationEnabled(final String id, final boolean locationEnabled,
                                    final boolean sync, final OnSaveCompleteListener listener) {
        saveBoolean(id, "location_enabled", locationEnabled, sync, listener);
    }

    public void saveName(final String id, final String name, final boolean sync,
                         final OnSaveCompleteListener listener) {
        // As with birthday, a null name is passed on instead of being skipped.
        saveString(id, "name", name, sync, listener);
    }

    public void saveNewAppsEnabled(final String id, final boolean newAppsEnabled,
                                   final boolean sync, final OnSaveCompleteListener listener) {
        saveBoolean(id, "new_apps_enabled", newAppsEnabled, sync, listener);
    }

    @Override
    public void savePin(final String id, final String pin, final boolean sync, final OnSaveCompleteListener listener) {
        if (pin != null) {
            saveString(id, "pin", pin, sync, listener);
        }
    }

    @Override
    public void savePlanning(final String id, final Slots slots,
                             final boolean sync, final OnSaveCompleteListener listener) {
        // Before saving, each day's intervals that start before noon and run past it are split at
        // noon. This edits the caller's Slots object in place.
        if (slots != null) {
            for (final String day : slots.getSlotsItems().keySet()) {
                SlotItem slotItem = slots.getSlotsItems().get(day);
                // New pieces are collected and added after the loop, because adding to
                // getStartDurations while iterating it would break the iteration.
                ArrayList<StartDuration> startDurationsToAdd = new ArrayList<>();
                for (StartDuration startDuration : slotItem.getStartDurations()) {
                    if (startDuration.getStartHour() < 12) {
                        int end = startDuration.getStartSeconds() + startDuration.getDuration();
                        // An interval ending exactly at 43200 seconds, which is noon, is left
                        // whole. Example: a start at 36000 seconds with a duration of 14400 ends
                        // at 50400. The difference is 7200, so the first piece is shortened to
                        // 7200 and a new piece of 7200 starts at 43200.
                        if (end > 12 * 3600) {
                            int difference = end - 12 * 3600;
                            startDuration.setDuration(startDuration.getDuration() - difference);
                            StartDuration splittedStartDuration = new StartDuration(12 * 3600, difference);
                            startDurationsToAdd.add(splittedStartDuration);
                        }
                    }
                }
                slotItem.getStartDurations().addAll(startDurationsToAdd);
            }
            // The adjusted slots are turned into a string by SlotUtils and saved under planning.
            saveString(id, "planning", SlotUtils.toString(slots), sync, listener);
        }
    }

    @Override
    public void saveRequestedApps(final String id, final List<RequestedApp> requestedApps,
                                  final boolean sync, final OnSaveCompleteListener listener) {
        if (requestedApps != null) {
            // Requested apps are written as one JSON string under requested_apps; a null list
            // skips the save and the listener.
            saveString(id, "requested_apps", RequestedApp.saveListToJson(requestedApps), sync, listener);
        }
    }

    @Override
    public void saveRequestedWebsites(final String id, final List<RequestedWebsite> requestedWebsites,
                                      final boolean sync, final OnSaveCompleteListener listener) {
        if (requestedWebsites != null) {
            // Same pattern for requested websites, using RequestedWebsite's JSON form.
            saveString(id, "requested_websites", RequestedWebsite.saveListToJson(requestedWebsites),
                    sync, listener);
        }
    }

    @Override
    public void saveRequests(final String id, final List<Request> requests,
                             final boolean sync, final OnSaveCompleteListener listener) {
        if (requests != null) {
            // Requests are written as one JSON string under requests; a null list skips the save
            // and the listener.
            saveString(id, "requests", Request.saveListToJson(requests), sync, listener);
        }
    }

    @Override
    public void saveScheduleRequests(final String id, final List<ScheduleRequest> scheduleRequests,
                                     final boolean sync, final OnSaveCompleteListener listener) {
        if (scheduleRequests != null) {
            // Schedule requests are written as one JSON string under schedule_requests.
            saveString(id, "schedule_requests", ScheduleRequest.saveListToJson(scheduleRequests),
                    sync, listener);
        }
    }

    public void saveSecureSpace(final String id, final boolean secureSpace,
                                final boolean sync, final OnSaveCompleteListener listener) {
        // Saved as a boolean under secure_space through the same offline or remote path as other
        // boolean settings.
        saveBoolean(id, "secure_space", secureSpace, sync, listener);
    }

    /**
     * Only the sync path stores anything. With sync false nothing is written, the listener is
     * never called, and only the two broadcasts are sent.
     */
    public void saveStatsStringOnly(final String id, final String stats, final String appsStats,
                                    final String currentId, final boolean sync,
                                    final OnSaveCompleteListener listener) {
        if (mContext != null) {
            if (sync) {
                new AtomicNetworkTask() {

                    @Override
                    public Object doInBackground() {
                        return compute();
                    }

                    @Override
                    public void onResult(Object o) {
                        deliver((CustomObject) o);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        Logger.log("Easy to find: " + error.getMessage());
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    // Builds a fresh configuration object instead of loading the existing one by
                    // id. The saved object holds just the stats, identity and caller fields set
                    // here.
                    public CustomObject compute() {
                        final String exeId = UserIO.getInstance(mContext).getUser().getUserExeId();
                        final CustomConfiguration data = new CustomConfiguration();
                        data.put("stats", stats);
                        // apps_stats and current_id are included only when they are non-null, so
                        // null values never overwrite remote fields here.
                        if (appsStats != null) {
                            data.put("apps_stats", appsStats);
                        }
                        data.put("id", id);
                        data.put("user_exe_id", exeId);
                        // Tags the remote save with the calling operation, following the same
                        // "save_" convention as the single-field saveString.
                        data.put("_caller", "save_stats");
                        if (currentId != null) {
                            data.put("current_id", currentId);
                        }
                        return data.save(mContext);
                    }

                    public void deliver(final CustomObject customResult) {
                        if (listener != null) {
                            listener.onSuccess();
                            if (listener instanceof OnSaveCompleteWithResListener) {
                                ((OnSaveCompleteWithResListener) listener).onSuccessWithRes(customResult);
                            }
                        }
                    }
                }.execute();
            }
            // Both stats fields are announced even when appsStats is null.
            broadcastConfigurationEdited("stats");
            broadcastConfigurationEdited("apps_stats");
        }
    }

    public void saveStatsStringOnly(final String id, final String stats, final String appsStats,
                                    final boolean sync, final OnSaveCompleteListener listener) {
        // Convenience overload with no current id.
        saveStatsStringOnly(id, stats, appsStats, null, sync, listener);
    }

    /**
     * Writes two fields in one remote save and mirrors both locally. Only field1 is broadcast, and
     * unlike the single-field version no _caller tag is set.
     */
    public void saveString(final String id, final String field1, final String value1, final String field2,
                           final String value2, final String currentId,
                           final boolean sync, final OnSaveCompleteListener listener) {
        if (mContext != null) {
            if (!sync) {
                saveStringOffline(id, field1, value1);
                // The second field is written right after the first, so a store keyed by id gets
                // both values in the same call.
                saveStringOffline(id, field2, value2);
                if (listener != null) {
                    listener.onSuccess();
                }
            }
            if (sync) {
                new AtomicNetworkTask() {

                    @Override
                    public Object doInBackground() {
                        return compute();
                    }

                    @Override
                    public void onResult(Object o) {
                        deliver((CustomObject) o);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        Logger.log("Easy to find: " + error.getMessage());
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    public CustomObject compute() {
                        final CustomConfiguration configuration = CustomConfiguration.load(id);
                        if (configuration != null) {
                            configuration.put(field1, value1);
                            configuration.put(field2, value2);
                            // The local copies are written only if the remote configuration was
                            // found, before the remote save runs.
                            saveStringOffline(id, field1, value1);
                            saveStringOffline(id, field2, value2);
                            if (currentId != null) {
                                configuration.put("current_id", currentId);
                            }
                            configuration.save(mContext);
                        }
                        return configuration;
                    }

                    public void deliver(final CustomObject customResult) {
                        if (listener != null) {
                            listener.onSuccess();
                            if (listener instanceof OnSaveCompleteWithResListener) {
                                ((OnSaveCompleteWithResListener) listener).onSuccessWithRes(customResult);
                            }
                        }
                    }
                }.execute();
            }
            broadcastConfigurationEdited(field1);
        }
    }

    /**
     * Main string path that the typed savers funnel into. currentId is added to the remote object
     * only in sync mode and is ignored when sync is false.
     */
    public void saveString(final String id, final String field, final String value, final String currentId,
                           final boolean sync, final OnSaveCompleteListener listener) {
        if (mContext != null) {
            if (!sync) {
                saveStringOffline(id, field, value);
                if (listener != null) {
                    listener.onSuccess();
                }
            }
            if (sync) {
                new AtomicNetworkTask() {

                    @Override
                    public Object doInBackground() {
                        return compute();
                    }

                    @Override
                    public void onResult(Object o) {
                        deliver((CustomObject) o);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        Logger.log("Easy to find: " + error.getMessage());
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    public CustomObject compute() {
                        final CustomConfiguration configuration = CustomConfiguration.load(id);
                        if (configuration != null) {
                            configuration.put(field, value);
                            // The local copy is written before the remote save, and only when the
                            // remote configuration exists.
                            saveStringOffline(id, field, value);
                            if (currentId != null) {
                                configuration.put("current_id", currentId);
                            }
                            // The caller tag is derived from the field name, so a save of pin is
                            // tagged "save_pin".
                            configuration.put("_caller", "save_" + field);
                            configuration.save(mContext);
                        }
                        return configuration;
                    }

                    public void deliver(final CustomObject customResult) {
                        if (listener != null) {
                            listener.onSuccess();
                            if (listener instanceof OnSaveCompleteWithResListener) {
                                ((OnSaveCompleteWithResListener) listener).onSuccessWithRes(customResult);
                            }
                        }
                    }
                }.execute();
            }
            // Broadcast on the calling thread right after scheduling, before any remote result is
            // known.
            broadcastConfigurationEdited(field);
        }
    }

    public void saveString(final String id, final String field, final String value, final boolean sync,
                           final OnSaveCompleteListener listener) {
        // Convenience overload with no current id, used by most typed savers.
        saveString(id, field, value, null, sync, listener);
    }

    public void saveStringOffline(final String id, final String key, final String value) {
        // A null id falls back to the "Configuration" store, the same rule saveBooleanOffline
        // uses.
        Local.saveString(mContext, (id == null) ? "Configuration" : id, key, value);
    }

    @Override
    public void saveWebsites(final String id, final List<Website> websites,
                             final boolean sync, final OnSaveCompleteListener listener) {
        if (websites != null) {
            // Websites are serialized to JSON by Website.saveListToJson and saved under websites;
            // a null list does nothing.
            saveString(id, "websites", Website.saveListToJson(websites), sync, listener);
        }
    }

}
