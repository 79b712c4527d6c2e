/*
 * Carries out requests the child device receives, then clears them from storage. Only the location
 * code does anything: it looks up whether location is enabled and, if so, asks LocationHelper for
 * a single location fix.
 */
package com.belmevel.android.child.utils;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.belmevel.android.child.core.Session;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestHelper
{

    private static void requestUniqueLocation(final Context context)
    {
        final Session session = Session.getInstance(context);
        // The enabled flag arrives through a listener, so the one-off request happens only if
        // loadLocationEnabled calls back with true.
        LoadIO.getInstance(context).loadLocationEnabled(session.getUserId(), session.isOnline(), new LoadContract.LocationEnabledLoadedListener()
        {
            @Override
            public void onLocationEnabledLoaded(boolean locationEnabled)
            {
                if(locationEnabled)
                    LocationHelper.getInstance(context).uniqueRequest();
            }
        });
    }

    public static void handleRequests(Context context, List<Request> requests)
    {
        // Check if params are set
        if(context == null || requests == null || requests.isEmpty())
            return;

        for(Request r : requests)
        {
            if(r == null)
                continue;
            // Codes other than location are skipped, yet they are still removed by the save below.
            switch (r.getCode())
            {
                case "location":
                    requestUniqueLocation(context);
                    break;
            }
        }

        // Clear requests after handling them
        Session session = Session.getInstance(context);
        // Saving an empty list clears every stored request, handled or not, with no completion
        // listener.
        SaveIO.getInstance(context).saveRequests(session.getUserId(), new ArrayList<Request>(), session.isOnline(), null);
    }

}
