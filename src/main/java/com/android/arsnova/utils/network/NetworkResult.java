/*
 * Immutable outcome of one HTTP call as built by NetworkUtil: a code and a body.
 */
package com.android.arsnova.utils.network;

/**
 * What an HTTP call gave: a result code (RESULT_OK when the server answered with a 2xx status) and
 * the response body, or null when nothing could be read.
 */
public class NetworkResult {

    /**
     * The only code for a 2xx answer. The two others tell an error body (HTTP error) apart from no
     * body at all (IO error).
     */
    public static final int RESULT_OK = 1;
    /** The server answered with a status other than 2xx; the data is its error body. */
    public static final int RESULT_HTTP_ERROR = 2;
    /** The call failed before an answer came (bad URL, no connection, timeout). */
    public static final int RESULT_IO_ERROR = -1;

    private int resultCode;
    private String resultData;

    public NetworkResult(int resultCode, String resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultData() {
        return resultData;
    }
}
