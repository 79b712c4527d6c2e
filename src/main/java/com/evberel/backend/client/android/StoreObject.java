/*
 * Contract for a record of named attributes that can be read and written as typed values, carry an
 * id, be turned into JSON and be sent, loaded, saved, created or deleted against a Tables entry.
 * Typed getters declare a checked exception for an absent attribute, and the Date, int and String
 * putters declare one for a rejected name.
 */
package com.evberel.backend.client.android;

import android.content.Context;

import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

import java.util.Date;
import java.util.Map;

public interface StoreObject {

    /**
     * The mode string is passed through unchecked at this level, and nothing here defines which
     * values are accepted.
     */
    public void send(Context context, String mode);

    public void delete(Tables table, Context context);

    /**
     * Both save and create return a StoreObject, so callers should keep the returned reference
     * rather than assume the receiver was changed.
     */
    public StoreObject save(Tables table, Context context);

    public StoreObject create(Tables table, Context context);

    public boolean getAttributeBoolean(String name) throws StoreObjectAttributeNotFoundException;

    public Date getAttributeDate(String name) throws StoreObjectAttributeNotFoundException;

    public int getAttributeInteger(String name) throws StoreObjectAttributeNotFoundException;

    public String getAttributeString(String name) throws StoreObjectAttributeNotFoundException;

    public StoreObject load(Tables table);

    public void putAttribute(String name, boolean value);

    public void putAttribute(String name, Date value) throws StoreObjectAttributeWrongNameException;

    public void putAttribute(String name, int value) throws StoreObjectAttributeWrongNameException;

    public void putAttribute(String name, String value) throws StoreObjectAttributeWrongNameException;

    public String toJson();

    /**
     * getId declares the same not-found exception as the typed getters, so callers must handle an
     * object with no id yet.
     */
    public String getId() throws StoreObjectAttributeNotFoundException;

    public void putId(String id);

    /**
     * StoreObjectFactory.fromJson fills new objects through this method with the string map parsed
     * from JSON.
     */
    public void setMap(Map<String, String> values);
}
