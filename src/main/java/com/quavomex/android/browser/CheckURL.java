/*
 * Background URL-check task base that defines the four result codes and the callback that returns
 * the code, the checked URL and the forbidden-page URL.
 */
package com.quavomex.android.browser;

import android.os.AsyncTask;

public abstract class CheckURL extends AsyncTask<String, Integer, String[]> {
    public static final int RESULT_IS_OK = 0;
    public static final int RESULT_IS_FORBIDDEN = 1;
    public static final int RESULT_NETWORK_ERROR = 2;
    public static final int RESULT_UNKNOWN_ERROR = 3;

    public static interface OnResultCallback {
        public void onResult(int resultCode, String url, String forbidUrl);
    }
}
