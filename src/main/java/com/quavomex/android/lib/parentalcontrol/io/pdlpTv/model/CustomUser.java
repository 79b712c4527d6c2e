/*
 * Wraps a backend store object from the user table, giving typed reads of its attributes with
 * fixed defaults, plus JSON conversion. Static loaders look a user up either by a credential pair
 * or by user_exe_id: they fill a fresh object with the match fields and ask the store to load the
 * matching row. Saving keeps a JSON snapshot of the user in local storage under local_user_store.
 * The snapshot is written before the network save and written again from the backend's copy once
 * that save succeeds.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;

public class CustomUser extends CustomObject {
    public CustomUser(){
        super(Tables.USER);
    }
    public CustomUser(CustomObject customObject){
        super(Tables.USER, customObject.mStoreObject);
    }
    protected CustomUser(StoreObject storeObject){
        super(Tables.USER, storeObject);
    }
    /**
     * Returns null for null input; any other string is handed to StoreObjectFactory.fromJson.
     */
    public static CustomUser fromJson(String json){
        if(json == null )
            return null;
        StoreObject storeObject = StoreObjectFactory.fromJson(json);
        return new CustomUser(storeObject);
    }

    /**
     * Both values are put on an empty user object as email and password, and that object serves as
     * the lookup criteria for load on the user table. A null argument, any exception from the
     * store or a null result all become a CustomException. On success it returns a plain
     * CustomObject, which the CustomUser(CustomObject) constructor can wrap.
     */
    public static CustomObject load(String username,String token)throws CustomException{
        if(username == null || token == null)
            throw new CustomException("Some parameters are null");
        CustomUser user = new CustomUser();
        user.put("email", username);
        user.put("password", token);
        StoreObject obj = null;
        try {
            obj = user.mStoreObject.load(Tables.USER);
        } catch (Exception e) {
            throw new CustomException("Unknown error");
        }
        if(obj == null ){
            throw new CustomException("Unknown error");
        }
        return new CustomObject(Tables.USER, obj);
    }
    /**
     * Synchronous load by id, with the result wrapped as a CustomUser.
     */
    public static CustomUser load(String id){
        return new CustomUser(CustomObject.load(Tables.USER, id));
    }

    public static void loadInBackground(String id, CustomCallback customCallback){
        CustomObject.loadInBackground(Tables.USER, id, customCallback);
    }

    /**
     * Same lookup as the credential load but matching on user_exe_id. Here the store exception's
     * message is passed on instead of a fixed text.
     */
    public static CustomObject loadWithUserExeId(String userExeId) throws CustomException{
        if(userExeId == null)
            throw new CustomException("Some parameters are null");
        CustomUser user = new CustomUser();
        user.put("user_exe_id", userExeId);
        StoreObject obj = null;
        try {
            obj = user.mStoreObject.load(Tables.USER);
        } catch (Exception e) {
            throw new CustomException(e != null ? e.getMessage() : "Unknown error");
        }
        if(obj == null ){
            throw new CustomException("Unknown error");
        }
        return new CustomObject(Tables.USER, obj);
    }

    /**
     * Returns null when either the user or its store object is null.
     */
    public static String toJson( CustomUser customUser) {
        if(customUser==null || customUser.mStoreObject ==null)
            return null;
        return customUser.mStoreObject.toJson();
    }

    /**
     * Defaults to true when the attribute is absent, unlike the other boolean getters, which
     * default to false.
     */
    public boolean getFirstInstall(){
        boolean res = true;
        try {
            res = mStoreObject.getAttributeBoolean("first_install");
        } catch (StoreObjectAttributeNotFoundException e) {
        }

        return res;
    }
    /**
     * A missing attribute yields the empty string, as in the other string getters below.
     */
    public String getNow(){
        String now = "";
        try {
            now = mStoreObject.getAttributeString("now");
        } catch (StoreObjectAttributeNotFoundException e) {
        }

        return now;
    }
    public StoreObject getStoreObject(){
        return mStoreObject;
    }

    public String getUserEndSubscriptionDate(){
        String date = "";
        try {
            date = mStoreObject.getAttributeString("user_end_subscription_date");
        } catch (StoreObjectAttributeNotFoundException e) {
        }

        return date;
    }
    public String getUserEndTrialDate(){
        String date = "";
        try {
            date = mStoreObject.getAttributeString("user_end_trial_date");
        } catch (StoreObjectAttributeNotFoundException e) {
        }

        return date;
    }
    public String getUserExeId(){
        String userExeId = "";
        try {
            userExeId = mStoreObject.getAttributeString("user_exe_id");
        } catch (StoreObjectAttributeNotFoundException e) {
        }

        return userExeId;
    }
    public boolean getUserIsBlackListed(){
        boolean userIsBlackListed = false;
        try {
            userIsBlackListed = mStoreObject.getAttributeBoolean("user_is_black_listed");
        } catch (StoreObjectAttributeNotFoundException e) {
        }

        return userIsBlackListed;
    }
    public boolean getUserIsSubscriber(){
        boolean subscriptor = false;
        try {
            subscriptor = mStoreObject.getAttributeBoolean("user_is_subscriber");
        } catch (StoreObjectAttributeNotFoundException e) {
        }

        return subscriptor;
    }

    /**
     * The first snapshot is written before the network save, so local storage holds the current
     * state even if that save fails. On success the backend's store object replaces this user's
     * and the snapshot is rewritten, so it carries fields the backend filled in, such as the id.
     * The caller's callback runs in every case with the unmodified result.
     */
    @Override
    public void saveInBackground(final Context context, final CustomObject.CustomCallback customCallback) {
        Local.saveString(context, "local_user_store", "localUser", this.toJson(this));

        super.saveInBackground(context, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject customObject, CustomException e) {
                if(e == null && customObject!= null && customObject.getId()!= null && customObject.mStoreObject!= null ) {
                    CustomUser.this.mStoreObject = customObject.mStoreObject;
                    Local.saveString(context, "local_user_store", "localUser", CustomUser.this.toJson(CustomUser.this));
                }

                if(customCallback != null)
                    customCallback.done(customObject, e);
            }
        });
    }


}
