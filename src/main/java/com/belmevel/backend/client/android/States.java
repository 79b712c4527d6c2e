package com.belmevel.backend.client.android;

/**
 * List of known states sent with a store object
 */
public enum States {
	
	/**
	 * Values are sent through toString(), e.g. "pairing".
	 */
	STATE_PAIRING("pairing");
	
	private String name = "";
	
	private States(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}

/** END OF FILE **/
