package com.belmevel.backend.client.android;

/**
 * List of known contexts for the client
 */
public enum Contexts {
	
	/**
	 * Values are sent through toString(), so changing a string changes what the backend receives.
	 */
	CONTEXT_FIRST_INSTALLATION("first_install"), CONTEXT_BECOME_PREMIUM("become_premium");
	
	private String name = "";
	
	private Contexts(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}

/** END OF FILE **/
