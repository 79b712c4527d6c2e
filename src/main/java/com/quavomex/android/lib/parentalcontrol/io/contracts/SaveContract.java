/*
 * Declares writes of the same configuration items that the load contract reads, each taking the
 * target id, the new value, a boolean notify flag and a completion listener. Results come back
 * only through OnSaveCompleteListener, which splits the outcome into onSuccess and onError with no
 * error detail; its sub-interface adds a variant carrying a CustomObject payload. The two string
 * constants give fixed keys for signalling an edited configuration.
 */
package com.quavomex.android.lib.parentalcontrol.io.contracts;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;

import java.util.List;

public interface SaveContract {
    /**
     * Both values are this interface's fully qualified name followed by the constant's own name,
     * which keeps them distinct from keys defined in other packages.
     */
    public static final String CONFIGURATION_EDITED_ACTION = "com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract.CONFIGURATION_EDITED_ACTION";
    public static final String CONFIGURATION_EDITED_EXTRA_FIELD = "com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract.CONFIGURATION_EDITED_EXTRA_FIELD";

    public interface OnSaveCompleteListener {
        void onSuccess();
        void onError();
    }
    /**
     * An implementation must supply all three callbacks; every save method here accepts the base
     * type, so which of onSuccess or onSuccessWithRes fires is left to the saver.
     */
    public interface OnSaveCompleteWithResListener extends OnSaveCompleteListener {
        void onSuccessWithRes(CustomObject customObject);
    }

	/**
	 * The final modifier on an interface parameter does not bind implementations, which may
	 * declare it either way.
	 */
	public void saveEmail(String installId, String email, boolean notify, final OnSaveCompleteListener saveCompleteListener);

	public void savePin(String deviceId, String pin, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    public void savePlanning(String installId, Slots slots, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    public void saveDeviceSettings(String deviceId, List<DeviceSetting> deviceSettings, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

	public void saveDeviceName(String deviceId, String deviceName, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

	public void saveWebsites(String deviceId, List<Website> websites, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

	public void saveAppList(String deviceId, List<App> appList, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    /**
     * List-valued saves take the complete list for the device; nothing in the signature marks
     * single items as added or removed.
     */
    public void saveRequests(String deviceId, List<Request> requestList, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    public void saveRequestedApps(String deviceId, List<RequestedApp> appList, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    public void saveRequestedWebsites(String deviceId, List<RequestedWebsite> websites, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    public void saveScheduleRequests(String deviceId, List<ScheduleRequest> scheduleRequestList, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    public void saveLastLocations(String deviceId, List<Location> locations, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    public void saveLocationEnabled(String deviceId, boolean isEnabled, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

    public void saveFilteringEnabled(String deviceId, boolean isEnabled, boolean notify, OnSaveCompleteListener onSaveCompleteListener);

}
