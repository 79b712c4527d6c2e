/*
 * Wraps a store object in the device table and holds the trial start, trial end and promo flag as
 * plain fields. getInstance keeps one device per process, built from the first android id passed
 * in. Devices convert to and from JSON through their store object. The trial and promo queries run
 * on AtomicNetworkTask and report through listener interfaces, using zero or false values when no
 * device or an error comes back.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;

public class CustomDevice extends CustomObject {
    /**
     * Not synchronized; set once by getInstance and never reset in this class.
     */
    private static CustomDevice instance;
    private long trialStart;
    private long trialEnd;
    private boolean promoUsed;

    private CustomDevice(StoreObject storeObject) {
        super(Tables.DEVICE, storeObject);
    }

    private CustomDevice(Tables table) {
        super(table);
    }

    /**
     * The id goes into the store object created by CustomDevice(Tables); both trial fields start
     * at 0.
     */
    private CustomDevice(String id) {
        this(Tables.DEVICE);
        mStoreObject.putId(id);
        trialStart = 0;
        trialEnd = 0;
    }

    /**
     * Null json gives null rather than an empty device; trialStart, trialEnd and promoUsed are not
     * read from the JSON and keep their defaults.
     */
    public static CustomDevice fromJson(String json) {
        if (json == null) {
            return null;
        }
        StoreObject storeObject = StoreObjectFactory.fromJson(json);
        return new CustomDevice(storeObject);
    }

    /**
     * The first androidId wins: getInstance("a") then getInstance("b") both return the device with
     * id a.
     */
    public static CustomDevice getInstance(String androidId) {
        if (instance == null) {
            instance = new CustomDevice(androidId);
        }
        return instance;
    }

    /**
     * Returns null for a null device or store object; only the store attributes are serialized,
     * not the trial or promo fields.
     */
    public static String toJson(CustomDevice device) {
        return (device == null || device.mStoreObject == null) ?
                null :
                device.mStoreObject.toJson();
    }

    public void isDeviceInTrial(final onTrialLoadedListener listener) {
        // No device is fetched yet, so the listener receives zero values
        new AtomicNetworkTask() {
            public CustomDevice fetchDevice() {
                return null;
            }

            // Runs from onResult; both a null device and a null listener are tolerated.
            public void notifyResult(CustomDevice device) {
                if (listener != null) {
                    if (device != null) {
                        listener.onTrialLoaded(device.trialStart, device.trialEnd);
                    } else {
                        listener.onTrialLoaded(0L, 0L);
                    }
                }
            }

            @Override
            public Object doInBackground() {
                return fetchDevice();
            }

            @Override
            public void onError(Throwable th) {
                if (listener != null) {
                    listener.onTrialLoaded(0L, 0L);
                }
            }

            @Override
            public void onResult(Object resultObject) {
                // The cast relies on doInBackground returning a CustomDevice or null.
                notifyResult((CustomDevice) resultObject);
            }
        }.execute();
    }

    public void usePromoCode(String promo, final onPromoCodeUsedListener listener) {
        // No device is fetched yet, so the listener receives default values
        new AtomicNetworkTask() {
            public CustomDevice fetchDevice() {
                return null;
            }

            public void notifyResult(CustomDevice device) {
                if (listener != null) {
                    if (device != null) {
                        listener.onPromoCodeIUsed(device.promoUsed, device.trialEnd);
                    } else {
                        listener.onPromoCodeIUsed(false, 0L);
                    }
                }
            }

            @Override
            public Object doInBackground() {
                return fetchDevice();
            }

            @Override
            public void onError(Throwable th) {
                // Errors report false and 0, the same values as a null device.
                if (listener != null) {
                    listener.onPromoCodeIUsed(false, 0L);
                }
            }

            @Override
            public void onResult(Object resultObject) {
                notifyResult((CustomDevice) resultObject);
            }
        }.execute();
    }

    public interface onPromoCodeUsedListener {
        void onPromoCodeIUsed(boolean promoUsed, long trialEnd);
    }

    public interface onTrialLoadedListener {
        void onTrialLoaded(long trialStart, long trialEnd);
    }
}
