/*
 * Models this device's record in the remote store and runs trial and promo-code checks against it.
 * One shared instance is built from the first Android id given, and fromJson and toJson convert a
 * device to and from its store object's JSON. isDeviceInTrial and usePromoCode each start an
 * AtomicNetworkTask. Its retried blocking backend call fills the trial and promo fields, which
 * then go to a listener, with zeros or false on failure.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks.AtomicNetworkTask;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.model.PromoCodeResult;
import com.belmevel.backend.client.android.model.TrialState;

import lombok.SneakyThrows;

public class CustomDevice extends CustomObject {

	/**
	 * Set once by getInstance; ids passed to later calls are ignored.
	 */
	private static CustomDevice instance;

	private CustomDevice(Tables table) {
		super(table);
	}

	private CustomDevice(StoreObject storeobject) {
		super(Tables.DEVICE, storeobject);
	}

	private CustomDevice(String id) {
		this(Tables.DEVICE);
		mStoreObject.putId(id);

		trialStart = 0;
		trialLength = 0;

	}

	//////////////////////////////////////////////////////////
	// PUBLIC STUFF

	public static CustomDevice getInstance(String androidId) {
		if(instance == null) {
			instance = new CustomDevice(androidId);
		}

		return instance;
	}

	/**
	 * Null JSON gives null; the result is a new device, not the shared instance.
	 */
	public static CustomDevice fromJson(String customdevice){
		CustomDevice device = null;

		if(customdevice != null) {
			StoreObject store = StoreObjectFactory.fromJson(customdevice);
			device = new CustomDevice(store);
		}

		return device;
	}

	public static String toJson(CustomDevice device) {
		String json = null;

		if(device != null && device.mStoreObject != null) {
			json = device.mStoreObject.toJson();
		}

		return json;
	}

	//////////////////////////////////////////////////////////
	// INTERFACES STUFF

	public interface onTrialLoadedListener {
		/**
		 * Gets the values the backend reported, or 0 and 0 when the check failed.
		 */
		void onTrialLoaded(long trialStart, long trialLength);
	}

	public interface onPromoCodeUsedListener {
		void onPromoCodeIUsed(boolean promoSuccess, long trialLength);
	}

	//////////////////////////////////////////////////////////
	// PRIVATE STUFF

	private long trialStart;
	/**
	 * Filled by the trial or promo call; both keep earlier values when a call returns nothing
	 * without an error.
	 */
	private long trialLength;

	private String promoCode;
	private boolean promoSuccess;

	//////////////////////////////////////////////////////////
	// IS DEVICE IN TRIAL

	public void isDeviceInTrial(onTrialLoadedListener listener) {
		new AtomicNetworkTask<CustomObject>() {
			@SneakyThrows
			public CustomDevice loadTrialState() {
				Exception error = null;
				TrialState state = null;

				// Same countdown as the other backend calls: at most MAX_RETRY calls one second
				// apart, keeping the last network error.
				int retry = MAX_RETRY;
				do {
					try {
						retry--;
						state = mStoreObject.checkTrialState();
						retry = 0;

					} catch (StoreObjectNetworkException e) {
						if(retry == 0) {
							error = e;
							break;
						}

						try { Thread.sleep(1000); } catch (InterruptedException e1) { }
					}
				} while (retry > 0);

				// Only exhausted retries throw; a null state without an error returns the device
				// with its fields unchanged.
				if (state == null && error != null) {
					throw new CustomException(error.getMessage() != null ? error.getMessage() : "Unknown Error");
				}

				if (state != null) {
					trialStart = state.getTrialStart();
					trialLength = state.getTrialLenght();
				}

				return CustomDevice.this;
			}

			public void deliver(CustomDevice device) {
				if (listener != null) {
					if (device != null) {
						listener.onTrialLoaded(device.trialStart, device.trialLength);
					} else {
						listener.onTrialLoaded(0, 0);
					}
				}
			}

			@Override
			public CustomObject doInBackground() {
				return loadTrialState();
			}

			@Override
			public void onResult(CustomObject device) {
				deliver((CustomDevice)device);
			}

			@Override
			public void onError(Throwable e) {
				// A CustomException thrown by loadTrialState ends up here and reaches the listener
				// as 0 and 0, the same as a null device.
				if (listener != null) {
					listener.onTrialLoaded(0, 0);
				}
			}
		}.execute();
	}

	//////////////////////////////////////////////////////////
	// PROMO CODE USE

	public void usePromoCode(final String code, onPromoCodeUsedListener listener) {
		new AtomicNetworkTask<CustomObject>() {
			@SneakyThrows
			public CustomDevice redeemPromoCode() {
				Exception error = null;

				PromoCodeResult result = null;

				// Writes the code into the wrapped store object before usePromoCode is called on
				// it; the attribute stays there afterwards.
				CustomDevice.this.put("code", code);

				int retry = MAX_RETRY;
				do {
					try {
						retry--;
						result = mStoreObject.usePromoCode();
						retry = 0;
					} catch (StoreObjectNetworkException e) {
						if(retry == 0) {
							error = e;
							break;
						}
						try { Thread.sleep(1000); } catch (InterruptedException e1) { }
					}
				} while (retry > 0);

				if (result == null && error != null) {
					throw new CustomException(error.getMessage() != null ? error.getMessage() : "Unknown Error");
				}

				// A result overwrites the trial fields as well as the promo ones.
				if (result != null) {
					trialStart = result.getTrialStart();
					trialLength = result.getTrialLenght();

					promoCode = result.getCode();
					promoSuccess = result.isSuccess();
				}

				return CustomDevice.this;
			}

			public void deliver(CustomDevice device) {
				if (listener != null) {
					if (device != null) {
						listener.onPromoCodeIUsed(device.promoSuccess, device.trialLength);
					} else {
						listener.onPromoCodeIUsed(false, 0);
					}
				}
			}

			@Override
			public CustomObject doInBackground() {
				return redeemPromoCode();
			}

			@Override
			public void onResult(CustomObject device) {
				deliver((CustomDevice)device);
			}

			@Override
			public void onError(Throwable e) {
				// Any failure, including exhausted retries, reports false and 0.
				if (listener != null) {
					listener.onPromoCodeIUsed(false, 0);
				}
			}
		}.execute();
	}
}
