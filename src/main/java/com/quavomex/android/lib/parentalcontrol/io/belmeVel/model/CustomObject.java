/*
 * Base wrapper pairing a backend table with a store object. It offers blocking load and save
 * calls, plus asynchronous versions that run them in an AtomicNetworkTask and report through
 * CustomCallback. Each blocking call retries failures up to MAX_RETRY times with a one-second
 * pause, then throws CustomException undeclared through Lombok's SneakyThrows. Saves stamp the
 * current installation id as sender. Load and save return a new CustomObject around the server's
 * store object rather than updating the caller.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.exception.StoreObjectNotFoundException;

import lombok.SneakyThrows;

public class CustomObject {

	/**
	 * Total attempts per blocking call; with one-second pauses a call can wait about nine seconds
	 * before giving up.
	 */
	public static final int MAX_RETRY = 10;

	protected Tables mTable;
	protected StoreObject mStoreObject;

	public CustomObject(Tables table) {
		this(table, StoreObjectFactory.createStoreObject());
	}

	protected CustomObject(Tables table, StoreObject storeObject) {
		mTable = table;
		mStoreObject = storeObject;
	}

	//////////////////////////////////////////////////////////
	// INTERFACES STUFF

	public interface CustomCallback {
		/**
		 * Calls made here pass either a result with a null e, or null with an error.
		 */
		void done(CustomObject object, CustomException e);
	}

	////////////////////////////////////////////////////////
	// SYNC STUFF

	@SneakyThrows
	public static CustomObject load(final Tables table, final String objectId) {
		if(table == null || objectId == null) {
			throw new CustomException("Some parameters are null");
		}

		StoreObject request = StoreObjectFactory.createStoreObject();
		request.putId(objectId);

		StoreObject storeObject = null;
		Exception error = null;
		int retry = MAX_RETRY;

		do {
			try {
				retry--;
				storeObject = request.load(table);
				retry = 0;
			} catch (StoreObjectNetworkException | StoreObjectNotFoundException e) {
				if (retry == 0) {
					error = e;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) { }
			}

		} while (retry > 0);

		if(storeObject == null) {
			throw new CustomException(error != null ? error.getMessage() : "Unknown error");
		}

		return new CustomObject(table, storeObject);
	}

	public static void loadInBackground(final Tables table, final String objectId, final CustomCallback callback) {
		// Without a callback nothing is loaded at all.
		if(callback == null) { return; }

		if(table == null || objectId == null) {
			// Bad parameters are reported at once, without starting a task.
			callback.done(null, new CustomException("Some parameters are null"));
			return;
		}

		new AtomicNetworkTask<CustomObject>() {

			@Override
			public CustomObject doInBackground() {
				return CustomObject.load(table, objectId);
			}

			@Override
			public void onResult(CustomObject object) {
				if(callback != null) {
					callback.done(object, null);
				}
			}

			@Override
			public void onError(Throwable e) {
				if(callback != null) {
					callback.done(null, new CustomException(e != null ? e.getMessage() : "Unknown error"));
				}
			}
		}.execute();
	}

	////////////////////////////////////////////////////////
	// PUBLIC STUFF

	public Object get(String name) {
		// Reads the value as a string first, then as a boolean; null if neither exists or there is
		// no store object.
		Object object = null;

		if(mStoreObject != null) {
			try {
				object = mStoreObject.getAttributeString(name);
			} catch (StoreObjectAttributeNotFoundException e) {
				try {
					object = mStoreObject.getAttributeBoolean(name);
				} catch (StoreObjectAttributeNotFoundException e1) { }
			}
		}

		return object;
	}

	public String getId() {
		String id = null;

		if(mStoreObject != null) {
			try { id = mStoreObject.getId(); } catch (StoreObjectAttributeNotFoundException e) { }
		}

		return id;
	}

	public void put(String name, String value) {
		if(mStoreObject != null) {
			try {
				// Names the store rejects are dropped silently; the boolean overload has no such
				// check.
				mStoreObject.putAttribute(name, value);
			} catch (StoreObjectAttributeWrongNameException e) { }
		}
	}

	public void put(String name, boolean value) {
		if(mStoreObject != null) {
			mStoreObject.putAttribute(name, value);
		}
	}

	@SneakyThrows
	public CustomObject save(Context context) {
		if(mStoreObject == null || mTable == null) {
			throw new CustomException("Some objects parameters are null");
		}

		StoreObject storeObject = null;
		Exception error = null;
		int retry = MAX_RETRY;

		// With a null context or an installation not yet saved, the sender is left as it was.
		if(context != null) {
			CustomInstallation installation = CustomInstallation.getCurrentInstallation(context);
			if (installation != null && installation.getId() != null) {
				mStoreObject.setFrom(installation.getId());
			}
		}

		do {
			try {
				retry--;
				storeObject = mStoreObject.save(mTable);
				try {
					storeObject.getId();
				} catch (StoreObjectAttributeNotFoundException e) { }
				retry = 0;
			} catch (StoreObjectNetworkException e) {
				if(retry == 0) {
					error = e;
					break;
				}
				try { Thread.sleep(1000); } catch (InterruptedException e1) { }
			}

		} while (retry > 0);

		if(storeObject == null) {
			throw new CustomException(error != null ? error.getMessage() : "Unknown Error");
		}

		// The saved data comes back in a new object; this one keeps its pre-save store object,
		// which is why CustomInstallation adopts the returned one.
		return new CustomObject(mTable, storeObject);
	}

	public void saveInBackground(Context context) {
		saveInBackground(context, null);
	}

	public void saveInBackground(final Context context, final CustomCallback callback) {
		if(mStoreObject == null || mTable == null) {
			if(callback != null) {
				callback.done(null, new CustomException("Some objects parameters are null"));
			}
			return;
		}

		// The sender is stamped here before the task starts, and save stamps it again.
		if(context != null) {
			CustomInstallation installation = CustomInstallation.getCurrentInstallation(context);
			if (installation != null && installation.getId() != null) {
				mStoreObject.setFrom(installation.getId());
			}
		}

		new AtomicNetworkTask<CustomObject>() {

			@Override
			public CustomObject doInBackground() {
				return CustomObject.this.save(context);
			}

			@Override
			public void onResult(CustomObject object) {
				if(callback != null) {
					callback.done(object, null);
				}
			}

			@Override
			public void onError(Throwable e) {
				// The error is logged and reported only when a callback was given.
				if(callback != null) {
					Logger.log("This is my error" + e.getMessage());
					e.printStackTrace();
					callback.done(null, new CustomException(e != null ? e.getMessage() : "Unknown error"));
				}
			}
		}.execute();
	}

}
