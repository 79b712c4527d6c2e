/*
 * Checked exception whose getMessage returns the text kept by its constructor in a protected
 * field.
 */
package com.evberel.backend.client.android.exception;

public class StoreObjectAttributeNotFoundException extends Exception {

	protected String message;

	public StoreObjectAttributeNotFoundException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
