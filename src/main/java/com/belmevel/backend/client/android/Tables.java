package com.belmevel.backend.client.android;

/**
 * List of the backend tables the client stores objects in
 */
public enum Tables {
	
	/**
	 * toString() gives the table's name on the backend, e.g. "configuration".
	 */
	INSTALLATION("installation"), CONFIGURATION("configuration"), DEVICE("device");
	
	private String name = "";
	
	private Tables(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}

/** END OF FILE **/
