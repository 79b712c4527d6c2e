/*
 * Static helpers that load, save and create an installation record through the installation
 * facade. Each serialises a PhpCallerParam to JSON and posts it to index_xhr under the backend
 * base URL.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;

public class RequestInst extends Request {

	public static NetworkResult loadInst(StoreObjectImpl instConf, String tivikidVersion) {

		// Loading sends the client version in the final slot and posts without a Context.
		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_INST_FACADE, PHP_METHOD_LOAD_INST, instConf, null, tivikidVersion);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		return NetworkUtil.post(url, jsonStr, null, null, null);
	}

	public static NetworkResult saveInst(Context ctx, StoreObjectImpl instStore, String newStoreConfig) {

		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_INST_FACADE, PHP_METHOD_SAVE_INST, instStore, null, newStoreConfig);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}

	public static NetworkResult createInst(Context ctx, StoreObjectImpl credentials, String installationJson) {

		// Here the store object carries the credentials, and the installation JSON travels in the
		// final string slot in place of a version.
		PhpCallerParam phpParams = new PhpCallerParam(PHP_CLASS_INST_FACADE, PHP_METHOD_CREATE_INST, credentials, null,
				installationJson);

		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;

		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}
}
