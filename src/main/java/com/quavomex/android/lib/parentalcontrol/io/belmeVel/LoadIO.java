/*
 * Loads configuration fields either from the remote configuration object, fetched asynchronously
 * with CustomConfiguration.loadInBackground, or from the Local store, and hands each result to a
 * listener callback. The typed public loaders delegate to loadString or loadBoolean, then convert
 * the raw value with a model's loadListFromJson or with SlotUtils.fromString before calling the
 * caller's listener. When a remote read succeeds and carries the field, the value is written into
 * Local. When the read fails or lacks the field, the Local value is used instead, so online
 * callers still get data. loadEverything walks Protocol.FIELDS_CONFIGURATION to gather every
 * listed field in one call, caching remote values through SaveIO.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomObject;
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
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads configuration fields from the remote configuration object or from the local store. A
 * successful remote read is cached locally, so later offline reads see it. Local entries are keyed
 * by configurationId, or by "Configuration" when configurationId is null, the same key SaveIO
 * writes under.
 */
public class LoadIO implements LoadContract {

    /**
     * Context passed to Local for every store read and write; each loader returns without calling
     * back when it is null.
     */
    protected Context mContext;

    /**
     * Shared instance created lazily; once set, getInstance returns it whatever Context is passed
     * later.
     */
    protected static LoadIO sMe;

    /**
     * Returns null for a null context; on the first call it builds the instance from the
     * application context, so the shared instance holds that rather than the caller's Context.
     */
    public static LoadIO getInstance(Context context) {
        if (context == null)
            return null;

        if (sMe == null) sMe = new LoadIO(context.getApplicationContext());
        return sMe;
    }

    /**
     * Callers may also build their own instances, which do not share sMe; the Context is kept
     * exactly as given.
     */
    public LoadIO(Context context) {
        mContext = context;
    }

