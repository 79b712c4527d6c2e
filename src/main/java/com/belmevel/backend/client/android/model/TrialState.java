/*
 * Holds a device ID with a trial start and a trial length as longs, parsed from a string map by
 * fromMap. fromMap returns null instead of throwing on any missing or non-numeric value. Its keys
 * use snake_case names, so a map shaped for PromoCodeResult will not parse here.
 */
package com.belmevel.backend.client.android.model;

import java.util.Map;

public class TrialState {
	public final static String KEY_DEVICE_ID = "device_id";
	public final static String KEY_TRIAL_START = "device_install_timestamp";
	public final static String KEY_TRIAL_LENGTH = "trial_length_seconds";
	
	private String mDeviceID;
	private long mTrialStart;
	private long mTrialLenght;
	
	public TrialState(String deviceID, long trialStart, long trialLenght) {
		super();
		this.mDeviceID = deviceID;
		this.mTrialStart = trialStart;
		this.mTrialLenght = trialLenght;
	}

	/**
	 * All three keys are required. For example, a map with device_id and device_install_timestamp
	 * but no trial_length_seconds returns null.
	 */
	public static TrialState fromMap(Map<String, String> mapTrialState) {
		if (mapTrialState == null)
			return null;
		
		//DeviceID
		String deviceID = mapTrialState.get(KEY_DEVICE_ID);
		if (deviceID == null)
			return null;
		
		//Trial Start
		String trialStartStr = mapTrialState.get(KEY_TRIAL_START);
		if (trialStartStr == null)
			return null;
		
		long trialStart;
		try {
			trialStart = Long.parseLong(trialStartStr);
		} catch (NumberFormatException e) {
			return null;
		}
		
		//Trial Lenght
		String trialLenghtStr = mapTrialState.get(KEY_TRIAL_LENGTH);
		if (trialLenghtStr == null)
			return null;
		
		long trialLenght;
		try {
			// A value beyond the long range also throws NumberFormatException, so it also yields
			// null.
			trialLenght = Long.parseLong(trialLenghtStr);
		} catch (NumberFormatException e) {
			return null;
		}
		
		//Build TrialState
		return new TrialState(deviceID, trialStart, trialLenght);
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
	 
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.append("Device ID: ").append(mDeviceID)
				 .append(" - Trial Start: ").append(mTrialStart)
				 .append(" - Trial Lenght: ").append(mTrialLenght)
				 .toString();
	}
}
