package com.evberel.backend.client.android.http;

import com.android.arsnova.utils.network.NetworkResult;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;

public class ResponseAnalyzer {

	/**
	 * Returns null unless the result code is RESULT_OK and the body is non-empty and is not the
	 * "notlogged" marker. The marker is compared ignoring case.
	 */
	public static StoreObject networkResultToSt(NetworkResult networkResult) {
		StoreObject result = null;
		if (networkResult.getResultCode() == NetworkResult.RESULT_OK) {
			if (networkResult.getResultData() != null && !networkResult.getResultData().equals("")
					&& !networkResult.getResultData().equalsIgnoreCase("/*'notlogged'*/")) {
				String resultData = networkResult.getResultData();
				// the JSON payload is wrapped in a /* ... */ comment
				String jsonResponse = resultData.substring(resultData.indexOf("/*") + "/*".length(), resultData.indexOf("*/"));

				result = StoreObjectFactory.fromJson(jsonResponse);
			}
		}
		return result;
	}

}
