package com.belmevel.backend.client.android;

import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picks the backend the store objects talk to and carries their requests: every operation is a
 * POST of a JSON body to the base URL plus the operation's name, answered with a flat JSON object.
 */
public class BelmeVelBackendCore {
	
	public static final int REMOTE = 0;
	public static final int LOCAL = 1;
	
	/**
	 * Settings (system properties) holding each environment's base URL. Unset, both point at the
	 * backend stand-in on this machine.
	 */
	public static final String URL_REMOTE_PROPERTY = "belmevel.backend.url";
	public static final String URL_LOCAL_PROPERTY = "belmevel.backend.local.url";
	public static final String URL_DEFAULT = "http://127.0.0.1:8180/";
	
	/**
	 * Short, because callers retry 10 times while holding the one lock of every network task.
	 */
	private static final int TIMEOUT_MS = 5000;
	
	/**
	 * Until init is called, the remote environment is used.
	 */
	private static int environment = REMOTE;
	
	/**
	 * @param environment
	 *            REMOTE (0) or LOCAL (1)
	 */
	public static void init(int environment) {
		BelmeVelBackendCore.environment = environment;
	}
	
	/**
	 * Read at each call, so a changed setting applies to the next request.
	 */
	public static String getUrl() {
		String url = System.getProperty(environment == LOCAL ? URL_LOCAL_PROPERTY : URL_REMOTE_PROPERTY, URL_DEFAULT);
		return url.endsWith("/") ? url : url + "/";
	}
	
	/**
	 * Posts the json to the backend's operation.
	 * 
	 * @return the reply's body, or null when the backend has no such record (404)
	 * @throws StoreObjectNetworkException
	 *             on any other answer or an I/O error
	 */
	public static String post(String operation, String json) throws StoreObjectNetworkException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getUrl() + operation).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");
			
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new StoreObjectNetworkException("Backend answered " + code + " to " + operation);
			}
			
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new StoreObjectNetworkException(operation + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
}

/** END OF FILE **/
