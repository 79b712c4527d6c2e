/*
 * Handles push messages for this child device. Pairing and child edits need no action here.
 */
package com.belmevel.android.child.receivers;

import android.content.Context;

import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.utils.PushHelperChild;
import com.quavomex.android.lib.parentalcontrol.push.PushReceiverBase;

/**
 * Push messages of the child app. Only a parent's edit acts here: this device's configuration is
 * loaded again and PushHelperChild handles what changed.
 */
public class PushReceiver extends PushReceiverBase {

    @Override
    public void onPairing(Context context, String currentConfigurationId, String from) {
    }

    @Override
    public void onParentEdit(Context context, String currentConfigurationId, String from) {
        // The helper is looked up with the session's current user id, not with the
        // currentConfigurationId carried by the message. If no helper comes back, nothing is done.
        PushHelperChild helper = PushHelperChild.getInstance(context, Session.getInstance(context).getUserId());
        if (helper != null) {
            helper.onConfigurationEdited();
        }
    }

    @Override
    public void onChildEdit(Context context, String currentConfigurationId, String from) {
    }
}
