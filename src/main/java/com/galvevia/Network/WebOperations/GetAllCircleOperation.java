/*
 * Fetches one page of circles for a user over HTTP GET and turns the JSON reply into an
 * AllCircleResult holding Circle objects. The constructor stores the user id and paging window,
 * and buildUrlQuery puts them into the request path. parseResponseString maps the response body
 * and wraps the result in a WebOperationRequestResult; the result is null when the JSON does not
 * have the expected shape. loadFakeData builds a sample response string by hand.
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

public class GetAllCircleOperation extends WebOperation
{
	private String userId;
	/**
	 * startNum is sent as start_num and limit as limit, both passed through unchanged.
	 */
	private int startNum;
	private int limit;
	
	public GetAllCircleOperation(String userId, int startNum, int limit, WebOperationCallback callback)
	{
		super(callback);
		this.userId = userId;
		this.startNum = startNum;
		this.limit = limit;
	}
	
	/**
	 * result and message copy the top-level strings, and circleList holds one Circle per array
	 * entry in the server's order.
	 */
	public static class AllCircleResult
	{
		public String result;
		public String message;
		public ArrayList<Circle> circleList;
	}

	@Override
	public HttpMethod getMethod()
	{
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery()
	{
		// For userId "42", startNum 0 and limit 20 this gives
		// "/api/account/allCommunity.do?userid=42&start_num=0&limit=20".
		return String.format("/api/account/allCommunity.do?userid=%s&start_num=%d&limit=%d",
				userId, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string)
	{
		// The raw body is logged before parsing, so it is logged even when parsing then fails.
		MXingLog.log("result", string);
		AllCircleResult result = new AllCircleResult();
		try {
			JSONObject jsonObj = new JSONObject(string);
			// result, message, the array and the id, name, info and image keys of every entry are
			// all required; a missing one throws JSONException and drops the whole reply, not just
			// that entry.
			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");
			result.circleList = new ArrayList<Circle>();
			JSONArray array = jsonObj.getJSONArray("commnuity");
			for (int i=0;i<array.length();i++) {
			    JSONObject object = array.getJSONObject(i);
			    Circle circle = new Circle();
			    circle.setCircleId(object.getString("communityId"));
			    circle.setCircleName(object.getString("communityName"));
			    circle.setCircleInfo(object.getString("communityInfo"));
			    circle.setCircleImageUrl(object.getString("communityImageUrl"));
			    // subscribe and attention are optional; when either is absent, the Circle keeps
			    // its own default for that field.
			    if (object.has("subscribe")) {
			    	circle.setIsSubscribe(object.getBoolean("subscribe"));
			    }
			    if (object.has("attention")) {
			    	circle.setSubscribeNumber(object.getString("attention"));
			    }
			    result.circleList.add(circle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On any JSON failure the partly filled result is discarded and the wrapper carries
			// null, so callers must check for null rather than for an empty list.
			result = null;
		}
		return new WebOperationRequestResult(result);
	}
	
	@SuppressWarnings("unused")
	private String loadFakeData() {
		JSONObject resultObj = new JSONObject();
		try {
			resultObj.put("result", "1");
			resultObj.put("message", "");
			JSONArray circleArray = new JSONArray();
			JSONObject circleObj = new JSONObject();
			circleObj.put("circleid", "1");
			circleObj.put("circle_image_url", "http://203.0.113.10/meixing/upload/sample.jpg");
			circleObj.put("circle_banner_image_url", "http://203.0.113.10/meixing/upload/sample.jpg");
			circleObj.put("circle_name", "杏性相吸");
			circleObj.put("circle_info", "养生养性，陪你一生");
			circleArray.put(circleObj);
			circleObj = new JSONObject();
			circleObj.put("circleid", "2");
			circleObj.put("circle_image_url", "http://203.0.113.10/meixing/upload/sample.jpg");
			circleObj.put("circle_banner_image_url", "http://203.0.113.10/meixing/upload/sample.jpg");
			circleObj.put("circle_name", "杏性相吸");
			circleObj.put("circle_info", "养生养性，陪你一生");
			circleArray.put(circleObj);
			circleObj = new JSONObject();
			circleObj.put("circleid", "3");
			circleObj.put("circle_image_url", "http://203.0.113.10/meixing/upload/sample.jpg");
			circleObj.put("circle_banner_image_url", "http://203.0.113.10/meixing/upload/sample.jpg");
			circleObj.put("circle_name", "杏性相吸");
			circleObj.put("circle_info", "养生养性，陪你一生");
			circleArray.put(circleObj);
			resultObj.put("circles", circleArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObj.toString();
	}
}
