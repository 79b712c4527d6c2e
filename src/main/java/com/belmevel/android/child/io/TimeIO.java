/*
 * Posts an empty JSON object to the backend's "time" endpoint on an AsyncTask and reads the
 * utc_time field of the reply. The value is handed to a listener on the main thread.
 */
package com.belmevel.android.child.io;

import android.os.AsyncTask;

import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.google.gson.JsonParser;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;

/**
 * Gets the trusted time from the backend, to check the device's clock against.
 */
public class TimeIO
{
    public interface TimeRequestCompleteListener
    {
        void onTimeRequestComplete(long utcTime);
    }

    /**
     * Asks in the background for the current UTC time in ms. The listener gets it on the main
     * thread; without an answer it is not called, as there is nothing to check against.
     */
    public static void getTime(final TimeRequestCompleteListener listener)
    {
        new AsyncTask<Void, Void, Long>()
        {
            @Override
            protected Long doInBackground(Void... params)
            {
                try
                {
                    // A null reply counts as no answer and yields null, the same as an error.
                    String reply = BelmeVelBackendCore.post("time", "{}");
                    // Expects a JSON object with a numeric "utc_time". A missing field, a reply
                    // that is not an object or malformed JSON each throw a RuntimeException, which
                    // is caught below.
                    return reply == null ? null : JsonParser.parseString(reply).getAsJsonObject().get("utc_time").getAsLong();
                }
                catch (StoreObjectNetworkException | RuntimeException e)
                {
                    Logger.log("No UTC time: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Long utcTime)
            {
                // A null here means the request failed, so the listener is never called with a
                // placeholder time.
                if (utcTime != null && listener != null)
                {
                    listener.onTimeRequestComplete(utcTime);
                }
            }
        }.execute();
    }
}
