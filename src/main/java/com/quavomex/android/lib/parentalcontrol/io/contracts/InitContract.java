/*
 * Declares setup operations for installs, premium status, trials, promo codes and linking a child
 * device to a parent configuration, mostly reporting outcomes through nested single-method
 * listeners. Only isThisDeviceMyself answers directly; setPremium, saveFreeEmailToInstall,
 * saveToken and disconnectChildFromBackend take no listener, so callers get no completion signal
 * from them.
 */
package com.quavomex.android.lib.parentalcontrol.io.contracts;

public interface InitContract {

    public interface IsInstallPremiumListener {
        void isInstallPremium(boolean isInAppPurchased);
    }

    public interface OnPromoCodeUsedListener {
        void onPromoCodeUsed(boolean success, long lastValidTimestamp);
    }

    public interface OnRegisteredOnlineListener {
        void registeredOnline(String deviceId);
    }

    public interface OnInstallAddedListener {
        void installAdded(boolean isValid);
    }

    public interface OnInstallRemovedListener {
        void installRemoved(boolean isValid);
    }

    interface IsInTrialLoadedListener {
        void onTrialLoaded(long trialStart, long trialEnd);
    }

    interface InstallationSavedListener {
        void onInstallSaved(boolean success);
    }

	public void setPremium(boolean isInAppPurchased);

    public void isParentPremium(String deviceId, IsInstallPremiumListener callback);

	public void saveDeviceID(String email, OnDeviceIDSavedListener callback);

	public void isDeviceInTrial(String deviceId, IsInTrialLoadedListener callback);

	public void saveFreeEmailToInstall(String email);

	public void saveToken(String androidID);

    public void connectChildToBackend(OnRegisteredOnlineListener listener);

    /**
     * Pairs with removeParentInstallFromConfiguration: both take the same child device id, and
     * each reports a single boolean through its own listener.
     */
    public void addParentInstallToConfiguration(String childDeviceId, OnInstallAddedListener listener);

    public void disconnectChildFromBackend(String childDeviceId);

    public void removeParentInstallFromConfiguration(String childDeviceId, OnInstallRemovedListener listener);

    public boolean isThisDeviceMyself(String email);

	public void saveInstallation(boolean promoCodeValid, InstallationSavedListener installationSavedListener);

    /**
     * As an interface member it is implicitly public and static like the other listeners, despite
     * the missing modifier.
     */
    interface OnDeviceIDSavedListener {
        void onDeviceIDSaved(boolean success);
    }
}
