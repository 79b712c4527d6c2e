/*
 * Keeps the signed-in user's record as JSON in local storage (store local_user_store, key
 * localUser) and syncs it with the backend. The backend work uses CustomUser calls run in
 * AtomicNetworkTask: doInBackground does the network call, and onResult or onError passes the
 * outcome to a listener. create, login and loginWithExeId write the returned user locally and
 * remember its user_exe_id in userExeId. The forceNet paths of loadString and saveString load the
 * backend user by that id, so one of those calls should succeed first in the process. Reads
 * without forceNet use only the local JSON. The mail, exe id and pin helpers wrap loadString and
 * saveString.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.UserContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.backend.client.android.StoreObjectImpl;

/**
 * Class to manage communication with PdlpTv backend.
 */
public class UserIO implements UserContract {

    protected Context mContext;

    protected static UserIO sMe;


    /**
     * Returns null for a null context. The first call fixes the instance with the application
     * context, and later contexts are ignored.
     */
    public static UserIO getInstance(Context context) {
        if(context == null) return null;

        if(sMe == null) {
            sMe = new UserIO(context.getApplicationContext());
        }

        return sMe;
    }

    public UserIO(Context context){
        mContext = context;
    }

    /**
     * In-memory id of the current backend user, read by the forceNet paths. It starts as the
     * four-letter string "null", not a null reference. It is set only by create(listener), login
     * and loginWithExeId, so a new process keeps that string until one of them succeeds.
     */
    private String userExeId = "null";

