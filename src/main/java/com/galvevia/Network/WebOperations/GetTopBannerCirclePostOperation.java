/*
 * Fetches banner posts over HTTP GET from queryBanner.do, which takes no parameters, and maps each
 * entry of "banner_posts" to a CirclePost holding its id, title and banner image URL. The list is
 * returned in a TopBannerCircleResult inside a WebOperationRequestResult.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.Model.CirclePost;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopBannerCirclePostOperation extends WebOperation{
	
	public GetTopBannerCirclePostOperation(WebOperationCallback callback){
		super(callback);
	}
	
	@Override
	public HttpMethod getMethod(){
		return HttpMethod.Get;
	}
	
	@Override
	public String buildUrlQuery() {
		// String.format receives no arguments here, so the path is returned unchanged.
		return String.format("/api/account/queryBanner.do");
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		TopBannerCircleResult result = new TopBannerCircleResult();
		try{
			JSONObject json = new JSONObject(string);
			// "result", "message" and "banner_posts" are all required, as are postId, postTitle
			// and communityBannerImageUrl on each entry; any missing key prints the stack trace
			// and gives a null result.
			result.result = json.getString("result");
			result.message = json.getString("message");
			
			result.postList= new ArrayList<CirclePost>();
			
			JSONArray postArray = json.getJSONArray("banner_posts");
			for (int ii = 0; ii < postArray.length(); ii++){
				JSONObject postJson = postArray.getJSONObject(ii);
				CirclePost post = new CirclePost();
				post.setPostId(postJson.getString("postId"));
				post.setPostTitle(postJson.getString("postTitle"));
				post.setBannerImageUrl(postJson.getString("communityBannerImageUrl"));
				result.postList.add(post);
			}
		}catch(JSONException e){
			e.printStackTrace();
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	public static class TopBannerCircleResult{
		public String result;
		public String message;
		
		public ArrayList<CirclePost> postList;
	}

}
