/*
 * Checked exception keeping the caller's message in its own field, which getMessage returns
 * unchanged.
 */
package com.belmevel.backend.client.android.exception;

public class StoreObjectNotFoundException extends Exception {

	protected String message;

	    public StoreObjectNotFoundException(String message) {
	        this.message = message;
	    }

	    @Override
	    public String getMessage() {
	        return message;
	    }
}
