/*
 * Maps each known attribute to the key name its toString returns, such as ATTRIBUTE_ID giving id,
 * for use with putKnownAttribute and getKnownAttribute.
 */
package com.belmevel.backend.client.android;

/**
 * List of known attributes for the client
 */
public enum Attributes {
	
	INSTALLATION_ATTRIBUTE_GCMID("gcmid"), INSTALLATION_ATTRIBUTE_DEVICE_TYPE("deviceType"), INSTALLATION_ATTRIBUTE_TYPE(
			"type"), CONFIGURATION_ATTRIBUTE_INSTALL_LIST("install_list"), INSTALLATION_ATTRIBUTE_PURCHASE_TOKEN(
			"purchase_token"), ATTRIBUTE_ID("id");
	
	private String name = "";
	
	private Attributes(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}

/** END OF FILE **/
