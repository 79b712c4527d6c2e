/*
 * Asks the compatibility facade for a device warning by posting a PhpCallerParam built from the
 * given store object and client version; the caller gets the raw NetworkResult.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;

public class RequestDeviceWarning extends Request {

	public static NetworkResult loadDeviceWarning(Context ctx, StoreObjectImpl params, String tivikidVersion) {
		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_COMPATIBILITY_FACADE, PHP_METHOD_GET_DEVICE_WARNING, params, null,
				tivikidVersion);
		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;
		// The Context is handed to post alongside the JSON body.
		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}
}
