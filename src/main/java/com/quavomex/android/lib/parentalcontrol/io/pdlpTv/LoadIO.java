/*
 * Reads parental-control configuration values either from local storage (offline) or from a remote
 * configuration object (online), and passes each result to a caller-supplied listener. Most typed
 * loaders call loadString or loadBoolean with a fixed key, then turn the raw value into
 * JSON-parsed lists, an integer or a Slots planning before calling their own listener. Online
 * loads fetch through CustomConfiguration.loadInBackground. When the fetch succeeds and the key
 * exists, the value is cached with Local; otherwise the locally stored copy is reported instead. A
 * shared instance bound to the application context is handed out by getInstance.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadIO implements LoadContract {

    /**
     * Action of the broadcast that loadString sends when each online string load completes,
     * whether the remote value or the local fallback was used; the extra under
     * BROADCAST_CONFIGURATION_LOAD_KEY carries the field name, e.g. "pin" or "websites".
     */
    public final static String BROADCAST_CONFIGURATION_LOAD = "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO.BROADCAST_CONFIGURATION_LOAD";
    public final static String BROADCAST_CONFIGURATION_LOAD_KEY = "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO.BROADCAST_CONFIGURATION_LOAD_KEY";

    /**
     * Created on the first getInstance call with a non-null context; later calls return this same
     * object whatever context they pass.
     */
    protected static LoadIO sMe;

    /**
     * Used for Local reads and writes and for sendBroadcast; loadString, loadBoolean and
     * loadEverything return without calling their listener when it is null.
     */
    protected Context mContext;

    public interface OnBooleanLoadedListener {
        void onBooleanLoaded(boolean loaded);
    }

    public interface OnStringLoadedListener {
        void onStringLoaded(String loadedString);
    }

    /**
     * status is the "filtering_status" string parsed as an int, or 0 when no string is available.
     */
    public interface FilteringStatusLoadedListener {
        void onFilteringStatusLoaded(int status);
    }

    public interface PriorityNumbersLoadedListener {
        void onPriorityNumbersLoad(List<Contact> contactList);
    }

    public LoadIO(Context context) {
        mContext = context;
    }

    /**
     * Returns null for a null context, so callers must check the result; the instance keeps the
     * application context rather than the caller's, since it outlives the first caller.
     */
    public static LoadIO getInstance(Context context) {
        if (context == null)
            return null;
        if (sMe == null)
            sMe = new LoadIO(context.getApplicationContext());
        return sMe;
    }

    @Override
    public void loadAppList(String config, boolean isOnline, final AppListLoadedListener listener) {
        loadString(config, isOnline, "applist", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    new AsyncTask<Void, Void, List<App>>() {
                        @Override
                        protected List<App> doInBackground(Void... params) {
                            return App.loadListFromJson(loadedString);
                        }

                        @Override
                        protected void onPostExecute(List<App> appList) {
                            // Extra entries are gathered here and added only after the loop,
                            // because adding to appList while the for-each iterates over it would
                            // throw ConcurrentModificationException.
                            ArrayList<App> subapps = new ArrayList<App>();
                            if (appList != null) {
                                for (App a : appList) {
                                    if (a.getName() != null && a.getName().contains(";")) {
                                        a.setSubApp(true);
                                        subapps.add(new App(a.getPackageName(), a.getName().split(";")[1], a.isAllowed(), false, a.isCritical(), a.isBrowser()));
                                    }
                                }
                                appList.addAll(subapps);
                            }
                            listener.onAppListLoaded(appList);
                        }
                    }.execute();
                }
            }
        });
    }


    /**
     * Same as the five-argument overload with false as the value reported when nothing is found
     * remotely or locally.
     */
    public void loadBoolean(String config, boolean isOnline, final String name, final OnBooleanLoadedListener listener) {
        loadBoolean(config, isOnline, name, false, listener);
    }

    /**
     * Offline, the local value is read and the listener is called synchronously, before this
     * method returns. Online, the result arrives later through the CustomConfiguration callback.
     */
    public void loadBoolean(String config, boolean isOnline, final String name, final boolean defaultValue, final OnBooleanLoadedListener listener) {
        if (mContext == null || listener == null) {
            return;
        }
        if (!isOnline) {
            listener.onBooleanLoaded(loadBooleanOffline(config, name, defaultValue));
        } else {
            CustomConfiguration.loadInBackground(config, new CustomObject.CustomCallback() {

                @Override
                public void done(CustomObject object, CustomException e) {
                    boolean isLoaded;
                    // The remote value is used only when the fetch reported no error and the key
                    // is present; in every other case the cached value or defaultValue is
                    // reported, so the listener is always called once. Unlike loadString, no
                    // broadcast is sent here.
                    if (e == null && object != null && object.get(name) != null) {
                        isLoaded = (Boolean) object.get(name);
                        // A null config is stored under "Configuration", the same name
                        // loadBooleanOffline reads, so a later offline read returns this value.
                        Local.saveBoolean(mContext, config != null ? config : "Configuration", name, isLoaded);
                    } else {
                        isLoaded = loadBooleanOffline(config, name, defaultValue);
                    }
                    listener.onBooleanLoaded(isLoaded);
                }
            });
        }
    }

    public boolean loadBooleanOffline(String config, String name) {
        return loadBooleanOffline(config, name, false);
    }

    /**
     * Maps a null config to "Configuration", matching the store name online loads write to.
     */
    public boolean loadBooleanOffline(String config, String name, boolean defaultValue) {
        return Local.loadBoolean(mContext, config == null ? "Configuration" : config, name, defaultValue);
    }

    public void loadChildPin(String config, boolean isOnline, ChildPinLoadedListener listener) {
        if (listener != null) {
            listener.onChildPinLoaded("1234");
        }
    }

    @Override
    public void loadDeviceName(String config, boolean isOnline, final DeviceNameLoadedListener listener) {
        loadString(config, isOnline, "device_name", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onDeviceNameLoaded(loadedString);
                }
            }
        });
    }

    @Override
    public void loadDeviceSettings(String config, boolean isOnline, final DeviceSettingsLoadedListener listener) {
        loadString(config, isOnline, "device_settings", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onDeviceSettingsLoaded(DeviceSetting.loadListFromJson(loadedString));
                }
            }
        });
    }

    @Override
    public void loadEmail(String config, boolean isOnline, final EmailLoadedListener listener) {
        loadString(config, isOnline, "email", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onEmailLoaded(loadedString);
                }
            }
        });
    }

    /**
     * Uses Protocol.FIELDS_CONFIGURATION, which maps each field name to its type, to load every
     * field in one pass. Online, a single remote fetch is made; each field present in the result
     * goes into the map and is written locally through SaveIO. Offline, each field is read from
     * local storage according to its type. In both modes the listener receives one map keyed by
     * field name.
     */
    @Override
    public void loadEverything(final String config, final boolean isOnline, final OnEverythingLoadedListener listener) {
        if (mContext == null) {
            return;
        }
        // Filled by whichever branch runs and then handed to the listener; if the online fetch
        // fails, the listener receives it empty, with no local fallback.
        final Map<String, Object> everything = new HashMap<String, Object>();
        if (isOnline) {
            CustomConfiguration.loadInBackground(config, new CustomObject.CustomCallback() {

                @Override
                public void done(CustomObject object, CustomException e) {
                    if (e == null && object != null) {
                        for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                            Object o = object.get(entry.getKey());
                            if (o != null) {
                                everything.put(entry.getKey(), o);
                                // Only string and boolean fields are persisted; a present value of
                                // any other type still goes into the map but is not saved locally.
                                switch (entry.getValue()) {
                                    case Protocol.TYPE_STRING:
                                        SaveIO.getInstance(mContext).saveString(config, entry.getKey(), (String) o, false, null);
                                        break;
                                    case Protocol.TYPE_BOOLEAN:
                                        SaveIO.getInstance(mContext).saveBoolean(config, entry.getKey(), (Boolean) o, false, null);
                                        break;
                                }
                            }
                        }
                    }
                    if (listener != null) {
                        listener.everythingIsLoaded(everything);
                    }
                }
            });
        } else {
            for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                Object o = null;
                // For types other than string and boolean, o stays null, so the field is left out
                // of the map.
                switch (entry.getValue()) {
                    case Protocol.TYPE_STRING:
                        o = loadStringOffline(config, entry.getKey());
                        break;
                    // Boolean fields fall back to false when nothing is stored, so offline they
                    // always appear in the map; string fields appear only when a non-null value
                    // comes back.
                    case Protocol.TYPE_BOOLEAN:
                        o = loadBooleanOffline(config, entry.getKey());
                        break;
                }
                if (o != null) {
                    everything.put(entry.getKey(), o);
                }
            }
            if (listener != null) {
                listener.everythingIsLoaded(everything);
            }
        }
    }

    @Override
    public void loadFilteringEnabled(String config, boolean isOnline, final FilteringEnabledLoadedListener listener) {
        loadBoolean(config, isOnline, "filtering_enabled", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean loaded) {
                if (listener != null) {
                    listener.onFilteringEnabledLoaded(loaded);
                }
            }
        });
    }

    /**
     * A null string reports 0. Any other value goes through Integer.parseInt, so a stored
     * non-numeric string throws NumberFormatException inside the string callback.
     */
    public void loadFilteringStatus(String config, boolean isOnline, final FilteringStatusLoadedListener listener) {
        loadString(config, isOnline, "filtering_status", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onFilteringStatusLoaded(loadedString == null ? 0 : Integer.parseInt(loadedString));
                }
            }
        });
    }

    /**
     * Reads "full_setting" but reports it through onNewAppsEnabledLoadedListener.
     * loadNewAppsEnabled and loadYoutubeSafeSearch use the same callback, so the callback name
     * alone does not tell which key was loaded.
     */
    public void loadIsFullSettings(String config, boolean isOnline, final NewAppsEnabledLoadedListener listener) {
        loadBoolean(config, isOnline, "full_setting", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean loaded) {
                if (listener != null) {
                    listener.onNewAppsEnabledLoadedListener(loaded);
                }
            }
        });
    }

    @Override
    public void loadLastLocations(String config, boolean isOnline, final LastLocationsLoadedListener listener) {
        loadString(config, isOnline, "last_locations", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onLastLocationsLoaded(Location.loadListFromJson(loadedString));
                }
            }
        });
    }

    @Override
    public void loadLocationEnabled(String config, boolean isOnline, final LocationEnabledLoadedListener listener) {
        loadBoolean(config, isOnline, "location_enabled", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean loaded) {
                if (listener != null) {
                    listener.onLocationEnabledLoaded(loaded);
                }
            }
        });
    }

    public void loadNewAppsEnabled(String config, boolean isOnline, final NewAppsEnabledLoadedListener listener) {
        loadBoolean(config, isOnline, "new_apps_enabled", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean loaded) {
                if (listener != null) {
                    listener.onNewAppsEnabledLoadedListener(loaded);
                }
            }
        });
    }

    @Override
    public void loadPin(String config, boolean isOnline, final PinLoadedListener listener) {
        loadString(config, isOnline, "pin", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onPinLoaded(loadedString);
                }
            }
        });
    }

    @Override
    public void loadPlanning(String config, boolean isOnline, final PlanningLoadedListener listener) {
        loadString(config, isOnline, "planning", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    Slots slot = SlotUtils.fromString(loadedString);
                    // default quotas: a full week / a full day, in seconds
                    if (slot.getQuotaWeekSeconds() == 0) {
                        slot.setQuotaWeekSeconds(604800);
                    }
                    // Each per-day SlotItem is changed in place, so a day with quota 0 reaches the
                    // listener with 86400 while nonzero quotas, such as 3600, are kept as they
                    // are.
                    for (Map.Entry<String, SlotItem> e : slot.getSlotsItems().entrySet()) {
                        if (e.getValue().getQuotaDaySeconds() == 0) {
                            e.getValue().setQuotaDaySeconds(86400);
                        }
                    }
                    listener.onPlanningLoaded(slot);
                }
            }
        });
    }

    /**
     * Parses the "priority_numbers" JSON on an AsyncTask background thread and calls the listener
     * from onPostExecute on the main thread.
     */
    public void loadPriorityNumbers(String config, boolean isOnline, final PriorityNumbersLoadedListener listener) {
        loadString(config, isOnline, "priority_numbers", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    new AsyncTask<Void, Void, List<Contact>>() {
                        @Override
                        protected List<Contact> doInBackground(Void... params) {
                            return Contact.loadListFromJson(loadedString);
                        }

                        @Override
                        protected void onPostExecute(List<Contact> contactList) {
                            listener.onPriorityNumbersLoad(contactList);
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * Synchronous local-only variant for callers that cannot wait for a callback; it reads the
     * same key that loadPriorityNumbers uses.
     */
    public List<Contact> loadPriorityNumbersOffline(String config) {
        return Contact.loadListFromJson(loadStringOffline(config, "priority_numbers"));
    }

    @Override
    public void loadRequestedApps(String config, boolean isOnline, final RequestedAppsLoadedListener listener) {
        loadString(config, isOnline, "requested_apps", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onRequestedAppsLoaded(RequestedApp.loadListFromJson(loadedString));
                }
            }
        });
    }

    @Override
    public void loadRequestedWebsites(String config, boolean isOnline, final RequestedWebsitesLoadedListener listener) {
        loadString(config, isOnline, "requested_websites", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onRequestedWebsitesLoaded(RequestedWebsite.loadListFromJson(loadedString));
                }
            }
        });
    }

    @Override
    public void loadRequests(String config, boolean isOnline, final RequestsLoadedListener listener) {
        loadString(config, isOnline, "requests", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onRequestsLoaded(Request.loadListFromJson(loadedString));
                }
            }
        });
    }

    @Override
    public void loadScheduleRequests(String config, boolean isOnline, final ScheduleRequestsLoadedListener listener) {
        loadString(config, isOnline, "schedule_requests", new OnStringLoadedListener() {

            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onScheduleRequestsLoaded(ScheduleRequest.loadListFromJson(loadedString));
                }
            }
        });
    }

    /**
     * Core string loader that most typed loaders use. Offline, the locally stored value is
     * returned synchronously through the listener. Online, the remote value is cast to String,
     * cached under config or "Configuration", and reported. On an error, a missing object or a
     * missing key, the local copy is reported instead.
     */
    public void loadString(String config, boolean isOnline, final String name, final OnStringLoadedListener listener) {
        if (mContext == null || listener == null) {
            return;
        }
        if (!isOnline) {
            listener.onStringLoaded(loadStringOffline(config, name));
        } else {
            CustomConfiguration.loadInBackground(config, new CustomObject.CustomCallback() {

                @Override
                public void done(CustomObject object, CustomException e) {
                    String loadedString;
                    if (e == null && object != null && object.get(name) != null) {
                        loadedString = (String) object.get(name);
                        Local.saveString(mContext, config != null ? config : "Configuration", name, loadedString);
                    } else {
                        loadedString = loadStringOffline(config, name);
                    }
                    // The broadcast is sent before the listener runs and regardless of whether the
                    // remote value was found, so receivers learn that the key finished loading
                    // even when the fallback value was used.
                    Intent intent = new Intent(BROADCAST_CONFIGURATION_LOAD);
                    intent.putExtra(BROADCAST_CONFIGURATION_LOAD_KEY, name);
                    mContext.sendBroadcast(intent);
                    listener.onStringLoaded(loadedString);
                }
            });
        }
    }

    /**
     * Maps a null config to "Configuration", the same store name the online branch writes to.
     */
    public String loadStringOffline(String config, String name) {
        return Local.loadString(mContext, config == null ? "Configuration" : config, name);
    }

    @Override
    public void loadWebsites(String config, boolean isOnline, final WebsitesLoadedListener listener) {
        loadString(config, isOnline, "websites", new OnStringLoadedListener() {

            @Override
            public void onStringLoaded(String loadedString) {
                if (listener != null) {
                    listener.onWebsitesLoaded(Website.loadListFromJson(loadedString));
                }
            }
        });
    }

    /**
     * Reads the "youtube_safesearch_stb" boolean, which defaults to false when absent, and reports
     * it through the shared onNewAppsEnabledLoadedListener callback.
     */
    public void loadYoutubeSafeSearch(String config, boolean isOnline, final NewAppsEnabledLoadedListener listener) {
        loadBoolean(config, isOnline, "youtube_safesearch_stb", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean loaded) {
                if (listener != null) {
                    listener.onNewAppsEnabledLoadedListener(loaded);
                }
            }
        });
    }
}
