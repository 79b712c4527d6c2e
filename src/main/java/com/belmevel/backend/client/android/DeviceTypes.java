package com.belmevel.backend.client.android;

/**
 * List of known device types for the client
 */
public enum DeviceTypes {
	
	/**
	 * toString() gives the lowercase value, e.g. "android" for ANDROID.
	 */
	ANDROID("android"), IOS("ios");
	
	private String name = "";
	
	private DeviceTypes(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}

/** END OF FILE **/
