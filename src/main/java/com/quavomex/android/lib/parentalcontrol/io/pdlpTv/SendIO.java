/*
 * Reports device events to the backend as CustomEmail messages, tagged ADMIN_DISABLE,
 * PARENT_CONNECTION, TIME_CHANGE or USER_SWITCH. Each send method reads the locally stored user
 * through UserIO, and the device name and id from the current CustomInstallation. It copies them
 * into the email under user_exe_id, computer_name and mac. It then calls send inside an AsyncTask,
 * so the network work leaves the calling thread. One shared instance comes from getInstance.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomEmail;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;

public class SendIO {

    protected Context mContext;

    protected static SendIO sMe;

    public SendIO(Context context) {
        mContext = context;
    }



    /**
     * Returns null for a null context. Otherwise the first call builds the instance from the
     * application context, so the static field holds that rather than the caller's context. Every
     * later call returns the same instance and ignores its argument.
     */
    public static SendIO getInstance(Context context) {
        if(context == null) return null;

        if(sMe == null) {
            sMe = new SendIO(context.getApplicationContext());
        }

        return sMe;
    }

    public void sendAdmin() {
        sendAdmin(null);
    }
    /**
     * Sends nothing when there is no context, no stored user, or the installation lacks
     * device_name or device_id. A null or empty message leaves the name key out, so sendAdmin()
     * sends only the three identifying fields.
     */
    public void sendAdmin(final String message) {
        if(mContext == null) return;

        CustomUser user = UserIO.getInstance(mContext).getUser();
        if (user == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_name") == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_id") == null) return;

        String userExeId = user.getUserExeId();
        String computerName = CustomInstallation.getCurrentInstallation(mContext).get("device_name").toString();
        String deviceId = CustomInstallation.getCurrentInstallation(mContext).get("device_id").toString();
        final CustomEmail email = new CustomEmail();
        email.put("user_exe_id", userExeId);
        email.put("computer_name", computerName);
        email.put("mac", deviceId);
        if(message != null && !message.equals("")) email.put("name", message);

        // The email is built on the calling thread and only send runs in the background. The
        // method returns before sending finishes and reports no outcome.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                email.send(mContext, "ADMIN_DISABLE");
                return null;
            }
        }.execute();
    }

    /**
     * Same guards and fields as sendAdmin, without a message.
     */
    public void sendParentConnection() {
        if(mContext == null) return;

        CustomUser user = UserIO.getInstance(mContext).getUser();
        if(user == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_name") == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_id") == null) return;

        String userExeId = user.getUserExeId();
        String computerName = CustomInstallation.getCurrentInstallation(mContext).get("device_name").toString();
        String deviceId = CustomInstallation.getCurrentInstallation(mContext).get("device_id").toString();
        final CustomEmail email = new CustomEmail();
        email.put("user_exe_id", userExeId);
        email.put("computer_name", computerName);
        email.put("mac", deviceId);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                email.send(mContext, "PARENT_CONNECTION");

                return null;
            }
        }.execute();
    }

    public void sendTimeChanged() {
        sendTimeChanged(null);
    }
    /**
     * Same device-field guards and optional name as sendAdmin.
     */
    public void sendTimeChanged(final String message) {
        CustomUser user = UserIO.getInstance(mContext).getUser();
        if (user == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_name") == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_id") == null) return;

        String userExeId = user.getUserExeId();
        String computerName = CustomInstallation.getCurrentInstallation(mContext).get("device_name").toString();
        String deviceId = CustomInstallation.getCurrentInstallation(mContext).get("device_id").toString();
        final CustomEmail email = new CustomEmail();
        email.put("user_exe_id", userExeId);
        email.put("computer_name", computerName);
        email.put("mac", deviceId);
        if(message != null && !message.equals("")) email.put("name", message);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                email.send(mContext, "TIME_CHANGE");

                return null;
            }
        }.execute();
    }


    /**
     * Only a missing user stops this send. String.valueOf turns a missing device_name or device_id
     * into the text "null", so the email still goes out with that value instead of being skipped
     * as in the other methods.
     */
    public void sendUserSwitch(){
        CustomUser user = UserIO.getInstance(mContext).getUser();
        if (user == null) return;
        String userExeId = user.getUserExeId();

        String computerName = String.valueOf(CustomInstallation.getCurrentInstallation(mContext).get("device_name"));

        String deviceId = String.valueOf(CustomInstallation.getCurrentInstallation(mContext).get("device_id"));

        final CustomEmail email = new CustomEmail();
        email.put("user_exe_id", userExeId);
        email.put("computer_name", computerName);
        email.put("mac", deviceId);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                email.send(mContext, "USER_SWITCH");
                return null;
            }
        }.execute();
    }





}
