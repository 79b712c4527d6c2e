/*
 * Wraps a configuration record of the remote store. It keeps a Gson-encoded list of installation
 * ids in one attribute and asks the backend for premium status and heartbeats. addInstallation and
 * removeInstallation only edit the wrapped store object, so changes reach the server on a later
 * save such as savePairing. isPremium and triggerHeartBeat block through up to MAX_RETRY attempts
 * spaced one second apart.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmevel.backend.client.android.Attributes;
import com.belmevel.backend.client.android.States;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

public class CustomConfiguration extends CustomObject {

	/**
	 * Cached by isPremium and returned as is by isPremiumAttr; false until isPremium succeeds.
	 */
	private boolean premium;

	private CustomConfiguration(Tables table) {
		super(table);
	}

	public CustomConfiguration() {
		this(Tables.CONFIGURATION);
	}

	/**
	 * Replaces the store object made by this() with a new one holding only the given id, without
	 * contacting the server.
	 */
	public CustomConfiguration(String objectId) {
		this();
		mStoreObject = StoreObjectFactory.createStoreObject();
		mStoreObject.putId(objectId);
	}

	/**
	 * Shares the other object's store object instead of copying it, so edits through either
	 * wrapper change the same data.
	 */
	public CustomConfiguration(CustomObject configuration) {
		super(Tables.CONFIGURATION, configuration.mStoreObject);
	}

	/**
	 * A missing attribute leaves list null, and Gson returns null for null input, so that case
	 * ends as an empty mutable list.
	 */
	private List<String> loadInstallations() {
		String list = null;
		try {
			list = mStoreObject.getKnownAttribute(Attributes.CONFIGURATION_ATTRIBUTE_INSTALL_LIST);
		} catch (StoreObjectAttributeNotFoundException e) { }

		Gson gson = new Gson();
		Type type = new TypeToken<List<String>>() {}.getType();
		List<String> listInstallation = gson.fromJson(list, type);

		return listInstallation == null ? new LinkedList<String>() : listInstallation ;
	}

	private void saveInstallations(List<String> listInstallation) {
		if(listInstallation != null) {
			Gson gson = new Gson();
			mStoreObject.putKnownAttribute(Attributes.CONFIGURATION_ATTRIBUTE_INSTALL_LIST, gson.toJson(listInstallation));
		}
	}

	///////////////////////////////////////////////////////////
	// SYNC STUFF

	public static CustomConfiguration load(String objectId) {
		// Blocks while CustomObject.load retries, lets its CustomException through undeclared, and
		// wraps the result as a configuration.
		return new CustomConfiguration(CustomObject.load(Tables.CONFIGURATION, objectId));
	}

	///////////////////////////////////////////////////////////
	// ASYNC STUFF

	public static void loadInBackground(String objectId, CustomCallback callback) {
		// The callback receives a plain CustomObject, not a CustomConfiguration; wrap it with the
		// CustomObject constructor to use these methods.
		CustomObject.loadInBackground(Tables.CONFIGURATION, objectId, callback);
	}

	///////////////////////////////////////////////////////////
	// PUBLIC STUFF

	public void addInstallation(CustomInstallation installation) {
		// Removing before adding keeps ids unique and moves an existing one to the end: with
		// ["a","b"], adding "a" gives ["b","a"].
		if(installation != null && installation.getId() != null) {
			List<String> listInstallation = loadInstallations();
			listInstallation.remove(installation.getId());
			listInstallation.add(installation.getId());
			saveInstallations(listInstallation);
		}
	}

	@SneakyThrows
	public boolean isPremium() {
		Exception error = null;
		StoreObject storeObject = null;
		// retry drops before each call, so there are at most 10 calls and nine one-second waits;
		// success sets it to 0 to end the loop, and the last network error is kept for the
		// message.
		int retry = MAX_RETRY;

		do {
			try {
				retry--;
				storeObject = mStoreObject.checkInApp();
				retry = 0;
			} catch(StoreObjectNetworkException e) {
				if(retry == 0) {
					error = e;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) { }
			}
		} while(retry > 0);

		// Both exhausted retries and a missing is_premium attribute end in CustomException, thrown
		// without a throws clause through SneakyThrows.
		if(storeObject != null) {
			try {
				premium = mStoreObject.getAttributeBoolean("is_premium");
			} catch (StoreObjectAttributeNotFoundException e) {
				throw new CustomException("Unknown Error");
			}
		} else {
			throw new CustomException(error == null || error.getMessage() == null ? "Unknown Error" : error.getMessage());
		}

		return premium;
	}

	public boolean isPremiumAttr() {
		return premium;
	}

	public void removeInstallation(CustomInstallation installation) {
		if(installation != null && installation.getId() != null) {
			List<String> listInstallation = loadInstallations();
			listInstallation.remove(installation.getId());
			saveInstallations(listInstallation);
		}
	}

	/**
	 * Sets the pairing state before the asynchronous save, which also stamps the current
	 * installation id as sender.
	 */
	public void savePairing(Context context, CustomCallback callback) {
		mStoreObject.setState(States.STATE_PAIRING);
		super.saveInBackground(context, callback);
	}

	@SneakyThrows
	public boolean triggerHeartBeat() throws CustomException {
		Exception error = null;
		StoreObject storeObject = null;
		int retry = MAX_RETRY;

		do {
			try {
				retry--;
				storeObject = mStoreObject.triggerHeartBeat();
				retry = 0;
			} catch(StoreObjectNetworkException e) {
				if(retry == 0) {
					error = e;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) { }
			}
		} while(retry > 0);

		// Exhausted retries throw; a call that returns null without failing gives false.
		if(storeObject == null && error != null) {
			throw new CustomException(error.getMessage() == null ? "Unknown Error" : error.getMessage());
		}

		return storeObject != null;
	}

}
