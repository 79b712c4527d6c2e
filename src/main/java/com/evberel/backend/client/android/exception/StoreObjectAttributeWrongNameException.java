/*
 * Checked exception that keeps its message in a protected field and returns it from an overridden
 * getMessage.
 */
package com.evberel.backend.client.android.exception;

public class StoreObjectAttributeWrongNameException extends Exception {

	protected String message;

	public StoreObjectAttributeWrongNameException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
