/*
 * Connects this installation to the backend as a parent or child device and keeps per-parent
 * settings in step between local storage and the backend. Startup goes through init, which picks
 * the local or remote backend and then either saves the installation or registers for push
 * messages. A child joins in three steps: it saves its installation, creates a configuration
 * object seeded from the local "Configuration" namespace, and takes the new object's id as the
 * parent install id; a local namespace named by that id then receives a copy of the values. Other
 * methods write single fields on the current installation, query premium, trial and heartbeat
 * state, and report results through listener callbacks.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomDevice;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.push.GCMHelper;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.belmevel.backend.client.android.BelmeVelBackendCore;

import java.util.Map;

/**
 * Backend calls report back only through the listener passed in. Every method that takes a
 * listener accepts null and then skips the callback.
 */
public class InitIO implements InitContract {


    /**
     * Receives the id of the newly saved configuration, or null when the save reported an
     * exception or returned no id.
     */
    public interface OnUserCreatedListener{
        void onUserCreated(String parentInstallID);
    }

    /**
     * Receives true when the installation save finished without an exception.
     */
    public interface OnGCMIDSavedListener{
        void onGCMIDSaved(boolean success);
    }

    /**
     * Receives true only when the heartbeat call returned true; a false result, a CustomException
     * or a task error all give false.
     */
    public interface HeartBeatListener{
        void onHeartBeatReturned(boolean valid);
    }

    /**
     * Holds the application context when the instance is built through getInstance; the public
     * constructor keeps whatever context it is given.
     */
    protected Context mContext;
    /**
     * Single instance created lazily by getInstance and reused after that.
     */
    protected static InitIO sMe;

    public InitIO(Context context){
        mContext = context;
    }

    /**
     * Returns null for a null context. The application context is stored instead of the caller's,
     * so the long-lived instance does not keep an activity alive. Once the instance exists, the
     * context passed to later calls is ignored.
     */
    public static InitIO getInstance(Context context){
        if(context == null)
            return null;
        if(sMe == null){
            sMe = new InitIO(context.getApplicationContext());
        }
        return sMe;
    }

    /**
     * Must run before the other methods because it selects the backend that every later request
     * goes to. Does nothing when no context is held.
     */
    public void init(boolean isParent, boolean isLocalBackend){
        if(mContext == null)
            return;
        BelmeVelBackendCore.init(isLocalBackend ? BelmeVelBackendCore.LOCAL : BelmeVelBackendCore.REMOTE);
        // An installation without an id has never been saved. Saving it first means
        // saveInstallation registers for push only after an id exists; an installation that is
        // already saved registers straight away.
        if( CustomInstallation.getCurrentInstallation(mContext).getId() ==null)
            saveInstallation(isParent, null);
        else
            GCMHelper.registerGCM(mContext, 0);
    }

    /**
     * Chains three steps: save this installation as a child, create its configuration, then hand
     * the configuration id to the caller. The caller gets null when the installation save reported
     * an exception, and createUserConfiguration also yields null when the configuration save
     * fails.
     */
    @Override
    public void connectChildToBackend(final OnRegisteredOnlineListener onRegisteredOnlineListener) {
        this.saveInstallation(false, new InstallationSavedListener() {
            @Override
            public void onInstallSaved(boolean success) {
                if (success)
                    createUserConfiguration(new OnUserCreatedListener() {
                        @Override
                        public void onUserCreated(String parentInstallID) {
                            if (onRegisteredOnlineListener != null)
                                onRegisteredOnlineListener.registeredOnline(parentInstallID);
                        }
                    });
                else{
                    if (onRegisteredOnlineListener != null)
                        onRegisteredOnlineListener.registeredOnline(null);
                }
            }
        });
    }

