/*
 * Connects the parental-control app to its backend: it starts the backend client, creates and
 * saves this device's installation record, creates a child configuration and pairs parent
 * installations with it, and works out a parent's subscription state. A single shared instance
 * holds the application context, and almost every method reads or changes the one current
 * installation returned by CustomInstallation.getCurrentInstallation. init or initWithNoInstall
 * passes the backend URL to PdlpBackendCore. connectChildToBackend then chains three steps: user
 * creation, installation save and configuration creation. Configuration fields move between a
 * local store named "Configuration" and a local store keyed by the configuration id, in both
 * directions.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;
import android.os.Build;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.network.NetworkResult;
import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomDevice;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.model.Warning;
import com.quavomex.android.lib.parentalcontrol.push.GCMHelper;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.DeviceIdHelper;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.evberel.backend.client.android.http.RequestDeviceWarning;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InitIO implements InitContract {

	/**
	 * Subscription states returned to callers as plain strings; parentIsOutOfTrialPeriod produces
	 * OK, END, END_TRIAL and ERROR.
	 */
	public static final String SUBSCRIPTION_STATE_OK = "SUBSCRIPTION_STATE_OK";
	public static final String SUBSCRIPTION_STATE_END = "SUBSCRIPTION_STATE_END";
	public static final String SUBSCRIPTION_STATE_END_TRIAL = "SUBSCRIPTION_STATE_END_TRIAL";
	public static final String SUBSCRIPTION_STATE_ERROR = "SUBSCRIPTION_STATE_ERROR";
	public static final String SUBSCRIPTION_BLACKLIST = "SUBSCRIPTION_BLACKLIST";

	public interface HeartBeatListener {
		void onHeartBeatReturned(boolean isSucces);
	}

	public interface OnGCMIDSavedListener {
		void onGCMIDSaved(boolean success);
	}

	public interface OnImeiSavedListener {
		void onImeiSaved(boolean success);
	}

	public interface OnUserCreatedListener {
		void onUserCreated(String configurationId);
	}

	public interface OnLoadSubscriptionStateListenner {
		void onLoadSubscriptionState(String subscriptionState);
	}

	/**
	 * Shared instance created lazily by getInstance; the first non-null context passed in fixes
	 * its context.
	 */
	protected static InitIO sMe;
	protected Context mContext;

	public InitIO(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Returns null for a null context. Otherwise it stores the application context rather than the
	 * given one, so the shared instance keeps no reference to a short-lived context such as an
	 * Activity.
	 */
	public static InitIO getInstance(Context context) {
		if (context == null) {
			return null;
		} else {
			if (sMe == null) {
				sMe = new InitIO(context.getApplicationContext());
			}
			return sMe;
		}
	}

	/**
	 * Decides the state from the server's "now" and the user's end dates, all parsed as yyyy-MM-dd
	 * HH:mm:ss. A missing trial end is replaced by a fixed placeholder string before parsing. Any
	 * parse or null failure, such as a missing "now", is caught and gives
	 * SUBSCRIPTION_STATE_ERROR.
	 */
	public static String parentIsOutOfTrialPeriod(CustomUser user) {
		String state;
		try {
			String smTimeNow = user.getNow();
			String smUserEndTrialDate = user.getUserEndTrialDate()!=null?user.getUserEndTrialDate():"0000-00-00 00:00:00";
			String smUserEndSubscriptionDate = user.getUserEndSubscriptionDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.sql.Date dNow = new java.sql.Date(sdf.parse(smTimeNow).getTime());
			java.sql.Date dTrial = new java.sql.Date(sdf.parse(smUserEndTrialDate).getTime());
			java.sql.Date dSubscription = null;
			if (smUserEndSubscriptionDate != null) {
				dSubscription = new java.sql.Date(sdf.parse(smUserEndSubscriptionDate).getTime());
			}
			boolean subscriptionIsOK = dSubscription != null && dNow.before(dSubscription);
			// A subscription ending after now, or a user whose first-install flag is false, is OK
			// at once, with no trial or grace check.
			if (subscriptionIsOK || !user.getFirstInstall()) {
				return SUBSCRIPTION_STATE_OK;
			}
			// A subscription end counts only if it falls within the last ten years. An older or
			// absent date drops to the trial branch.
			boolean hasSubscription = dSubscription != null && !dSubscription.before(TimeUtil.substactYears(dNow, 10));
			if (hasSubscription) {
				boolean isSubscriber = user.getUserIsSubscriber();
				if (isSubscriber) {
					// Subscribers get a twelve-hour grace period. An end six hours before now is
					// not before now minus 12h, so the result is OK. An end twenty hours before
					// now is, so the result is END.
					boolean subscriptionHasEnded = dSubscription.before(TimeUtil.substactHours(dNow, 12));
					if (!subscriptionHasEnded) {
						return SUBSCRIPTION_STATE_OK;
					} else {
						return SUBSCRIPTION_STATE_END;
					}
				} else {
					return SUBSCRIPTION_STATE_END;
				}
			} else {
				// A blacklisted user is treated like an expired trial and gets END_TRIAL even if
				// the trial date is still ahead.
				boolean trialHasEnded = dTrial.before(dNow) || user.getUserIsBlackListed();
				if (!trialHasEnded) {
					return SUBSCRIPTION_STATE_OK;
				} else {
					return SUBSCRIPTION_STATE_END_TRIAL;
				}
			}
		} catch (Exception e) {
			Logger.log(e.getMessage());
			return SUBSCRIPTION_STATE_ERROR;
		}
	}

	@Override
	public void addParentInstallToConfiguration(final String configurationId, final OnInstallAddedListener listener) {
		// Loads the configuration, adds the current installation and saves the pairing. The
		// listener's flag reflects only whether the load raised an exception, not the outcome of
		// savePairing.
		CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
			@Override
			public void done(CustomObject customObject, CustomException exception) {
				if (exception == null && customObject != null) {
					CustomConfiguration configuration = new CustomConfiguration(customObject);
					configuration.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
					configuration.savePairing(mContext, null);
				}
				if (listener != null) {
					boolean success = exception == null;
					listener.installAdded(success);
				}
			}
		});
	}

	@Override
	public void connectChildToBackend(final OnRegisteredOnlineListener listener) {
		// Runs three steps in order: create the user, save the installation, then create the
		// configuration. The listener is reached only from the user-creation success path. A
		// failed installation save reports null, and so does a failed configuration creation.
		UserIO userIO = UserIO.getInstance(mContext);
		userIO.create(new UserIO.OnSavedListener() {
			@Override
			public void onSuccess() {
				InitIO.this.saveInstallation(false, new InitContract.InstallationSavedListener(){
					@Override
					public void onInstallSaved(boolean success) {
						if (success) {
							InitIO.this.createConfiguration(new OnUserCreatedListener() {
								@Override
								public void onUserCreated(String configurationId) {
									if (listener != null) {
										listener.registeredOnline(configurationId);
									}
								}
							});
						} else {
							if (listener != null) {
								listener.registeredOnline(null);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Builds a new configuration for the current installation and the current user's exe_id. It
	 * copies in every protocol field from the "Configuration" local store and creates it on the
	 * backend. On success, the fields are stored again under the new id. The listener always
	 * receives the id, or null on failure.
	 */
	public void createConfiguration(final OnUserCreatedListener listener) {
		final CustomConfiguration configuration = new CustomConfiguration();
		configuration.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
		// The configuration takes the exe_id of the current user
		configuration.setExeId(UserIO.getInstance(mContext).getUser().get("user_exe_id").toString());

		DeviceIdHelper.getDeviceId(mContext);

		for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {
			switch (entry.getValue()) {
			case Protocol.TYPE_STRING:
				// String fields are copied only when present locally. Boolean fields are always
				// copied, so an unsaved flag is sent as whatever loadBoolean returns.
				String aString = Local.loadString(mContext, "Configuration", entry.getKey());
				if (aString != null) {
					configuration.put(entry.getKey(), aString);
				}
				break;
			case Protocol.TYPE_BOOLEAN:
				boolean aBool = Local.loadBoolean(mContext, "Configuration", entry.getKey());
				configuration.put(entry.getKey(), aBool);
				break;
			}
		}

		configuration.createInBackground(mContext, new CustomObject.CustomCallback() {
			@Override
			public void done(CustomObject customObject, CustomException exception) {
				String configurationId = null;
				// Success needs no exception, a returned object and a non-null id; any missing
				// part leaves configurationId null.
				if (exception == null && customObject != null && customObject.getId() != null) {
					configurationId = customObject.getId();
					// and save it locally
					for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {
						Object aResult = configuration.get(entry.getKey());
						if (aResult == null) {
							continue;
						}
						switch (entry.getValue()) {
						case Protocol.TYPE_STRING:
							Local.saveString(mContext, configurationId, entry.getKey(), (String) aResult);
							break;
						case Protocol.TYPE_BOOLEAN:
							Local.saveBoolean(mContext, configurationId, entry.getKey(), (Boolean) aResult);
							break;
						}
					}
				}
				if (listener != null) {
					listener.onUserCreated(configurationId);
				}
			}
		});
	}

	@Override
	public void disconnectChildFromBackend(String aConfigurationId) {
		if (aConfigurationId != null) {
			for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {
				switch (entry.getValue()) {
				case Protocol.TYPE_STRING:
					String result = Local.loadString(mContext, aConfigurationId, entry.getKey());
					Local.saveString(mContext, "Configuration", entry.getKey(), result);
					break;
				case Protocol.TYPE_BOOLEAN:
					boolean boolResult = Local.loadBoolean(mContext, aConfigurationId, entry.getKey());
					Local.saveBoolean(mContext, "Configuration", entry.getKey(), boolResult);
					break;
				}
			}
		}
	}

	/**
	 * Does nothing without a context. An installation with no backend id yet is saved first, and
	 * GCM registration then happens in saveInstallation's callback. An installation that already
	 * has an id registers with GCM directly.
	 */
	public void init(String aBackendUrl) {
		if (mContext != null) {
			PdlpBackendCore.init(aBackendUrl);

			if (CustomInstallation.getCurrentInstallation(mContext).getId() == null) {
				saveInstallation(null);
			} else {
				GCMHelper.registerGCM(mContext, 1);
			}
		}
	}

	/**
	 * Like init but never creates an installation; GCM registration happens only for an
	 * installation that already has an id.
	 */
	public void initWithNoInstall(String aBackendUrl) {
		if (mContext != null) {
			PdlpBackendCore.init(aBackendUrl);

			if (CustomInstallation.getCurrentInstallation(mContext).getId() != null) {
				GCMHelper.registerGCM(mContext, 1);
			}
		}
	}

	@Override
	public void isDeviceInTrial(String aDeviceID, final IsInTrialLoadedListener listener) {
		// With a null listener nothing is loaded. An unknown device reports a zero start and a
		// zero end instead of querying.
		if (listener != null) {
			CustomDevice customDevice = CustomDevice.getInstance(aDeviceID);
			if (customDevice == null) {
				listener.onTrialLoaded(0, 0);
			} else { customDevice.isDeviceInTrial(new CustomDevice.onTrialLoadedListener() {
				@Override
				public void onTrialLoaded(long start_time, long end_time) {
					if (listener != null) {
						listener.onTrialLoaded(start_time, end_time);
					}
				}
			});		
			}
		}
	}

	@Override
	public void isParentPremium(final String configurationId, final IsInstallPremiumListener listener) {
		if (listener != null) {
			new AtomicNetworkTask() {

				private CustomConfiguration loadConfiguration() {
					CustomConfiguration configuration = CustomConfiguration.load(configurationId);
					configuration.isPremium();
					return configuration;
				}

				private void deliverResult(CustomConfiguration configuration) {
					if (listener != null) {
						boolean premium = configuration != null && configuration.isPremiumAttr();
						listener.isInstallPremium(premium);
					}
				}

				@Override
				public Object doInBackground() {
					return loadConfiguration();
				}

				@Override
				public void onResult(Object aResult) {
					deliverResult((CustomConfiguration) aResult);
				}

				@Override
				public void onError(Throwable aError) {
					if (listener != null) {
						listener.isInstallPremium(false);
					}
				}

			}.execute();
		}
	}

	@Override
	public boolean isThisDeviceMyself(String aDeviceId) {
		return aDeviceId != null && aDeviceId.equals(CustomInstallation.getCurrentInstallation(mContext).getId());
	}

	/**
	 * Sends the device manufacturer, model, OS release and language, and returns the warnings for
	 * this device. The request is made inline and its NetworkResult is read directly. An
	 * attribute-name exception is only printed, and the request is still sent with whatever was
	 * added.
	 */
	public List<Warning> loadCompatibilityWarning() {
		StoreObjectImpl storeObjectImpl = new StoreObjectImpl();
		try {
			storeObjectImpl.putAttribute("device_manufacturer", Build.MANUFACTURER);
			// Spaces are removed from the model name before sending.
			storeObjectImpl.putAttribute("device_model", Build.MODEL.replace(" ", ""));
			storeObjectImpl.putAttribute("sys_version", Build.VERSION.RELEASE);
			storeObjectImpl.putAttribute("lang", Locale.getDefault().getLanguage());
		} catch (StoreObjectAttributeWrongNameException e) {
			e.printStackTrace();
		}
		NetworkResult result = RequestDeviceWarning.loadDeviceWarning(mContext, storeObjectImpl, PdlpBackendCore.FR);

		// A non-OK result code, null or empty data, and the literal not-logged marker each yield
		// an empty list rather than null.
		if (result.getResultCode() != NetworkResult.RESULT_OK) {
			return new ArrayList<>();
		} else {
			if (result.getResultData() != null && !result.getResultData().equals("")) {
				if (result.getResultData().equalsIgnoreCase("/*'notlogged'*/")) {
					return new ArrayList<>();
				} else {
					String json = result.getResultData();
					String warningsJson = json.substring(json.indexOf("/*") + "/*".length(), json.indexOf("*/"));
					return Warning.loadListFromJson(warningsJson);
				}
			} else {
				return new ArrayList<>();
			}
		}
	}

	/**
	 * Reloads the current user from the backend by exe_id, in the task's doInBackground, and maps
	 * it through parentIsOutOfTrialPeriod. Any error reaches the listener as
	 * SUBSCRIPTION_STATE_ERROR.
	 */
	public void loadSubscriptionState(final OnLoadSubscriptionStateListenner listener) {

		new AtomicNetworkTask() {

			private CustomUser loadUser() {
				CustomUser parseUser = UserIO.getInstance(mContext).getUser();
				CustomObject parseObject = CustomUser.loadWithUserExeId(parseUser.getUserExeId());
				return new CustomUser(parseObject);
			}

			public void deliverState(CustomUser parseUser) {
				String result = InitIO.parentIsOutOfTrialPeriod(parseUser);
				if (listener != null) {
					listener.onLoadSubscriptionState(result);
				}
			}

			@Override
			public Object doInBackground() {
				return loadUser();
			}

			@Override
			public void onResult(Object aResult) {
				deliverState((CustomUser) aResult);
			}

			@Override
			public void onError(Throwable aError) {
				if (listener != null) {
					listener.onLoadSubscriptionState(SUBSCRIPTION_STATE_ERROR);
				}
			}
		}.execute();
	}

	@Override
	public void removeParentInstallFromConfiguration(String configurationId, final OnInstallRemovedListener listener) {
		// Mirrors addParentInstallToConfiguration but removes the current installation and uses
		// saveInBackground. The success flag again reflects only the load.
		CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
			@Override
			public void done(CustomObject customObject, CustomException exception) {
				if (exception == null && customObject != null) {
					CustomConfiguration configuration = new CustomConfiguration(customObject);
					configuration.removeInstallation(CustomInstallation.getCurrentInstallation(mContext));
					configuration.saveInBackground(mContext, null);
				}
				if (listener != null) {
					boolean success = exception == null;
					listener.installRemoved(success);
				}
			}
		});
	}

	@Override
	public void saveDeviceID(String deviceID, final OnDeviceIDSavedListener listener) {
		// Stores the id on the current installation before saving it. The listener's flag is true
		// when the save raised no exception.
		CustomInstallation.getCurrentInstallation(mContext).put("device_id", deviceID);
		CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
			@Override
			public void done(CustomObject customObject, CustomException exception) {
				if (listener != null) {
					listener.onDeviceIDSaved(exception == null);
				}
			}
		});
	}

	@Override
	public void saveFreeEmailToInstall(String email) {
		CustomInstallation.getCurrentInstallation(mContext).put("email_free", email);
		CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext);
	}

	/**
	 * Sets the push registration id and calls updateVersion before saving. saveImei follows the
	 * same sequence.
	 */
	public void saveGCMID(String regid, final OnGCMIDSavedListener listener) {
		CustomInstallation.getCurrentInstallation(mContext).setGCMID(regid);
		CustomInstallation.getCurrentInstallation(mContext).updateVersion(mContext);
		CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
			@Override
			public void done(CustomObject customObject, CustomException exception) {
				if (listener != null) {
					listener.onGCMIDSaved(exception == null);
				}
			}
		});
	}

	public void saveImei(String imei, final OnImeiSavedListener listener) {
		CustomInstallation.getCurrentInstallation(mContext).setImei(imei);
		CustomInstallation.getCurrentInstallation(mContext).updateVersion(mContext);
		CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
			@Override
			public void done(CustomObject customObject, CustomException exception) {
				if (listener != null) {
					listener.onImeiSaved(exception == null);
				}
			}
		});
	}

	/**
	 * Shortcut that always passes false for isFirstInstall.
	 */
	public void saveInstallation(final InstallationSavedListener listener) {
		this.saveInstallation(false, listener);
	}

	@Override
	public void saveInstallation(boolean isFirstInstall, final InstallationSavedListener listener) {
		CustomInstallation installation = CustomInstallation.getCurrentInstallation(mContext);
		CustomUser user = UserIO.getInstance(this.mContext).getUser();
		if (user != null && user.get("user_exe_id") != null) {
			installation.setExeId((String) user.get("user_exe_id"));
		}
		installation.updateVersion(mContext);
		installation.saveInBackground(mContext, new CustomObject.CustomCallback() {
			@Override
			public void done(CustomObject customObject, CustomException exception) {
				Logger.log("Just saved an install " + (exception != null ? exception.getMessage() : "No error, id is " + customObject.getId()));
				// GCM registration follows any save that returned an object. The listener's result
				// depends only on the exception.
				if (customObject != null) {
					GCMHelper.registerGCM(mContext, 1);
				}
				if (listener != null) {
					listener.onInstallSaved(exception == null);
				}
			}
		});
	}

	@Override
	public void saveToken(final String token) {
		// Stores the purchase token with the blocking save inside the task's doInBackground. With
		// no onResult or onError override here, the caller gets no outcome.
		new AtomicNetworkTask() {

			private CustomInstallation storeToken() {
				CustomInstallation currentInstallation = CustomInstallation.getCurrentInstallation(mContext);
				currentInstallation.put("purchase_token", token);
				currentInstallation.save(mContext);
				return null;
			}

			@Override
			public Object doInBackground() {
				return storeToken();
			}

		}.execute();
	}

	@Override
	public void setPremium(final boolean isPremium) {
		// Sets the premium flag on the installation. Unlike saveToken, it saves with
		// saveInBackground from within the task.
		new AtomicNetworkTask() {

			private CustomInstallation storePremium() {
				CustomInstallation currentInstallation = CustomInstallation.getCurrentInstallation(mContext);
				currentInstallation.put("is_premium", isPremium);
				currentInstallation.saveInBackground(mContext);
				return null;
			}

			@Override
			public Object doInBackground() {
				return storePremium();
			}

		}.execute();
	}

	/**
	 * Reports true only when triggerHeartBeat on the configuration returns true. A false result, a
	 * CustomException or a task error all report false.
	 */
	public void triggerHeartBeat(final String configurationId, final HeartBeatListener listener) {
		new AtomicNetworkTask() {

			private CustomConfiguration beat() {
				// The configuration is built from its id alone, without a load, before the
				// heartbeat is sent.
				CustomConfiguration configuration = new CustomConfiguration(configurationId);
				try {
					if (configuration.triggerHeartBeat() == false) {
						return null;
					}
				} catch (CustomException e) {
					return null;
				}
				return configuration;
			}

			@Override
			public Object doInBackground() {
				return beat();
			}

			private void deliverResult(CustomConfiguration configuration) {
				if (listener != null) {
					listener.onHeartBeatReturned(configuration != null);
				}
			}

			@Override
			public void onResult(Object aResult) {
				deliverResult((CustomConfiguration) aResult);
			}

			@Override
			public void onError(Throwable aError) {
				if (listener != null) {
					listener.onHeartBeatReturned(false);
				}
			}

		}.execute();
	}

	/**
	 * Forwards the promo-code outcome and the returned extension value to the caller unchanged.
	 */
	public void usePromoCode(String deviceId, String promoCodeAsString, final OnPromoCodeUsedListener listener) {
		CustomDevice device = CustomDevice.getInstance(deviceId);
		device.usePromoCode(promoCodeAsString, new CustomDevice.onPromoCodeUsedListener() {
			@Override
			public void onPromoCodeIUsed(boolean success, long timeExtendInS) {
				if (listener != null) {
					listener.onPromoCodeUsed(success, timeExtendInS);
				}
			}
		});
	}

}
