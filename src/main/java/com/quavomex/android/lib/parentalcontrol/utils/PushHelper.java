/*
 * Subclasses are built with a context and a user id and decide in onFieldEdited what a changed
 * field means. onConfigurationEdited runs two loads in sequence, starting the second only once the
 * first has answered, then compares their maps key by key. Only the keys of the new map are
 * walked, so a field that is gone from the configuration is never reported.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;

import java.util.Map;

/**
 * Applies an edit pushed to this device. The configuration is loaded again, which also stores it
 * locally, and each field whose new value differs from the local one goes to onFieldEdited and out
 * in a BROADCAST_PUSH_CONFIGURATION_EDITED broadcast, the field name in the extra of the same name.
 */
public abstract class PushHelper {

    public static final String BROADCAST_PUSH_CONFIGURATION_EDITED = "com.quavomex.android.lib.parentalcontrol.utils.PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED";

    protected Context mContext;
    protected String mUserId;

    public PushHelper(Context context, String userId) {
        mContext = context;
        mUserId = userId;
    }

    public void onConfigurationEdited() {
        final LoadIO loadIO = LoadIO.getInstance(mContext);
        // The offline load answers at once, before the online one overwrites the local values
        loadIO.loadEverything(mUserId, false, new LoadContract.OnEverythingLoadedListener() {
            @Override
            public void everythingIsLoaded(final Map<String, Object> before) {
                // The online load uses the same user id; its listener closes over the first load's
                // map to compare against.
                loadIO.loadEverything(mUserId, true, new LoadContract.OnEverythingLoadedListener() {
                    @Override
                    public void everythingIsLoaded(Map<String, Object> current) {
                        for (Map.Entry<String, Object> field : current.entrySet()) {
                            Object old = before.get(field.getKey());
                            // A key missing before, or held as null, counts as edited even when
                            // the new value is null too. For example, before {a=1} and current
                            // {a=1, b=2} reports only b, with an old value of null.
                            if (old == null || !old.equals(field.getValue())) {
                                // The subclass hook runs before the broadcast for the same field,
                                // and each edited field gets its own broadcast.
                                onFieldEdited(field.getKey(), old, field.getValue());
                                Intent intent = new Intent(BROADCAST_PUSH_CONFIGURATION_EDITED);
                                intent.putExtra(BROADCAST_PUSH_CONFIGURATION_EDITED, field.getKey());
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }
                });
            }
        });
    }

    protected abstract void onFieldEdited(String field, Object before, Object current);
}
