/*
 * Declares reads of a device's stored configuration, such as email, PIN, name, schedule, app and
 * website lists, requests, locations and feature switches, with one method per item and one nested
 * listener per result type. No method returns a value; each hands its result to the listener
 * passed as its last argument, so callers continue inside that callback. Every load also takes a
 * boolean child flag alongside the id, and loadEverything gathers results into a single map
 * instead of typed values.
 */
package com.quavomex.android.lib.parentalcontrol.io.contracts;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;

import java.util.List;
import java.util.Map;

public interface LoadContract {

    /**
     * Receives the combined result of loadEverything as untyped values keyed by string, so a
     * consumer must know each key and cast its value to the matching type, such as the lists used
     * by the other listeners.
     */
    public interface OnEverythingLoadedListener {
        void everythingIsLoaded(Map<String, Object> map);
    }

    public interface AppListLoadedListener {
        void onAppListLoaded(List<App> appList);
    }

    public interface DeviceNameLoadedListener {
        void onDeviceNameLoaded(String deviceName);
    }

    public interface DeviceSettingsLoadedListener {
        void onDeviceSettingsLoaded(List<DeviceSetting> deviceSettingList);
    }

    public interface ChildPinLoadedListener {
        void onChildPinLoaded(String pin);
    }

    public interface EmailLoadedListener {
        void onEmailLoaded(String email);
    }

    public interface FilteringEnabledLoadedListener {
        void onFilteringEnabledLoaded(boolean isFilteringEnabled);
    }
    public interface NewAppsEnabledLoadedListener {
        void onNewAppsEnabledLoadedListener(boolean isNewAppsBlocked);
    }

    public interface LastLocationsLoadedListener {
        void onLastLocationsLoaded(List<Location> lastLocations);
    }

    public interface LocationEnabledLoadedListener {
        void onLocationEnabledLoaded(boolean isLocationTrackingEnabled);
    }

    public interface PinLoadedListener {
        void onPinLoaded(String pin);
    }

    /**
     * Planning arrives as a single Slots object rather than a list, matching the Slots value that
     * savePlanning takes in the save contract.
     */
    public interface PlanningLoadedListener {
        void onPlanningLoaded(Slots slots);
    }

    public interface RequestedAppsLoadedListener {
        void onRequestedAppsLoaded(List<RequestedApp> requestedApps);
    }

    public interface RequestedWebsitesLoadedListener {
        void onRequestedWebsitesLoaded(List<RequestedWebsite> requestedWebsites);
    }

    public interface RequestsLoadedListener {
        void onRequestsLoaded(List<Request> requests);
    }

    public interface ScheduleRequestsLoadedListener {
        void onScheduleRequestsLoaded(List<ScheduleRequest> scheduleRequests);
    }

    public interface WebsitesLoadedListener {
        void onWebsitesLoaded(List<Website> websites);
    }

	public void loadEverything(String deviceId, boolean child, OnEverythingLoadedListener everythingLoadedListener);

	/**
	 * The four loads from here to loadPlanning name their key installId, while loadEverything and
	 * the loads after the Filtering marker name it deviceId; both are plain strings, so the
	 * compiler cannot catch one passed for the other.
	 */
	public void loadEmail(String installId, boolean child, EmailLoadedListener emailLoadedListener);

    public void loadPin(String installId, boolean child, PinLoadedListener pinLoadedListener);

    public void loadDeviceName(String installId, boolean child, DeviceNameLoadedListener deviceNameLoadedListener);

    public void loadPlanning(String installId, boolean child, PlanningLoadedListener planningLoadedListener);

	// Filtering
	public void loadAppList(String deviceId, boolean child, AppListLoadedListener appListLoadedListener);

    public void loadWebsites(String deviceId, boolean child, WebsitesLoadedListener websitesLoadedListener);

    public void loadDeviceSettings(String deviceId, boolean child, DeviceSettingsLoadedListener deviceSettingsLoadedListener);

    public void loadRequestedApps(String deviceId, boolean child, RequestedAppsLoadedListener requestedAppsLoadedListener);

    public void loadRequestedWebsites(String deviceId, boolean child, RequestedWebsitesLoadedListener requestedWebsitesLoadedListener);

    public void loadRequests(String deviceId, boolean child, RequestsLoadedListener requestsLoadedListener);

    public void loadScheduleRequests(String deviceId, boolean child, ScheduleRequestsLoadedListener scheduleRequestsLoadedListener);

    /**
     * Locations come back as a list of the same element type that saveLastLocations writes.
     */
    public void loadLastLocations(String deviceId, boolean child, LastLocationsLoadedListener lastLocationsLoadedListener);

    /**
     * Feature switches are reported as a plain boolean, with no separate case in the signature for
     * a value that was never stored.
     */
    public void loadLocationEnabled(String deviceId, boolean child, LocationEnabledLoadedListener locationEnabledLoadedListener);

    public void loadFilteringEnabled(String deviceId, boolean child, FilteringEnabledLoadedListener filteringEnabledLoadedListener);

}