    /**
     * Registers the user already held in local storage with the backend. With no stored user,
     * doInBackground returns null and onResult returns early, so the listener is never called; an
     * answer without user_exe_id is dropped the same way. Failures are only printed, so the
     * listener hears only of success.
     */
    public void create(final OnSavedListener listener) {
        AtomicNetworkTask task = new AtomicNetworkTask() {
            @Override
            public CustomObject doInBackground() {
                Context context = mContext;

                String json = Local.loadString(context, "local_user_store", "localUser");
                CustomUser localUser = CustomUser.fromJson(json);
                if(localUser != null) {
                    CustomObject result = localUser.create(context);
                    return new CustomUser(result);
                } else {
                    return localUser;
                }
            }
            @Override
            public void onResult(Object result) {
                if(result == null || ((CustomObject) result).get("user_exe_id") == null) return;
                CustomUser customUser = new CustomUser((CustomObject) result);
                userExeId = customUser.get("user_exe_id").toString();

                // The backend copy, now carrying user_exe_id, replaces the local JSON, so getUser
                // and offline reads see the registered user.
                Local.saveString(mContext, "local_user_store", "localUser", CustomUser.toJson(customUser));

                if(listener != null) listener.onSuccess();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        };

        task.execute();
    }


    public void create(final String mail, final String password, final OnLoginListener listener) {
        create(mail, password, null, listener);
    }

    /**
     * Creates a backend account from mail and password, adding affiliate only for a non-empty
     * identifier. Nothing is saved locally and userExeId is unchanged, so a login call is needed
     * before the forceNet paths use this account.
     */
    public void create(final String mail, final String password, final String identifier, final OnLoginListener listener) {
        AtomicNetworkTask task = new AtomicNetworkTask() {
            @Override
            public CustomObject doInBackground() {
                CustomUser myself = new CustomUser();
                myself.put("mail", mail);
                myself.put("password", password);

                if (identifier != null && !identifier.isEmpty()) {
                    myself.put("affiliate", identifier);
                }

                return myself.create(mContext);
            }
            @Override
            public void onResult(Object result) {
                CustomUser customUser = new CustomUser((CustomObject) result);
                // A user_exe_id in the answer means the account exists. Otherwise an error answer
                // goes to onServerError with its code and message, and anything else goes to
                // onError.
                if(customUser.get("user_exe_id") != null) {
                    if(listener != null) listener.onSuccess();
                } else if(listener != null) {
                    if (customUser.isError()) {
                        listener.onServerError(customUser.getErrorCode(), customUser.getErrorMsg());
                    } else {
                        listener.onError();
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if(listener != null) listener.onError();
            }
        };

        task.execute();
    }


    /**
     * Checks the credentials against the account already stored on this device, without changing
     * local storage or userExeId. onResult calls the listener without a null check, so a listener
     * is required.
     */
    public void checkLogin(final String mail, final String password, final OnLoginListener listener) {
        AtomicNetworkTask task = new AtomicNetworkTask() {
            @Override
            public CustomObject doInBackground() {
                return CustomUser.load(mail, password);
            }
            @Override
            public void onResult(Object result) {

                CustomUser customUser = new CustomUser((CustomObject) result);
                CustomUser storedUser = getInstance(mContext).getUser();
                String storedUserExeId = storedUser == null ? null : storedUser.getUserExeId();

                // Success needs a String user_exe_id equal to the stored user's id. For example,
                // stored id A and returned id A gives onSuccess. Returned id B, or no stored user,
                // falls to the error branches.
                if(customUser.get("user_exe_id") != null && customUser.get("user_exe_id") instanceof  String) {
                    if(((String)customUser.get("user_exe_id")).equals(storedUserExeId)) {
                        listener.onSuccess();
                    }else{
                        if (customUser.isError()) {
                            listener.onServerError(customUser.getErrorCode(), customUser.getErrorMsg());
                        } else {
                            listener.onError();
                        }
                    }
                } else {
                    if (customUser.isError()) {
                        listener.onServerError(customUser.getErrorCode(), customUser.getErrorMsg());
                    } else {
                        listener.onError();
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                if(listener != null) listener.onError();
                e.printStackTrace();
            }
        };

        task.execute();
    }

    /**
     * On an answer with user_exe_id, remembers the id and overwrites the local JSON with the
     * returned user before calling onSuccess. Both callbacks use the listener without a null
     * check.
     */
    public void login(final String mail, final String password, final OnLoginListener listener) {
        AtomicNetworkTask task = new AtomicNetworkTask() {
            @Override
            public CustomObject doInBackground() {
                return CustomUser.load(mail, password);
            }
            @Override
            public void onResult(Object result) {

                CustomUser customUser = new CustomUser((CustomObject) result);
                if(customUser.get("user_exe_id") != null) {
                    userExeId = customUser.get("user_exe_id").toString();

                    Local.saveString(mContext, "local_user_store", "localUser", CustomUser.toJson(customUser));
                    listener.onSuccess();
                } else {
                    if (customUser.isError()) {
                        listener.onServerError(customUser.getErrorCode(), customUser.getErrorMsg());
                    } else {
                        listener.onError();
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                listener.onError();
            }
        };

        task.execute();
    }

    /**
     * Same flow as login, but the user is looked up by its user_exe_id instead of mail and
     * password.
     */
    public void loginWithExeId(final String user_exe_id, final OnLoginListener listener) {
        AtomicNetworkTask task = new AtomicNetworkTask() {
            @Override
            public CustomObject doInBackground() {
                return CustomUser.loadWithUserExeId(user_exe_id);
            }
            @Override
            public void onResult(Object result) {
                CustomUser customUser = new CustomUser((CustomObject) result);
                if(customUser.get("user_exe_id") != null) {
                    userExeId = customUser.get("user_exe_id").toString();

                    Local.saveString(mContext, "local_user_store", "localUser", CustomUser.toJson(customUser));
                    listener.onSuccess();
                } else {
                    if (customUser.isError()) {
                        listener.onServerError(customUser.getErrorCode(), customUser.getErrorMsg());
                    } else {
                        listener.onError();
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                listener.onError();
            }
        };

        task.execute();
    }

    /**
     * Purely local read that never contacts the backend; callers here treat a null result as no
     * stored user.
     */
    public CustomUser getUser() {
        String json = Local.loadString(mContext, "local_user_store", "localUser");

        return CustomUser.fromJson(json);
    }

    /**
     * Stores null under the user key. The in-memory userExeId keeps its value, so forceNet calls
     * still use the previous id.
     */
    public void clearUser() {
        Local.saveString(mContext, "local_user_store", "localUser", null);
    }



    /**
     * Runs StoreObjectImpl.initUserToken off the calling thread. A false answer and a thrown error
     * both end in onError, and true ends in onSuccess. Only onResult checks the listener for null.
     */
    public void initUserToken(final String token, final String gcmId, final InitUserListener listener) {
        AtomicNetworkTask task = new AtomicNetworkTask() {
            @Override
            public Boolean doInBackground() {
                return StoreObjectImpl.initUserToken(mContext,token, gcmId);
            }
            @Override
            public void onResult(Object result) {
                if (!(Boolean) result) {
                    if (listener != null) {
                        listener.onError();
                    }
                } else if (listener != null) {
                    listener.onSuccess();
                }
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                listener.onError();
            }
        };

        task.execute();
    }


    /**
     * Same pattern as initUserToken, pairing the token with the given exe id.
     */
    public void pairToken(final String token, final String exeId, final InitUserListener listener) {
        AtomicNetworkTask task = new AtomicNetworkTask() {
            @Override
            public Boolean doInBackground() {
                return StoreObjectImpl.pairToken(mContext,token, exeId);
            }
            @Override
            public void onResult(Object result) {
                if (!(Boolean) result) {
                    if (listener != null) {
                        listener.onError();
                    }
                } else if (listener != null) {
                    listener.onSuccess();
                }
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                listener.onError();
            }
        };

        task.execute();
    }

    /**
     * Hands one string field of the user to the listener, and does nothing when the context or
     * listener is null. Without forceNet, the answer comes synchronously from the local JSON, and
     * a missing user gives null.
     */
    public void loadString(final boolean forceNet, final String id, final OnStringLoadedListener listener) {
        if(mContext == null || listener == null) return;

        Context context = mContext;

        if(!forceNet) {
            String userJson = Local.loadString(context, "local_user_store", "localUser");
            CustomUser user = CustomUser.fromJson(userJson);

            listener.onStringLoaded(user == null ? null : (String)user.get(id));
            return;
        }

        if(forceNet) {
            // Loads by the in-memory userExeId. An exception, a missing object or a missing field
            // falls back to the local JSON value, so a failed network read still yields the last
            // stored value.
            CustomUser.loadInBackground(userExeId, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {
                    String result;

                    if(e != null || object == null || object.get(id) == null) {
                        String userJson = Local.loadString(mContext, "local_user_store", "localUser");
                        CustomUser user = CustomUser.fromJson(userJson);

                        result = user == null ? null : (String)user.get(id);
                    } else {
                        result = (String)object.get(id);
                        // The fresh value is cached in a store named by the exe id (or USER) under
                        // the field name, not in the localUser JSON. The non-forceNet path
                        // therefore does not see it.
                        String exeId = userExeId;
                        if(exeId == null) exeId = "USER";
                        Local.saveString(mContext, exeId, id, result);
                    }

                    listener.onStringLoaded(result);
                }
            });
        }
    }




    ///
    /// Specific methods for commonly used values
    ///

    // Mail //
    public void loadMail(final boolean forceNet, final MailLoadedListener listener) {
        // The caller's listener is called without a null check, so it must be non-null.
        loadString(forceNet, "mail", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String value) {
                listener.onMailLoaded(value);
            }
        });
    }
    public void saveMail(String mail, boolean forceNet, final MailSavedListener listener) {
        // Save errors end in the empty onError, so the caller learns only of success.
        saveString("mail", mail, forceNet, new OnStringSavedListener() {
            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onMailSaved();
            }

            @Override
            public void onError() {

            }
        });
    }

    public void saveUserMail(String mail, boolean forceNet, final MailSavedListener listener) {
        // Writes the key user_email, separate from saveMail's mail, and loadMail reads only mail.
        saveString("user_email", mail, forceNet, new OnStringSavedListener() {
            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onMailSaved();
            }

            @Override
            public void onError() {

            }
        });
    }


    // User Exe Id //
    public void loadExeId(boolean forceNet, final ExeIdLoadedListener listener) {
        loadString(forceNet, "user_exe_id", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String value) {
                listener.onExeIdLoaded(value);
            }
        });
    }
    /**
     * Changes only the user_exe_id field of the record. The in-memory userExeId used by forceNet
     * calls stays as it was.
     */
    public void saveExeId(String exeId, boolean forceNet, final ExeIdSavedListener listener) {
        saveString("user_exe_id", exeId, forceNet, new OnStringSavedListener() {
            @Override
            public void onSuccess() {
                if(listener != null) listener.onExeIdSaved();
            }

            @Override
            public void onError() {

            }
        });
    }

    // Pin //
    public void loadPin(final String email,final boolean forceNet, final PinLoadedListener listener) {
        // The email argument is not used; the pin is read through loadString like any other field.
        loadString(forceNet, "pin", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String value) {
                listener.onPinLoaded(value);
            }
        });

    }

