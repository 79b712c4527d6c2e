package com.belmevel.backend.client.android;

/**
 * List of known installation types for the client
 */
public enum Types {
	
	/**
	 * toString() gives the lowercase value, e.g. "child" for CHILD.
	 */
	PARENT("parent"), CHILD("child");
	
	private String name = "";
	
	private Types(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}

/** END OF FILE **/
