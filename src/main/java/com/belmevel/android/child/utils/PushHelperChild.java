/*
 * Reacts on the child device to fields edited remotely, as reported to onFieldEdited by the
 * PushHelper base class. A changed requests JSON is parsed and handed to RequestHelper, and a
 * toggled location flag starts or stops recurring location requests through LocationHelper. Most
 * other edits only choose a notification text. When a text was chosen, one notification with the
 * app name as title is posted at the end of the method.
 */
package com.belmevel.android.child.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.utils.PushHelper;
import com.belmevel.android.child.R;

import java.util.List;

public class PushHelperChild extends PushHelper
{

    public PushHelperChild(Context context, String userId)
    {
        super(context, userId);
    }

    /**
     * Returns null instead of a helper when either argument is null, so callers must check the
     * result; otherwise a new instance is built on every call.
     */
    public static PushHelperChild getInstance(Context context, String userId)
    {
        // Check if params are set
        if(context == null || userId == null)
            return null;

        return new PushHelperChild(context, userId);
    }

    /**
     * fieldName is the edited field name, and before and current are its old and new values. A null
     * or unrecognized name shows nothing.
     */
    @Override
    protected void onFieldEdited(String fieldName, Object before, Object current)
    {
        // Text of the notification to display, if any
        String notificationText = null;
        if(fieldName != null)
        {
            switch (fieldName)
            {
                // Requests are compared as raw JSON strings, so an identical payload is not parsed
                // or handled again, and a null new value is ignored.
                case "requests":
                    // Real-time requests
                    String oldRawRequests = (String)before;
                    String newRawRequests = (String)current;
                    if(newRawRequests != null && !newRawRequests.equals(oldRawRequests))
                    {
                        List<Request> requests = Request.loadListFromJson(newRawRequests);
                        // Requests produce no notification; RequestHelper acts on them and then
                        // clears the stored list.
                        RequestHelper.handleRequests(mContext, requests);
                    }
                    break;
                case "filtering_enabled":
                    // Both values are unboxed from Boolean, so a null before or current throws
                    // NullPointerException here; no text is set when the flag did not change.
                    boolean oldFilteringEnabled = (boolean)before;
                    boolean currentFilteringEnabled = (boolean)current;
                    if(oldFilteringEnabled != currentFilteringEnabled)
                    {
                        if(currentFilteringEnabled)
                            notificationText = mContext.getString(R.string.push_helper_notif_filtering_on);
                        else
                            notificationText = mContext.getString(R.string.push_helper_notif_filtering_off);
                    }
                    break;
                case "location_enabled":
                    boolean oldLocationEnabled = (boolean)before;
                    boolean currentLocationEnabled = (boolean)current;
                    if(oldLocationEnabled != currentLocationEnabled)
                    {
                        // Location tracking follows the flag: enabling starts recurring requests
                        // and disabling stops them, besides choosing the notification text.
                        if(currentLocationEnabled)
                        {
                            notificationText = mContext.getString(R.string.push_helper_notif_geoloc_on);
                            // Make sure location request is running
                            LocationHelper.getInstance(mContext).startRecurringRequest();
                        }
                        else
                        {
                            notificationText = mContext.getString(R.string.push_helper_notif_geoloc_off);
                            // Make sure location request isn't running
                            LocationHelper.getInstance(mContext).stopRecurringRequest();
                        }
                    }
                    break;
                // device_name and device_settings edits are accepted but show nothing, like any
                // field name not listed here.
                case "device_name":
                    break;
                // These cases notify on every edit without comparing before and current.
                case "planning":
                    notificationText = mContext.getString(R.string.push_helper_notif_planning_edited);
                    break;
                case "websites":
                    notificationText = mContext.getString(R.string.push_helper_notif_websites_edited);
                    break;
                case "applist":
                    notificationText = mContext.getString(R.string.push_helper_notif_applist_edited);
                    break;
                case "pin":
                    notificationText = mContext.getString(R.string.push_helper_notif_pin_edited);
                    break;
                case "device_settings":
                    break;
                case "schedule_requests":
                    notificationText = mContext.getString(R.string.push_helper_notif_schedule_requests_edited);
                    break;
            }
        }

        if(notificationText != null)
        {
            // Display notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_edit)
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(notificationText);

            NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed notification id makes each new edit notice replace the previous one
            // instead of stacking.
            notificationManager.notify(4654988, builder.build());
        }
    }
}
