package com.belmevel.backend.client.android.exception;

/**
 * Network error that happens during communication with the server
 *
 */
public class StoreObjectNetworkException extends Exception {
	
	protected String message;
	
	public StoreObjectNetworkException(String message) {
        this.message = message;
    }

    /**
     * Overridden since the superclass gets no message; toString also reads it through here.
     */
    @Override
	public String getMessage() {
		return message;
	}

}
