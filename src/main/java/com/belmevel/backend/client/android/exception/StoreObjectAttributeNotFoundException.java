/*
 * Checked exception keeping the caller's message in its own field, which getMessage returns.
 */
package com.belmevel.backend.client.android.exception;

public class StoreObjectAttributeNotFoundException extends Exception {
	
	protected String message;
	
	public StoreObjectAttributeNotFoundException(String message) {
	        this.message = message;
	    }

    @Override
	public String getMessage() {
		return message;
	}
}
