/*
 * Wraps a store object in the configuration table and keeps on it a JSON-encoded list of
 * installation ids under "install_list", plus the device id and computer name of the last
 * installation added. The list is read with Gson, changed in memory and written back whole on each
 * add or remove, so changes reach the backend only when the object is saved later, for example
 * through savePairing. Loading goes through CustomObject's static loaders with the configuration
 * table fixed.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

import java.util.LinkedList;
import java.util.List;

public class CustomConfiguration extends CustomObject {

    private boolean premium;

    public CustomConfiguration() {
        this(Tables.CONFIGURATION);
    }

    /**
     * Shares the given wrapper's store object by reference, so edits through either wrapper touch
     * the same record; the table is always set to configuration, whatever the source's table was.
     */
    public CustomConfiguration(CustomObject customObject) {
        super(Tables.CONFIGURATION, customObject.mStoreObject);
    }

    private CustomConfiguration(Tables table) {
        super(table);
    }

    /**
     * this() already creates a store object through CustomObject(Tables); that one is replaced by
     * a fresh one before the id is set.
     */
    public CustomConfiguration(String id) {
        this();
        mStoreObject = StoreObjectFactory.createStoreObject();
        mStoreObject.putId(id);
    }

    /**
     * A missing attribute leaves list null, and Gson returns null for null input, so the caller
     * then gets an empty LinkedList that addInstallation and removeInstallation can edit in place.
     */
    private List<String> loadInstallList() {
        String list = null;
        try {
            list = mStoreObject.getAttributeString("install_list");
        } catch (StoreObjectAttributeNotFoundException e) {
        }
        Gson gson = new Gson();
        List<String> ids = gson.fromJson(list, new TypeToken<List<String>>(){}.getType());
        return (ids != null) ? ids : new LinkedList<String>();
    }

    /**
     * A null list is skipped, leaving the stored attribute as it was; otherwise the whole list is
     * re-encoded, e.g. ["a","b"].
     */
    private void saveInstallList(List<String> installIds) {
        if (installIds != null) {
            Gson gson = new Gson();
            try {
                mStoreObject.putAttribute("install_list", gson.toJson(installIds));
            } catch (StoreObjectAttributeWrongNameException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocking load: CustomObject.load throws CustomException on a null id or a failed load, and
     * the result is rewrapped as a configuration sharing the loaded store object.
     */
    public static CustomConfiguration load(String id) {
        return new CustomConfiguration(CustomObject.load(Tables.CONFIGURATION,
                id ));
    }

    /**
     * The callback receives a plain CustomObject, which the CustomConfiguration(CustomObject)
     * constructor can rewrap.
     */
    public static void loadInBackground(String id, CustomCallback callback) {
        CustomObject.loadInBackground(Tables.CONFIGURATION, id, callback);
    }

    public void addInstallation(CustomInstallation installation) {
        if (installation != null) {
            List<String> installParents = loadInstallList();

            // Removing before adding keeps ids unique and moves a re-added installation to the
            // end: list [a,b] plus a gives [b,a].
            installParents.remove(installation.getId());
            installParents.add(installation.getId());

            saveInstallList(installParents);

            try {
                // If device_id is missing, the exception skips both puts; if only computer_name is
                // missing, mac has already been written.
                put("mac", installation.mStoreObject.getAttributeString("device_id"));
                put("computer_name", installation.mStoreObject.getAttributeString("computer_name"));
            } catch (StoreObjectAttributeNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(Context context) {
        mStoreObject.delete(Tables.CONFIGURATION, context);
    }

    public boolean isPremium() {
        return false;
    }

    public boolean isPremiumAttr() {
        return this.premium;
    }

    public void removeInstallation(CustomInstallation installation) {
        // Null ids are skipped here; removing an id that is not in the list still rewrites the
        // unchanged list.
        if (installation != null && installation.getId() != null) {
            List<String> installParents = loadInstallList();
            installParents.remove(installation.getId());
            saveInstallList(installParents);
        }
    }

    /**
     * Saves asynchronously through CustomObject's save path, sending install_list and every other
     * attribute set so far.
     */
    public void savePairing(Context context, CustomCallback callback) {
        super.saveInBackground(context, callback);
    }

    public void setExeId(String exeId) {
        try {
            mStoreObject.putAttribute("user_exe_id", exeId);
        } catch (StoreObjectAttributeWrongNameException e) {
            e.printStackTrace();
        }
    }

    public boolean triggerHeartBeat() {
        return true;
    }
}
