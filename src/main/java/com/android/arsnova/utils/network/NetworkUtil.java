/*
 * Sends blocking GET and POST requests over HttpURLConnection. post and get only shape the URL and
 * body; call opens, configures and writes the connection, and always disconnects. read turns the
 * status and stream into a NetworkResult. Any exception along the way, including a bad URL or a
 * timeout, becomes RESULT_IO_ERROR with a null body.
 */
package com.android.arsnova.utils.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread. They never return null: a failure gives a
 * NetworkResult whose code is not RESULT_OK.
 */
public class NetworkUtil {

    /**
     * Used for both the connect and each read, so a stalled call can wait about 15 s to connect
     * and up to 15 s more for each read.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the JSON body. Callers pass null for the two middle arguments, and the context is not
     * needed by the call itself (callers pass null for loads).
     */
    public static NetworkResult post(String url, String jsonBody, Map<String, String> headers, String contentType,
            Context context) {
        // A null body is sent as an empty one, so a POST always carries a body and the JSON
        // content type.
        return call(url, "POST", jsonBody != null ? jsonBody : "");
    }

    /**
     * GETs the URL with the given query appended (pass "" for none).
     */
    public static NetworkResult get(String url, String query) {
        return call(query != null ? url + query : url, "GET", null);
    }

    /**
     * Sends the body as JSON when there is one.
     */
    private static NetworkResult call(String url, String method, String jsonBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            // GET passes null and sends no body; POST always enters here.
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] body = jsonBody.getBytes("UTF-8");
                // The length is the UTF-8 byte count, not the char count ("é" counts 2), so the
                // body streams without being buffered.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return read(connection);
        } catch (Exception e) {
            return new NetworkResult(NetworkResult.RESULT_IO_ERROR, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static NetworkResult read(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not gone yet, and blocks until the status
        // line arrives.
        int status = connection.getResponseCode();
        boolean ok = status >= 200 && status < 300;
        // getErrorStream can be null; the body then stays null and the code is still
        // RESULT_HTTP_ERROR.
        InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
        String body = null;
        if (in != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the server names.
                body = bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        }
        return new NetworkResult(ok ? NetworkResult.RESULT_OK : NetworkResult.RESULT_HTTP_ERROR, body);
    }
}
