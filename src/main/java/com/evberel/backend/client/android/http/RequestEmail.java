/*
 * Posts one of four notification requests to the security mail facade, chosen by a mode string;
 * every mode shares the same store object, version and endpoint.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;

public class RequestEmail extends Request {

	public static NetworkResult send(Context ctx, StoreObjectImpl mailData, String tivikidVersion, String mode) {
		// A mode outside the four cases keeps this no-argument instance, whose JSON is posted as
		// is; a null mode throws NullPointerException at the switch.
		PhpCallerParam phpParams = new PhpCallerParam();
		// Labels match case-sensitively: "TIME_CHANGE" selects send_time_changed_mail, while
		// "time_change" falls to default.
		switch (mode) {
		case "USER_SWITCH":
			phpParams = new PhpCallerParam(PHP_CLASS_MAIL_FACADE, PHP_METHOD_USER_SWITCH_MAIL, mailData, null,
					tivikidVersion);
			break;
		case "TIME_CHANGE":
			phpParams = new PhpCallerParam(PHP_CLASS_MAIL_FACADE, PHP_METHOD_TIME_CHANGE_MAIL, mailData, null,
					tivikidVersion);
			break;
		case "ADMIN_DISABLE":
			phpParams = new PhpCallerParam(PHP_CLASS_MAIL_FACADE, PHP_METHOD_ADMIN_DISABLE_MAIL, mailData, null,
					tivikidVersion);
			break;
		case "PARENT_CONNECTION":
			phpParams = new PhpCallerParam(PHP_CLASS_MAIL_FACADE, PHP_METHOD_PARENT_CONNECTION_MAIL, mailData, null,
					tivikidVersion);
		default:
			break;
		}
		String jsonStr = phpParams.toJson();
		String url = PdlpBackendCore.getUrl() + INDEX_XHR;
		return NetworkUtil.post(url, jsonStr, null, null, ctx);
	}

}
