/*
 * Static helpers that load, save, create and delete a configuration through the configuration
 * facade. Each wraps its arguments in a PhpCallerParam and serialises it with toJson. It then
 * posts the text to the index_xhr endpoint under the backend base URL and returns the
 * NetworkResult unchanged for the caller to inspect.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;

public class RequestConf extends Request {

	public static NetworkResult loadConf(StoreObjectImpl instConf, String tivikidVersion) {

		// The last argument here is the client version, while save and create put the new
		// configuration string in the same slot.
		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_CONF_FACADE, PHP_METHOD_LOAD_CONF, instConf, null, tivikidVersion);

		String jsonStr = phpParams.toJson();
		// Plain concatenation, so any separator between base URL and file name must already be
		// part of getUrl's value.
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;
		// Unlike the other three helpers, this passes no Context to post.
		return NetworkUtil.post(url, jsonStr, null, null, null);
	}

	public static NetworkResult saveConf(Context ctx, StoreObjectImpl installationStoreConf, String newStoreConfig) {
		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_CONF_FACADE, PHP_METHOD_SAVE_CONF, installationStoreConf, null,
				newStoreConfig);
		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;
		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}

	public static NetworkResult createConf(Context ctx, StoreObjectImpl instConf, String newStoreConfig) {

		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_CONF_FACADE, PHP_METHOD_CREATE_CONF, instConf, null, newStoreConfig);
		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;
		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}

	public static NetworkResult deleteConf(Context ctx, StoreObjectImpl instConf, String tivikidVersion) {
		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_CONF_FACADE, PHP_METHOD_DELETE_CONF, instConf, null, tivikidVersion);
		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;
		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}

}
