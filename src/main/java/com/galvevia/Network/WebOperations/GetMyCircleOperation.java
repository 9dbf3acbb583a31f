/*
 * Fetches the user's community list with a GET request and turns the JSON reply into a
 * MyCircleResult. The result holds the top-level result and message strings plus one Circle per
 * entry of the reply's array. The callback goes to the WebOperation superclass, and
 * parseResponseString wraps whatever it builds in a WebOperationRequestResult.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.Circle;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyCircleOperation extends WebOperation {
	
	private String userId;
	
	public GetMyCircleOperation(String userId, WebOperationCallback callback) {
		super(callback);
		this.userId = userId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		// The paging window is fixed in code, so every request sends start_num 0 and limit 100,
		// whatever the caller wants.
		return String.format("/api/account/myCommunity.do?userid=%s&start_num=%d&limit=%d", this.userId, 0, 100);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String response) {
		MXingLog.log("result", response);
		
		MyCircleResult result = new MyCircleResult();
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			// The keys result, message and the array, and each item's id, name and info, are
			// required. If any of them is missing, the JSONException below replaces the whole
			// result with null rather than returning a partial list.
			result.result = jsonObject.getString("result");
			result.message = jsonObject.getString("message");
			
			result.circleList = new ArrayList<Circle>();
			JSONArray jsonArray = jsonObject.getJSONArray("commnuity");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json_item = jsonArray.getJSONObject(i);
				Circle item = new Circle();
				item.setCircleId(json_item.getString("communityId"));
				item.setCircleName(json_item.getString("communityName"));
				item.setCircleInfo(json_item.getString("communityInfo"));
				// Image URL and subscriber count are optional and stay unset on the Circle when
				// the item lacks them.
				if (json_item.has("communityImageUrl")) {
					item.setCircleImageUrl(json_item.getString("communityImageUrl"));
				}
				if (json_item.has("attention")) {
					item.setSubscribeNumber(json_item.getString("attention"));
				}
				result.circleList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure still produces a WebOperationRequestResult, but it wraps null, so
			// consumers must check the payload before reading circleList.
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	public static class MyCircleResult {
		public String result;
		public String message;
		public ArrayList<Circle> circleList;
	}
}
