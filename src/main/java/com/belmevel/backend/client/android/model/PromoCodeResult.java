/*
 * Holds a device ID, a trial start and a trial length as longs, a success flag and a code ID,
 * parsed from a string map by fromMap. Every key is required, and a missing or malformed value
 * makes fromMap return null rather than throw.
 */
package com.belmevel.backend.client.android.model;

import java.util.Map;

public class PromoCodeResult {
	public final static String KEY_DEVICE_ID = "deviceId";
	public final static String KEY_INSTALL_TIMESTAMP = "install";
	public final static String KEY_SUCCESS = "success";
	public final static String KEY_CODE_ID = "codeId";
	public final static String KEY_TRIAL_LENGHT_SECONDS = "trial";
	
	private String mDeviceID;
	private long mTrialStart;
	private long mTrialLenght;
	private boolean mSuccess;
	private String mCode;
	
	/**
	 * Stores the values as given, with no checks; fromMap is the path that validates the input.
	 */
	public PromoCodeResult(String deviceID, long trialStart, long trialLenght, boolean success, String codeId) {
		super();
		this.mDeviceID = deviceID;
		this.mTrialStart = trialStart;
		this.mTrialLenght = trialLenght;
		this.mSuccess = success;
		this.mCode = codeId;
	}

	/**
	 * Keys are checked in the order deviceId, install, trial, success, codeId. The first one that
	 * is absent or unparsable stops parsing with null, so a partial result is never built.
	 */
	public static PromoCodeResult fromMap(Map<String, String> mapTrialState) {
		if (mapTrialState == null)
			return null;
		
		//DeviceID
		String deviceID = mapTrialState.get(KEY_DEVICE_ID);
		if (deviceID == null)
			return null;
		
		//Trial Start
		String trialStartStr = mapTrialState.get(KEY_INSTALL_TIMESTAMP);
		if (trialStartStr == null)
			return null;
		
		long trialStart;
		try {
			// Long.parseLong rejects decimals and surrounding spaces, so "1.5" or " 42" turns the
			// whole result null.
			trialStart = Long.parseLong(trialStartStr);
		} catch (NumberFormatException e) {
			return null;
		}
		
		//Trial Lenght
		String trialLenghtStr = mapTrialState.get(KEY_TRIAL_LENGHT_SECONDS);
		if (trialLenghtStr == null)
			return null;
		
		long trialLenght;
		try {
			trialLenght = Long.parseLong(trialLenghtStr);
		} catch (NumberFormatException e) {
			return null;
		}
		
		//Success
		String successStr = mapTrialState.get(KEY_SUCCESS);
		if (successStr == null)
			return null;
		
		// Unlike the numeric fields, this never fails: only "true", in any letter case, gives
		// true, and any other text gives false.
		boolean success = Boolean.parseBoolean(successStr);
		
		//Promo Code
		String codeId = mapTrialState.get(KEY_CODE_ID);
		// The code ID is required even when success is false.
		if (codeId == null)
			return null;
		
		//Build PromoCodeResult
		return new PromoCodeResult(deviceID, trialStart, trialLenght, success, codeId);
	}
	
	public String getCode() {
		return mCode;
	}
	
	public String getDeviceID() {
		return mDeviceID;
	}
	
	public long getTrialLenght() {
		return mTrialLenght;
	}
	
	public long getTrialStart() {
		return mTrialStart;
	}
	
	public boolean isSuccess() {
		return mSuccess;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.append("Device ID: ").append(mDeviceID)
				 .append(" - Trial Start: ").append(mTrialStart)
				 .append(" - Trial Lenght: ").append(mTrialLenght)
				 .append(" - Success: ").append(mSuccess)
				 .append(" - Promo Code: ").append(mCode)
				 .toString();
	}
}
