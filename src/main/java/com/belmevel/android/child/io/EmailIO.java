/*
 * Posts an Email as a JSON object to the backend's "email" endpoint on an AsyncTask and reports
 * success back on the main thread.
 */
package com.belmevel.android.child.io;

import android.os.AsyncTask;

import com.belmevel.android.child.model.Email;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;

/**
 * Sends mails through the backend's mail service.
 */
public class EmailIO
{
    public interface EmailRequestCompleteListener
    {
        void onEmailRequestComplete();
    }

    /**
     * Sends in the background. The listener, if any, hears of a sent mail on the main thread; a
     * mail that could not be sent is only logged.
     */
    public static void sendEmail(final Email email, final EmailRequestCompleteListener listener)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                JsonObject request = new JsonObject();
                // Gson serializes the fields under their Java names, so renaming a field changes
                // what the backend receives. By default Gson also leaves null fields, such as a
                // missing from, out of the JSON.
                request.add("object", new Gson().toJsonTree(email));
                try
                {
                    // Any non-null reply counts as sent; its content is never read.
                    return BelmeVelBackendCore.post("email", request.toString()) != null;
                }
                catch (StoreObjectNetworkException e)
                {
                    // Only network exceptions are caught. The listener hears nothing of a failure.
                    Logger.log("Email not sent: " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean sent)
            {
                // sent cannot be null, because doInBackground returns only true or false, so
                // unboxing it here cannot throw.
                if (sent && listener != null)
                {
                    listener.onEmailRequestComplete();
                }
            }
        }.execute();
    }
}