    /**
     * Synchronous counterpart of loadString without forceNet for the pin field.
     */
    public String loadPinOffline(){
        String userJson = Local.loadString(mContext, "local_user_store", "localUser");
        CustomUser user = CustomUser.fromJson(userJson);

        return user == null ? null : (String)user.get("pin");
    }


    public void savePin(String pin, boolean forceNet, final PinSavedListener listener) {
        saveString("pin", pin, forceNet, new OnStringSavedListener() {
            @Override
            public void onSuccess() {
                if(listener != null) listener.onPinSaved();
            }

            @Override
            public void onError() {

            }
        });
    }



    /**
     * Without forceNet, this does a read-modify-write of the local JSON, starting from an empty
     * CustomUser if none is stored, and calls onSuccess before returning. With forceNet, it loads
     * the backend user by userExeId in the background, sets the field, saves it there, and
     * replaces the local JSON with that full backend copy. Fields set only locally are lost in
     * that replacement.
     */
    public void saveString(final String key, final String value, final boolean forceNet, final OnStringSavedListener listener) {
        if(mContext == null) return;

        Context context = mContext;

        if (!forceNet) {
            String userJson = Local.loadString(context, "local_user_store", "localUser");
            CustomUser user = CustomUser.fromJson(userJson);
            if (user == null) {
                user = new CustomUser();
            }

            user.put(key, value);
            Local.saveString(context, "local_user_store", "localUser", CustomUser.toJson(user));

            if (listener != null) {
                listener.onSuccess();
            }
        }

        if(forceNet) {
            AtomicNetworkTask task = new AtomicNetworkTask() {
                @Override
                public CustomObject doInBackground() {
                    CustomUser user = CustomUser.load(userExeId);
                    if(user != null) {
                        if(user.isError()) throw new CustomException(user.getErrorMsg());
                        user.put(key, value);
                        user.save(mContext);
                        Local.saveString(mContext, "local_user_store", "localUser", CustomUser.toJson(user));
                    }

                    // An error answer (no such user) is thrown to onError, so onResult below
                    // reports success only for a saved user.
                    return user;
                }
                @Override
                public void onResult(Object result) {
                    if(listener != null) listener.onSuccess();
                }
                // Unlike onResult, this calls the listener without a null check.
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    listener.onError();
                }
            };

            task.execute();
        }
    }

    public interface OnSavedListener {

        void onSuccess();
    }

    public interface OnStringLoadedListener {

        void onStringLoaded(String value);
    }

    /**
     * For local saves, onSuccess runs on the caller's thread before saveString returns; onError is
     * reached only on the forceNet path.
     */
    public interface OnStringSavedListener {

        void onSuccess();

        void onError();
    }

    /**
     * onServerError carries the code and message of an error answer from the backend; onError
     * covers other failures, including thrown exceptions.
     */
    public interface OnLoginListener {

        void onSuccess();

        void onServerError(String errorCode, String errorMsg);

        void onError();
    }

    public interface InitUserListener {

        void onSuccess();

        void onError();
    }

    public interface MailLoadedListener {

        void onMailLoaded(String mail);
    }

    public interface MailSavedListener {

        void onMailSaved();
    }

    public interface ExeIdLoadedListener {

        void onExeIdLoaded(String exeId);
    }

    public interface ExeIdSavedListener {

        void onExeIdSaved();
    }

    public interface PinLoadedListener {

        void onPinLoaded(String pin);
    }

    public interface PinSavedListener {

        void onPinSaved();
    }




}
