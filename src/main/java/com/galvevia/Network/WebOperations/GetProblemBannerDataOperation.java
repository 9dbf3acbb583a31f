/*
 * Fetches the banner list for the problem section with a GET request that takes no parameters. It
 * maps each banner's image URL, title and optional HTML link into a ProblemBanner inside a
 * ProblemBannerResult. The callback goes to the WebOperation superclass, and parseResponseString
 * wraps the built result, or null on a JSON error, in a WebOperationRequestResult.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.ProblemBanner;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProblemBannerDataOperation extends WebOperation {
	public GetProblemBannerDataOperation(WebOperationCallback callback){
		super(callback);
	}
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		// The format string has no specifiers, so String.format returns the path unchanged.
		return String.format("/api/cosnultbanner/queryBanner.do");
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String response) {
		
		MXingLog.log("problem_banner", response);
		ProblemBannerResult result = new ProblemBannerResult();
		
		try {
			JSONObject json_result = new JSONObject(response);
			
			// "result" and the "list" array are required at the top level. Inside each banner,
			// imageurl and title are required, while htmlurl is optional.
			result.result = json_result.getString("result");
			result.bannerList = new ArrayList<ProblemBanner>();
			
			JSONArray jsonBannerList = json_result.getJSONArray("list");
			
			for (int i = 0; i < jsonBannerList.length(); i++) {
				JSONObject json_banner = jsonBannerList.getJSONObject(i);
				
				ProblemBanner problemBanner = new ProblemBanner();
				
				problemBanner.setImageUrl(json_banner.getString("imageurl"));
				problemBanner.setTitle(json_banner.getString("title"));
				
				if (json_banner.has("htmlurl")) {
					problemBanner.setHtmlUrl(json_banner.getString("htmlurl"));
				}
				
				result.bannerList.add(problemBanner);
			}
		} catch (JSONException e) {
			// Any missing required key discards the entire banner list, and the payload becomes
			// null.
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	private String fakeString() {
		JSONObject json_result = new JSONObject();
		
		try {
			json_result.put("result", "1");
			
			JSONArray jsonArray = new JSONArray();
			
			JSONObject json1 = new JSONObject();
			json1.put("imageUrl", "http://203.0.113.10/meixing/upload/1423538160952.jpg");
			json1.put("title", "打打杀杀发发沙发沙发");
			json1.put("htmlUrl", "");
			
			jsonArray.put(json1);
			
			JSONObject json2 = new JSONObject();
			json2.put("imageUrl", "http://203.0.113.10/meixing/upload/1426760528997.jpg");
			json2.put("title", "打法十分萨法舒服阿");
			json2.put("htmlUrl", "");
			
			jsonArray.put(json2);
			
			JSONObject json3 = new JSONObject();
			json3.put("imageUrl", "http://203.0.113.10/meixing/upload/1423538160952.jpg");
			json3.put("title", "sdadqwadasdaw" + "1231");
			json3.put("htmlUrl", "");
			
			jsonArray.put(json3);
			
			json_result.put("banners", jsonArray);
		} catch (JSONException e) {
			
		}
		
		return json_result.toString();
	}
	
	public static class ProblemBannerResult {
		public String result;
		/**
		 * This parser never sets message, so it is always null in results built here.
		 */
		public String message;
		public ArrayList<ProblemBanner> bannerList;
	}
}