    /**
     * Copies each configured field from the namespace keyed by the parent install id back into the
     * shared "Configuration" namespace. This reverses the copy that createUserConfiguration makes
     * after its save. Only boolean and string fields are copied, and a null id leaves local
     * storage as it is.
     */
    @Override
    public void disconnectChildFromBackend(String parentInstallID) {
        if(parentInstallID != null){
            for(Map.Entry<String,Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet() ) {
                String key = entry.getKey();
                int value = entry.getValue();
                switch (value) {
                    case Protocol.TYPE_BOOLEAN:
                        boolean v = Local.loadBoolean(mContext, parentInstallID, key);
                        Local.saveBoolean(mContext, "Configuration", key, v);
                        break;
                    case Protocol.TYPE_STRING:
                        String s = Local.loadString(mContext, parentInstallID, key);
                        Local.saveString(mContext,"Configuration", key, s);
                        break;
                }
            }
        }

    }

    /**
     * Loads the configuration with the given id, adds the current installation to it and saves it
     * with savePairing. The listener reports whether the load raised an exception. The save runs
     * without a callback, so its outcome never reaches the listener.
     */
    @Override
    public void addParentInstallToConfiguration(String parentInstallID, final OnInstallAddedListener onInstallAddedListener){
        CustomConfiguration.loadInBackground(parentInstallID, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject customObject, CustomException e) {
                if(e==null && customObject!=null){
                    CustomConfiguration customConfiguration = new CustomConfiguration(customObject);
                    customConfiguration.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
                    customConfiguration.savePairing(mContext, null);
                }
                if(onInstallAddedListener!=null)
                    onInstallAddedListener.installAdded(e==null);
            }
        });
    }

    /**
     * Works like addParentInstallToConfiguration, but removes the current installation and saves
     * with saveInBackground; the listener again reflects only the load result.
     */
    @Override
    public void removeParentInstallFromConfiguration(String parentInstallID, final OnInstallRemovedListener onInstallRemovedListener){
        CustomConfiguration.loadInBackground(parentInstallID, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject customObject, CustomException e) {
                if(e==null && customObject!=null){
                    CustomConfiguration customConfiguration = new CustomConfiguration(customObject);
                    customConfiguration.removeInstallation(CustomInstallation.getCurrentInstallation(mContext));
                    customConfiguration.saveInBackground(mContext, null);
                }
                if(onInstallRemovedListener!=null)
                    onInstallRemovedListener.installRemoved(e==null);
            }
        });
    }


    /**
     * Builds a new configuration holding the current installation plus every field from the local
     * "Configuration" namespace, then saves it. On success it copies the same values into a local
     * namespace named by the new object's id.
     */
    private void createUserConfiguration(final OnUserCreatedListener onUserCreatedListener) {
        final CustomConfiguration configuration = new CustomConfiguration();
        configuration.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
        for(Map.Entry<String,Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()){
            String key = entry.getKey();
            int value = entry.getValue();
            switch (value) {
                case Protocol.TYPE_BOOLEAN:
                    // Booleans are always written with whatever loadBoolean returns, while string
                    // fields with no stored value are left off the object.
                    boolean v = Local.loadBoolean(mContext, "Configuration", key);
                    configuration.put(key, v);
                    break;
                case Protocol.TYPE_STRING:
                    String s = Local.loadString(mContext, "Configuration", key);
                    if(s!=null)
                        configuration.put(key, s);
                    break;
            }
        }

        configuration.saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject customObject, CustomException e) {
                String parentInstallID = null;
                // Success needs no exception, a returned object and a non-null id; otherwise
                // parentInstallID stays null and nothing is copied locally.
                if(e==null && customObject!=null && customObject.getId()!= null) {
                    parentInstallID = customObject.getId();
                    for(Map.Entry<String,Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()){
                        String key = entry.getKey();
                        // Values are read back from the object built above, not from the returned
                        // object, so the local copy holds what was sent. Null values are skipped,
                        // so each cast below only sees values of the type FIELDS_CONFIGURATION
                        // declares for that key.
                        Object object = configuration.get(key);
                        if(object == null)
                            continue;
                        int value = entry.getValue();
                        switch (value) {
                            case Protocol.TYPE_BOOLEAN:
                                Local.saveBoolean(mContext, parentInstallID, key, (Boolean) object);
                                break;
                            case Protocol.TYPE_STRING:
                                Local.saveString(mContext, parentInstallID, key, (String) object);
                                break;
                        }
                    }
                }
                if(onUserCreatedListener!= null)
                    onUserCreatedListener.onUserCreated(parentInstallID);
            }
        });
    }


    /**
     * Sets the push registration id on the current installation and saves it; the listener gets
     * true when the save raised no exception.
     */
    public void saveGCMID(String registrationId, final OnGCMIDSavedListener onGCMIDSavedListener){
        CustomInstallation.getCurrentInstallation(mContext).setGCMID(registrationId);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject customObject, CustomException e) {
                if(onGCMIDSavedListener!=null)
                    onGCMIDSavedListener.onGCMIDSaved(e==null);
            }
        });
    }

    /**
     * Marks the current installation as parent or child and saves it in the background. Push
     * registration starts only once the saved object has an id, and the listener's flag reflects
     * only whether an exception was reported.
     */
    @Override
    public void saveInstallation(boolean isParent, final InstallationSavedListener installationSavedListener) {
        CustomInstallation installation = CustomInstallation.getCurrentInstallation(mContext);
        installation.setParent(isParent);

        installation.saveInBackground(mContext, new CustomObject.CustomCallback() {

            @Override
            public void done(CustomObject customObject, CustomException customException) {

                Logger.log("Just saved an install " + (customException != null ? customException.getMessage() : "No error, id is " + customObject.getId()));
                if (customObject != null && customObject.getId() != null) {
                    GCMHelper.registerGCM(mContext, 0);

                }
                if(installationSavedListener!=null)
                    installationSavedListener.onInstallSaved(customException == null);

            }
        });

    }

    /**
     * Stores the purchase token on the current installation with a direct save call, run as the
     * task's background work. No result or error is passed back to the caller.
     */
    @Override
    public void saveToken(final String token) {
        new AtomicNetworkTask() {
            CustomInstallation customInstallation;
            public CustomInstallation updateToken(){
                customInstallation = CustomInstallation.getCurrentInstallation(mContext);
                customInstallation.put("purchase_token", token);
                customInstallation.save(mContext);
                return null;
            }

            @Override
            public Object doInBackground() {
                return updateToken();
            }

        }.execute();
    }

    /**
     * Sets is_premium on the current installation inside an AtomicNetworkTask. The save is started
     * with saveInBackground and no callback, so its outcome is not reported.
     */
    @Override
    public void setPremium(final boolean isPremium) {
        new AtomicNetworkTask() {
            CustomInstallation customConfiguration;
            public CustomInstallation updatePremium(){
                customConfiguration = CustomInstallation.getCurrentInstallation(mContext);
                customConfiguration.put("is_premium", isPremium);
                customConfiguration.saveInBackground(mContext);
                return null;
            }

            @Override
            public Object doInBackground() {
                return updatePremium();
            }

        }.execute();
    }

    /**
     * Loads the parent's configuration synchronously inside an AtomicNetworkTask and reports
     * isPremiumAttr on the main thread. A null listener skips the work entirely. A null result
     * reports false, while a task error reports true.
     */
    @Override
    public void isParentPremium(final String parentInstall,final IsInstallPremiumListener isInstallPremiumListener) {
        if(isInstallPremiumListener==null)
            return;
        new AtomicNetworkTask<CustomObject>() {
            CustomConfiguration customConfiguration;
            public CustomConfiguration loadConfiguration() {
                customConfiguration = CustomConfiguration.load(parentInstall);
                customConfiguration.isPremium();
                return customConfiguration;
            }

            public void onConfigurationLoaded(CustomConfiguration customConfiguration) {
                if(isInstallPremiumListener != null )
                    isInstallPremiumListener.isInstallPremium(customConfiguration != null && customConfiguration.isPremiumAttr());
            }

            @Override
            public CustomObject doInBackground() {
                return loadConfiguration();
            }

            @Override
            public void onResult(CustomObject result) {
                onConfigurationLoaded((CustomConfiguration) result);
            }
            @Override
            public void onError(Throwable t){
                if(isInstallPremiumListener != null )
                    isInstallPremiumListener.isInstallPremium(true);
            }
        }.execute();
    }



    /**
     * True only when the given id equals this installation's id; a null id always gives false.
     */
    @Override
    public boolean isThisDeviceMyself(String childInstall){
        return childInstall != null && childInstall.equals(CustomInstallation.getCurrentInstallation(mContext).getId());
    }


    /**
     * Asks the backend for a heartbeat on a configuration built from the child install id. The
     * background step turns a false result or a CustomException into null, and
     * onConfigurationLoaded maps null to false. The listener therefore sees true only for a
     * heartbeat that returned true.
     */
    public void triggerHeartBeat(final String childInstall,final HeartBeatListener heartBeatListener) {
        new AtomicNetworkTask<CustomObject>() {
            CustomConfiguration customConfiguration;
            public CustomConfiguration loadConfiguration() {
                customConfiguration = new CustomConfiguration(childInstall);
                boolean res = false;
                try {
                    res = customConfiguration.triggerHeartBeat();
                } catch (CustomException customException) {
                    res = false;
                }
                return res ? customConfiguration : null;
            }

            public void onConfigurationLoaded(CustomConfiguration customConfiguration) {
                if(heartBeatListener != null )
                    heartBeatListener.onHeartBeatReturned(customConfiguration != null);
            }

            @Override
            public CustomObject doInBackground() {
                return loadConfiguration();
            }

            @Override
            public void onResult(CustomObject result) {
                onConfigurationLoaded((CustomConfiguration) result);
            }
            @Override
            public void onError(Throwable t){
                if(heartBeatListener != null )
                    heartBeatListener.onHeartBeatReturned(false);
            }
        }.execute();
    }

    /**
     * Stores email_free on the current installation and starts a save without waiting for or
     * reporting its result.
     */
    @Override
    public void saveFreeEmailToInstall(String email) {
        CustomInstallation.getCurrentInstallation(mContext).put("email_free", email);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext);
    }

    /**
     * Stores device_id on the current installation; the listener reports whether the save raised
     * no exception.
     */
    @Override
    public void saveDeviceID(String deviceId, final OnDeviceIDSavedListener onDeviceIDSavedListener) {
        CustomInstallation.getCurrentInstallation(mContext).put("device_id", deviceId);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject customObject, CustomException e) {
                if(onDeviceIDSavedListener!=null)
                    onDeviceIDSavedListener.onDeviceIDSaved(e == null);
            }
        });
    }

    /**
     * Does nothing without a listener. When getInstance returns no device, the listener is
     * answered at once with zero for both the time and the trial end.
     */
    @Override
    public void isDeviceInTrial(String deviceId, final IsInTrialLoadedListener isInTrialLoadedListener) {
        if(isInTrialLoadedListener != null){
            CustomDevice customDevice = CustomDevice.getInstance(deviceId);
            if(customDevice == null)
                isInTrialLoadedListener.onTrialLoaded(0, 0);
            else
                customDevice.isDeviceInTrial(new CustomDevice.onTrialLoadedListener() {
                    @Override
                    public void onTrialLoaded(long time, long endTrial) {
                        if(isInTrialLoadedListener != null)
                            isInTrialLoadedListener.onTrialLoaded(time, endTrial);
                    }
                });
        }
    }

    /**
     * Passes the promo code to the device object and forwards its success flag and new date to the
     * listener, when one is given.
     */
    public void usePromoCode(String deviceId, String promoCode, final OnPromoCodeUsedListener onPromoCodeUsedListener) {
        CustomDevice.getInstance(deviceId).usePromoCode(promoCode, new CustomDevice.onPromoCodeUsedListener() {
            @Override
            public void onPromoCodeIUsed(boolean b, long newDate) {
                if(onPromoCodeUsedListener!= null)
                    onPromoCodeUsedListener.onPromoCodeUsed(b, newDate);
            }
        });
    }

}
