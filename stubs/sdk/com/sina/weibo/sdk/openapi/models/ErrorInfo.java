/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.models.ErrorInfo: not the real service; parse
 * never returns null (text that is not a JSON error is kept as the error).
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

	public String error;
	public String error_code;

	public static ErrorInfo parse(String jsonString) {
		ErrorInfo info = new ErrorInfo();
		info.error = jsonString;
		if (jsonString == null) {
			return info;
		}
		try {
			JSONObject object = new JSONObject(jsonString);
			info.error = object.optString("error");
			info.error_code = object.optString("error_code");
		} catch (JSONException e) {
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code;
	}
}
