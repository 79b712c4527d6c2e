/*
 * Base wrapper that pairs a backend table with a store object, giving blocking load, create and
 * save calls plus background variants run on AtomicNetworkTask. Blocking calls turn failures into
 * CustomException and rethrow it unchecked. Background calls report through CustomCallback, as
 * (result, null) on success or (null, exception) from onError. A successful call returns a new
 * CustomObject around the store object the backend handed back rather than repointing this one.
 * Attributes are read and written through get and put, which swallow missing-attribute and
 * wrong-name errors.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

public class CustomObject {

    public static final int MAX_RETRY = 10;

    /**
     * Subclasses read both fields directly; create and save refuse to run while either one is
     * null.
     */
    protected Tables mTable;
    protected StoreObject mStoreObject;

    public CustomObject(Tables table) {
        this(table, StoreObjectFactory.createStoreObject());
    }

    /**
     * Keeps the given store object by reference; subclasses use this to rewrap a loaded or shared
     * one.
     */
    protected CustomObject(Tables table, StoreObject storeObject) {
        mTable = table;
        mStoreObject = storeObject;
    }

    /**
     * Builds a store object holding only the id, asks it to load itself from the table and wraps
     * the result; null arguments, a thrown load error or a null result each become
     * CustomException.
     */
    public static CustomObject load(Tables table, String id) {
        StoreObject storeObject;
        try {
            if (table == null || id == null) {
                throw new CustomException("Some parameters are null");
            }
            storeObject = StoreObjectFactory.createStoreObject();
            storeObject.putId(id);

            try {
                storeObject = storeObject.load(table);
            } catch (Exception e) {
                throw new CustomException((e != null) ? e.getMessage() : "Unknown error");
            }

            if (storeObject == null) {
                throw new CustomException("Unknown error");
            } else {
                return new CustomObject(table, storeObject);
            }
        } catch (CustomException object_exception) {
            // CustomException is already unchecked, so this rethrows it to the caller as is.
            throw sneakyThrow(object_exception);
        }
    }

    /**
     * With no callback nothing runs, not even the load; null arguments are reported at once on the
     * calling thread.
     */
    public static void loadInBackground(final Tables table, final String id, final CustomCallback callback) {
        if (callback != null) {
            if (table == null || id == null) {
                callback.done(null, new CustomException("Some parameters are null"));
            } else {
                AtomicNetworkTask task = new AtomicNetworkTask() {
                    @Override
                    public Object doInBackground() {
                        return loadObject();
                    }

                    @Override
                    public void onResult(Object resultObject) {
                        notifyResult((CustomObject) resultObject);
                    }

                    @Override
                    public void onError(Throwable th) {
                        if (callback != null) {
                            // Only the message survives; the original exception type and stack
                            // trace are lost to the callback.
                            callback.done(null, new CustomException((th != null) ? th.getMessage() : "Unknown error"));
                        }
                    }

                    public CustomObject loadObject() {
                        return load(table, id);
                    }

                    public void notifyResult(CustomObject resultObject) {
                        if (callback != null) {
                            callback.done(resultObject, null);
                        }
                    }
                };
                task.execute();
            }
        }
    }

    public CustomObject create(Context context) {
        StoreObject storeObject;
        try {
            if (mStoreObject == null || mTable == null) {
                throw new CustomException("Some objects parameters are null");
            }

            // Looking up the current installation still creates or restores the cached
            // installation as a side effect.
            if (context != null) {
                CustomInstallation currentInstallation = CustomInstallation.getCurrentInstallation(context);
                if (currentInstallation != null && currentInstallation.getId() != null) {

                }
            }
            // Unlike in save, an exception thrown by the store create is not wrapped and reaches
            // the caller as is.
            storeObject = mStoreObject.create(mTable, context);
            try {
                if (storeObject != null) storeObject.getId();
            } catch (StoreObjectAttributeNotFoundException ignore) {
            }

            if (storeObject == null) {
                throw new CustomException("Unknown Error");
            } else {
                return new CustomObject(mTable, storeObject);
            }
        } catch (CustomException object_exception) {
            throw sneakyThrow(object_exception);
        }
    }

    public void createInBackground(Context context) {
        createInBackground(context, null);
    }

    public void createInBackground(final Context context, final CustomCallback callback) {
        // Null table or store object is reported at once on the calling thread; with no callback
        // such a failure is silent.
        if (mStoreObject == null || mTable == null) {
            if (callback != null) {
                callback.done(null, new CustomException("Some objects parameters are null"));
            }
        } else {
            if (context != null) {
                CustomInstallation currentInstallation = CustomInstallation.getCurrentInstallation(context);
                if (currentInstallation != null && currentInstallation.getId() != null) {
                }
            }
            AtomicNetworkTask task = new AtomicNetworkTask() {

                @Override
                public Object doInBackground() {
                    return createObject();
                }

                @Override
                public void onResult(Object resultObject) {
                    notifyResult((CustomObject) resultObject);
                }

                @Override
                public void onError(Throwable th) {
                    // With no callback, errors are dropped without logging.
                    if (callback != null) {
                        Logger.log("This is my error" + th.getMessage());
                        th.printStackTrace();
                        callback.done(null, new CustomException((th != null) ? th.getMessage() : "Unknown error"));
                    }
                }

                public CustomObject createObject() {
                    return create(context);
                }

                public void notifyResult(CustomObject resultObject) {
                    if (callback != null) {
                        callback.done(resultObject, null);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Tries the attribute as a string first, then as a boolean, so a boolean attribute comes back
     * as a Boolean; when neither exists, or there is no store object, the result is null.
     */
    public Object get(String name) {
        if (mStoreObject != null) {
            try {
                return mStoreObject.getAttributeString(name);
            } catch (StoreObjectAttributeNotFoundException e) {
            }
            try {
                return mStoreObject.getAttributeBoolean(name);
            } catch (StoreObjectAttributeNotFoundException ignore) {
            }
        }
        return null;
    }

    public String getErrorCode() {
        // String.valueOf turns a missing code into the text "null", so isError is the way to test
        // whether one is present.
        return String.valueOf(get("errorCode"));
    }

    public String getErrorMsg() {
        return String.valueOf(get("errorMessage"));
    }

    public String getId() {
        if (mStoreObject != null) {
            try {
                return mStoreObject.getId();
            } catch (StoreObjectAttributeNotFoundException ignore) {
            }
        }
        return null;
    }

    /**
     * True when errorCode exists as either a string or a boolean.
     */
    public boolean isError() {
        return (get("errorCode") != null);
    }

    /**
     * A name the store rejects is ignored silently, and nothing is written.
     */
    public void put(String name, String value) {
        if (mStoreObject != null) {
            try {
                mStoreObject.putAttribute(name, value);
            } catch (StoreObjectAttributeWrongNameException ignore) {
            }
        }
    }

    public void put(String name, boolean value) {
        if (mStoreObject != null) {
            mStoreObject.putAttribute(name, value);
        }
    }

    public CustomObject save(Context context) {
        StoreObject storeObject;
        try {
            if (mStoreObject == null || mTable == null) {
                throw new CustomException("Some objects parameters are null");
            } else {

                if (context != null) {
                    CustomInstallation currentInstallation = CustomInstallation.getCurrentInstallation(context);
                    if (currentInstallation != null && currentInstallation.getId() != null) {

                    }
                }
                try {
                    // Any exception from the store save, including one raised by calling getId on
                    // a null result, is wrapped as CustomException with its message.
                    storeObject = mStoreObject.save(mTable, context);
                    try {
                        storeObject.getId();
                    } catch (StoreObjectAttributeNotFoundException ignore) {
                    }
                } catch (Exception e) {
                    throw new CustomException((e != null) ? e.getMessage() : "Unknown Error");
                }
                if (storeObject == null) {
                    throw new CustomException("Unknown Error");
                } else {
                    return new CustomObject(mTable, storeObject);
                }
            }
        } catch (CustomException object_exception) {
            throw sneakyThrow(object_exception);
        }
    }

    public void saveInBackground(Context context) {
        saveInBackground(context, null);
    }

    public void saveInBackground(final Context context, final CustomCallback callback) {

        // Same up-front check as createInBackground: reported at once when a callback is present,
        // otherwise silent.
        if (mStoreObject == null || mTable == null) {
            if (callback != null) {
                callback.done(null, new CustomException("Some objects parameters are null"));
            }
        } else {

            if (context != null) {
                CustomInstallation currentInstallation = CustomInstallation.getCurrentInstallation(context);
                if (currentInstallation != null && currentInstallation.getId() != null) {
                }
            }
            AtomicNetworkTask task = new AtomicNetworkTask() {

                @Override
                public Object doInBackground() {
                    return saveObject();
                }

                @Override
                public void onResult(Object resultObject) {
                    notifyResult((CustomObject) resultObject);
                }

                @Override
                public void onError(Throwable th) {
                    if (callback != null) {
                        // With no callback, errors are dropped without logging.
                        Logger.log("This is my error" + th.getMessage());
                        th.printStackTrace();
                        callback.done(null, new CustomException((th != null) ? th.getMessage() : "Unknown error"));
                    }
                }

                public CustomObject saveObject() {
                    return save(context);
                }

                public void notifyResult(CustomObject resultObject) {
                    if (callback != null) {
                        callback.done(resultObject, null);
                    }
                }
            };
            task.execute();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable is thrown unchanged; the
        // RuntimeException return type is never produced and only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Called with (result, null) on success or (null, exception) on failure; CustomInstallation
     * calls its caller's callback only after updating its local copy.
     */
    public interface CustomCallback {

        void done(CustomObject result, CustomException e);
    }
}
