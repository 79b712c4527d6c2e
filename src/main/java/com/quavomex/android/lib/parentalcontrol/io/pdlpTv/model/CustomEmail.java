/*
 * Wraps a store object in the email table and hands sending to that store object, along with the
 * target address.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.content.Context;

import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;

public class CustomEmail extends CustomObject {

    public CustomEmail() {
        this(Tables.EMAIL);
    }

    /**
     * Shares the given wrapper's store object by reference and sets the table to email.
     */
    public CustomEmail(CustomObject customObject) {
        super(Tables.EMAIL, customObject.mStoreObject);
    }

    private CustomEmail(Tables table) {
        super(table);
    }

    /**
     * The store object created by this() is replaced by a fresh one before the id is set.
     */
    public CustomEmail(String id) {
        this();
        mStoreObject = StoreObjectFactory.createStoreObject();
        mStoreObject.putId(id);
    }

    public void send(Context context, String email) {
        mStoreObject.send(context, email);
    }
}
