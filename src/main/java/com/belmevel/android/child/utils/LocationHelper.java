package com.belmevel.android.child.utils;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.activities.LocationSettingsActivity;

import java.util.List;

/**
 * Location of the device: checks of the location settings and permission, and one-shot or
 * recurring fixes, each added to the configuration's last locations.
 */
public class LocationHelper
{
    /**
     * Time between two fixes of the recurring request
     */
    private static final long RECURRING_INTERVAL_MS = 15 * 60 * 1000;
    /**
     * Play services' status code of a failure a screen can resolve
     */
    private static final int STATUS_RESOLUTION_REQUIRED = 6;

    private static LocationHelper sMe;

    private final Context mContext;
    private final LocationManager mLocationManager;

    private final LocationListener mUniqueListener = new FixListener();
    private final LocationListener mRecurringListener = new FixListener();

    /**
     * The helper of the context's application (one per app).
     */
    public static synchronized LocationHelper getInstance(Context context)
    {
        if (sMe == null || sMe.mContext != context.getApplicationContext())
            sMe = new LocationHelper(context.getApplicationContext());
        return sMe;
    }

    private LocationHelper(Context context)
    {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The enabled provider to ask, the network one first; null when location is off.
     */
    private String getProvider()
    {
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return LocationManager.NETWORK_PROVIDER;
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return LocationManager.GPS_PROVIDER;
        return null;
    }

    /**
     * The fix goes first in the stored list of last locations (timestamp in seconds).
     */
    private void saveFix(android.location.Location fix)
    {
        final Location location = new Location(fix.getTime() / 1000, fix.getLatitude(), fix.getLongitude());
        final Session session = Session.getInstance(mContext);
        LoadIO.getInstance(mContext).loadLastLocations(session.getUserId(), session.isOnline(), new LoadContract.LastLocationsLoadedListener()
        {
            @Override
            public void onLastLocationsLoaded(List<Location> lastLocations)
            {
                SaveIO.getInstance(mContext).saveLastLocations(session.getUserId(), Location.addLocation(lastLocations, location), session.isOnline(), null);
            }
        });
    }

    public boolean isLocationPermOK()
    {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with requestCode.
     */
    public void resolvePermission(Activity activity, int requestCode)
    {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    /**
     * State 0: a provider is on. 1: location is off, the status opens the location settings.
     * 2: the device has no provider to switch on. The answer comes before this returns.
     */
    public void areLocationSettingsOK(LocationSettingsLoaded listener)
    {
        if (listener == null)
            return;

        List<String> providers = mLocationManager.getAllProviders();
        if (!providers.contains(LocationManager.NETWORK_PROVIDER) && !providers.contains(LocationManager.GPS_PROVIDER))
        {
            listener.onLocationSettingsLoaded(2, null);
        }
        else if (getProvider() == null)
        {
            PendingIntent settings = PendingIntent.getActivity(mContext, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            listener.onLocationSettingsLoaded(1, new Status(STATUS_RESOLUTION_REQUIRED, null, settings));
        }
        else
        {
            listener.onLocationSettingsLoaded(0, null);
        }
    }

    /**
     * The settings screen returns to the activity's onActivityResult with requestCode.
     */
    public void resolveSettings(Status status, Activity activity, int requestCode)
    {
        if (status == null)
            return;
        try
        {
            status.startResolutionForResult(activity, requestCode);
        }
        catch (IntentSender.SendIntentException e)
        {
            Logger.log("Location settings not opened: " + e.getMessage());
        }
    }

    /**
     * One fix (the single update ends by itself). Without permission or with location off nothing
     * is asked and the location settings screen opens, so the child can fix them.
     */
    public void uniqueRequest()
    {
        String provider = getProvider();
        if (provider != null && isLocationPermOK())
            mLocationManager.requestSingleUpdate(provider, mUniqueListener, Looper.getMainLooper());
        else
            LocationSettingsActivity.start(mContext);
    }

    /**
     * A fix every RECURRING_INTERVAL_MS until stopRecurringRequest. Without permission or with
     * location off nothing is asked and the location settings screen opens, so the child can fix
     * them.
     */
    public void startRecurringRequest()
    {
        String provider = getProvider();
        if (provider != null && isLocationPermOK())
            mLocationManager.requestLocationUpdates(provider, RECURRING_INTERVAL_MS, 0, mRecurringListener, Looper.getMainLooper());
        else
            LocationSettingsActivity.start(mContext);
    }

    public void stopRecurringRequest()
    {
        mLocationManager.removeUpdates(mRecurringListener);
    }

    private class FixListener implements LocationListener
    {
        @Override
        public void onLocationChanged(android.location.Location location)
        {
            saveFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    }

    public interface LocationSettingsLoaded
    {
        void onLocationSettingsLoaded(int state, Status status);
    }
}
