/*
 * Static helpers for the user facade that load, save and create a user, initialise a token, pair a
 * token, and read the server's UTC time. Each builds a PhpCallerParam from a store object and one
 * trailing string, turns it into JSON, and posts it to index_xhr under the base URL. The token and
 * pairing helpers build their store object from plain strings instead of taking one from the
 * caller.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

public class RequestUser extends Request {

	public static NetworkResult loadUser(StoreObjectImpl userConf, String tivikidVersion) {

		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_USER_FACADE, PHP_METHOD_LOAD_USER, userConf, null, tivikidVersion);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		// Posts without a Context, as getUtcTime also does.
		return NetworkUtil.post(url, jsonStr, null, null, null);
	}

	public static NetworkResult saveUser(Context ctx, StoreObjectImpl userConf, String newStoreConfig) {

		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_USER_FACADE, PHP_METHOD_SAVE_USER, userConf, null, newStoreConfig);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}

	public static NetworkResult createUser(Context ctx, StoreObjectImpl credentials, String userJsonParam) {

		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_USER_FACADE, PHP_METHOD_CREATE_USER, credentials, null, userJsonParam);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		return NetworkUtil.post(url, jsonStr, null, null, ctx);

	}

	/**
	 * Initializes the user token together with the GCM id.
	 */
	public static NetworkResult initUserToken(Context ctx, String refreshToken, String GCMId, String tivikidVersion) {

		// The attribute names are fixed here. If putAttribute throws, the stack trace is printed
		// and the request is still built and sent.
		StoreObjectImpl credentials = new StoreObjectImpl();
		try {
			credentials.putAttribute("gcmid", GCMId);
			credentials.putAttribute("token", refreshToken);
		} catch (StoreObjectAttributeWrongNameException e) {
			e.printStackTrace();
		}

		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_USER_FACADE, PHP_METHOD_INIT_USER_TOKEN, credentials, null,
				tivikidVersion);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}

	// --pair
	public static NetworkResult pair(Context applicationContext, String token, String userExeId, String tivikidVersion) {

		StoreObjectImpl credentials = new StoreObjectImpl();
		try {
			// Follows the same pattern as initUserToken, with the user id in place of the GCM id.
			credentials.putAttribute("user_exe_id", userExeId);
			credentials.putAttribute("token", token);
		} catch (StoreObjectAttributeWrongNameException e) {
			e.printStackTrace();
		}

		// The server method name is a literal here rather than one of the Request constants, so
		// renaming it on the server needs an edit to this line.
		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_USER_FACADE, "pair_token", credentials, null, tivikidVersion);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		return NetworkUtil.post(url, jsonStr, null, null, applicationContext);
	}

	public static NetworkResult getUtcTime(StoreObjectImpl storeObj, String tivikidVersion) {

		// The caller's store object is sent as given, with nothing added before posting.
		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_USER_FACADE, PHP_METHOD_TIME_USER, storeObj, null, tivikidVersion);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		return NetworkUtil.post(url, jsonStr, null, null, null);
	}


}
