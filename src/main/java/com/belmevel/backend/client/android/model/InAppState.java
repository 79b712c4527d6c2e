/*
 * Holds a configuration ID, an optional installation ID and a premium flag, with no setters, built
 * from a string map through fromMap. Parsing returns null instead of throwing when required data
 * is missing, and toString gives a one-line summary.
 */
package com.belmevel.backend.client.android.model;

import java.util.Map;

public class InAppState {
	public final static String KEY_CONFIGURATION_ID = "configuration_id";
	public final static String KEY_IS_PREMIUM = "is_premium";
	public final static String KEY_INSTALLATION_ID = "installation_id";
	
	private String mConfigurationID;
	private String mInstallationID;
	private boolean mIsPremium;
	
	public InAppState(String configurationID, String installationID, boolean isPremium) {
		super();
		this.mConfigurationID = configurationID;
		this.mInstallationID = installationID;
		this.mIsPremium = isPremium;
	}
	
	/**
	 * The configuration ID and the premium flag are both required. If either key is absent, or the
	 * map itself is null, the result is null, so callers must check it.
	 */
	public static InAppState fromMap(Map<String, String> mapReply) {
		if (mapReply == null)
			return null;
		
		//Configuration ID
		String configurationID = mapReply.get(KEY_CONFIGURATION_ID);
		if (configurationID == null)
			return null;
		
		//Installation ID
		String installationID = null;
		try {
			// A missing installation ID leaves the field null without rejecting the state.
			installationID = mapReply.get(KEY_INSTALLATION_ID);
		} catch (NullPointerException e) {
			//Ignore
		}
		
		//Is Premium
		String isPremiumStr = mapReply.get(KEY_IS_PREMIUM);
		if (isPremiumStr == null)
			return null;
		
		// Any value other than "true", in any letter case, gives false; for example "yes" or "1"
		// both give false.
		boolean isPremium = Boolean.parseBoolean(isPremiumStr);
		
		//Build InAppState
		InAppState inAppState = new InAppState(configurationID, installationID, isPremium);
		
		return inAppState;
	}
	
	public String getConfigurationID() {
		return mConfigurationID;
	}
	public String getInstallationID() {
		return mInstallationID;
	}
	public boolean isPremium() {
		return mIsPremium;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A null installation ID is printed as "<null>".
		return sb.append("Configuration ID: ").append(mConfigurationID)
				 .append(" - Is Premium: ").append(mIsPremium)
				 .append(" - Installation ID: ").append((mInstallationID == null)? "<null>" : mInstallationID)
				 .toString();
	}
}