    @Override
    public void loadAppList(String configurationId, boolean online, final AppListLoadedListener listener) {

        // loadString runs its callback only when it gets a context, so a null outer listener still
        // triggers the read, but the parsed list is then dropped.
        loadString(configurationId, online, "applist", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String data) {
                if (listener != null)
                    listener.onAppListLoaded(App.loadListFromJson(data));
            }
        });
    }

    /**
     * Offline, the callback fires synchronously before loadBoolean returns; online, it fires from
     * the loadInBackground callback.
     */
    public interface OnBooleanLoadedListener {
        public void onBooleanLoaded(boolean arg);
    }

    public void loadBoolean(String configurationId, boolean online, String field, OnBooleanLoadedListener listener) {
        // The default is false, used when neither the remote object nor the local store supplies
        // the field.
        loadBoolean(configurationId, online, field, false, listener);
    }

    public void loadBoolean(String configurationId,
                            boolean online,
                            final String field,
                            final boolean defaultValue,
                            final OnBooleanLoadedListener listener) {

        // With no context or no listener, nothing is read and no callback ever fires, so code
        // waiting on the listener is not notified.
        if (mContext == null || listener == null) return;

        if (!online) {
            listener.onBooleanLoaded(loadBooleanOffline(configurationId, field, defaultValue));
            return;
        }

        // Fetches the whole configuration object by id, although only the requested field is used.
        CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject obj, CustomException e) {
                boolean result;
                // The remote value is taken only if there was no error, an object came back and
                // the field is set; for example, a network error or a never-set field both fall
                // back to the local value or defaultValue.
                if (e == null && obj != null && obj.get(field) != null) {
                    // The remote field is unboxed by cast, so it must hold a Boolean.
                    result = (boolean) obj.get(field);
                    // Caches the fresh value under the same key loadBooleanOffline reads, so a
                    // later offline call returns it.
                    Local.saveBoolean(mContext, configurationId != null ? configurationId : "Configuration", field, result);
                } else {
                    result = loadBooleanOffline(configurationId, field, defaultValue);
                }

                listener.onBooleanLoaded(result);
            }
        });
    }

    public boolean loadBooleanOffline(String configurationId, String field) {
        return loadBooleanOffline(configurationId, field, false);
    }

    /**
     * A null configurationId maps to the "Configuration" key, the same key the online branch
     * caches under.
     */
    public boolean loadBooleanOffline(String configurationId, String field, boolean defaultValue) {
        return Local.loadBoolean(mContext, configurationId != null ? configurationId : "Configuration", field, defaultValue);
    }

    @Override
    public void loadDeviceName(String configurationId, boolean online, final DeviceNameLoadedListener listener) {

        loadString(configurationId, online, "device_name", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onDeviceNameLoaded(result);
            }
        });
    }

    @Override
    public void loadDeviceSettings(String configurationId, boolean online, final DeviceSettingsLoadedListener listener) {

        loadString(configurationId, online, "device_settings", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onDeviceSettingsLoaded(DeviceSetting.loadListFromJson(result));
            }
        });
    }

    @Override
    public void loadEmail(String configurationId, boolean online, final EmailLoadedListener listener) {

        loadString(configurationId, online, "email", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onEmailLoaded(result);
            }
        });
    }

    @Override
    public void loadEverything(String configurationId, boolean online, final OnEverythingLoadedListener listener) {

        // No context means no callback at all, unlike a failed fetch, which still reports an empty
        // map.
        if (mContext == null) return;

        // Result map keyed by field name; only non-null values are added, so a missing key means
        // the field was unavailable.
        final Map<String, Object> everything = new HashMap<>();

        if (online) {

            CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject obj, CustomException e) {

                    // On a failed fetch the listener gets the still-empty map, and local data is
                    // not consulted.
                    if (e != null || obj == null) {
                        if (listener != null) listener.everythingIsLoaded(everything);
                        return;
                    }

                    // Only fields listed in Protocol.FIELDS_CONFIGURATION are copied; each entry's
                    // value is a type code that picks the SaveIO writer used to cache it.
                    for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {

                        Object value = obj.get(entry.getKey());
                        if (value == null) continue;

                        everything.put(entry.getKey(), value);

                        // Caching goes through SaveIO with online false, so each field is written
                        // locally and also broadcasts a configuration-edited event; values with
                        // other type codes are returned but not cached.
                        switch (entry.getValue()) {

                            case Protocol.TYPE_BOOLEAN:
                                SaveIO.getInstance(mContext).saveBoolean(configurationId, entry.getKey(), (boolean) value, false, null);
                                break;

                            case Protocol.TYPE_STRING:
                                SaveIO.getInstance(mContext).saveString(configurationId, entry.getKey(), (String) value, false, null);
                                break;
                        }
                    }

                    if (listener != null) listener.everythingIsLoaded(everything);
                }
            });
        } else {

            // Boolean fields always produce a boxed value here, with the false default, so they
            // always appear in the map; string fields appear only when loadStringOffline returns
            // non-null.
            for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {

                Object value;

                switch (entry.getValue()) {
                    case Protocol.TYPE_BOOLEAN:
                        value = loadBooleanOffline(configurationId, entry.getKey());
                        break;

                    case Protocol.TYPE_STRING:
                        value = loadStringOffline(configurationId, entry.getKey());
                        break;

                    // Type codes other than boolean and string are left out of the offline result.
                    default:
                        value = null;

                }
                if (value != null) everything.put(entry.getKey(), value);
            }

            // Offline, the listener runs synchronously before loadEverything returns.
            if (listener != null) listener.everythingIsLoaded(everything);
        }
    }

    @Override
    public void loadFilteringEnabled(String configurationId, boolean online, final FilteringEnabledLoadedListener listener) {

        loadBoolean(configurationId, online, "filtering_enabled", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean arg) {
                if (listener != null) listener.onFilteringEnabledLoaded(arg);
            }
        });
    }

    @Override
    public void loadLastLocations(String configurationId, boolean online, final LastLocationsLoadedListener listener) {

        loadString(configurationId, online, "last_locations", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onLastLocationsLoaded(Location.loadListFromJson(result));
            }
        });
    }

    @Override
    public void loadLocationEnabled(String configurationId, boolean online, final LocationEnabledLoadedListener listener) {

        loadBoolean(configurationId, online, "location_enabled", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean arg) {
                if (listener != null) listener.onLocationEnabledLoaded(arg);
            }
        });
    }

    @Override
    public void loadPin(String configurationId, boolean online, final PinLoadedListener listener) {

        loadString(configurationId, online, "pin", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onPinLoaded(result);
            }
        });
    }

    @Override
    public void loadPlanning(String configurationId, boolean online, final PlanningLoadedListener listener) {

        loadString(configurationId, online, "planning", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) {
                    // The planning field is a string; SaveIO.savePlanning writes it with
                    // SlotUtils.toString, and it is decoded here with SlotUtils.fromString.
                    listener.onPlanningLoaded(SlotUtils.fromString(result));
                }
            }
        });
    }

    @Override
    public void loadRequestedApps(String configurationId, boolean online, final RequestedAppsLoadedListener listener) {

        loadString(configurationId, online, "requested_apps", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onRequestedAppsLoaded(RequestedApp.loadListFromJson(result));
            }
        });
    }

    @Override
    public void loadRequestedWebsites(String configurationId, boolean online, final RequestedWebsitesLoadedListener listener) {

        loadString(configurationId, online, "requested_websites", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onRequestedWebsitesLoaded(RequestedWebsite.loadListFromJson(result));
            }
        });
    }

    @Override
    public void loadRequests(String configurationId, boolean online, final RequestsLoadedListener listener) {

        loadString(configurationId, online, "requests", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onRequestsLoaded(Request.loadListFromJson(result));
            }
        });
    }

    @Override
    public void loadScheduleRequests(String configurationId, boolean online, final ScheduleRequestsLoadedListener listener) {

        loadString(configurationId, online, "schedule_requests", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                if (listener != null) listener.onScheduleRequestsLoaded(ScheduleRequest.loadListFromJson(result));
            }
        });
    }

    /**
     * Callback for loadString, fired once per call that passes the context and listener checks,
     * with whatever value was chosen.
     */
    public interface OnStringLoadedListener {
        public void onStringLoaded(String arg);
    }

    /**
     * Same flow as loadBoolean without a default: local read offline, and remote read online with
     * local caching or local fallback.
     */
    public void loadString(String configurationId, boolean online, final String field, final OnStringLoadedListener listener) {

        if (mContext == null || listener == null) return;

        if (!online) {
            listener.onStringLoaded(loadStringOffline(configurationId, field));
            return;
        }

        CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject obj, CustomException e) {

                String result;
                // The remote value is used only if the fetch succeeded and the field is set;
                // otherwise the local copy is used.
                if (e == null && obj != null && obj.get(field) != null) {
                    // Cast, so the remote field must hold a String.
                    result = (String) obj.get(field);
                    // Writes under the same key loadStringOffline reads, so the next offline load
                    // returns this value.
                    Local.saveString(mContext, configurationId != null ? configurationId : "Configuration", field, result);
                } else {
                    result = loadStringOffline(configurationId, field);
                }

                listener.onStringLoaded(result);
            }
        });
    }

    /**
     * Passes no default, so the result for an absent field is whatever Local.loadString returns.
     */
    public String loadStringOffline(String configurationId, String field) {
        return Local.loadString(mContext, configurationId != null ? configurationId : "Configuration", field);
    }

    @Override
    public void loadWebsites(String configurationId, boolean online, final WebsitesLoadedListener listener) {

        loadString(configurationId, online, "websites", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String result) {
                // The websites string is parsed into a list with Website.loadListFromJson, the
                // counterpart of SaveIO.saveWebsites' saveListToJson.
                if (listener != null) listener.onWebsitesLoaded(Website.loadListFromJson(result));
            }
        });
    }
}
