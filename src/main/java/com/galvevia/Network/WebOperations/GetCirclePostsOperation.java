/*
 * Fetches one page of posts in a circle and parses each into a CirclePost, collected in a
 * CirclePostsResult. Only result, message and the posts array are required. Every field of a post
 * is optional and is copied only when present, so a post may come back with only some of its
 * fields set. The result, or null after a JSON error, is wrapped in a WebOperationRequestResult.
 */
package com.galvevia.Network.WebOperations;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.CirclePost;
import com.galvevia.Model.CirclePostImage;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCirclePostsOperation extends WebOperation
{
	private String circleId;
	private int startNum;
	private int limit;
	
	public GetCirclePostsOperation(String circleId, int startNum, int limit,
			WebOperationCallback callback)
	{
		super(callback);
		this.circleId = circleId;
		this.startNum = startNum;
		this.limit = limit;
	}
	
	public static class CirclePostsResult
	{
		public String result;
		public String message;
		public ArrayList<CirclePost> postList;
	}

	@Override
	public HttpMethod getMethod()
	{
		return HttpMethod.Get;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String buildUrlQuery()
	{
		// For circleId "5", startNum 0 and limit 15 this gives
		// "/api/account/queryTopic.do?communityid=5&start_num=0&limit=15".
		return String.format("/api/account/queryTopic.do?communityid=%s&start_num=%d&limit=%d",
				circleId, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string)
	{
		MXingLog.log("result", string);
		CirclePostsResult result = new CirclePostsResult();
		try {
			JSONObject jsonObj = new JSONObject(string);
			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");
			result.postList = new ArrayList<CirclePost>();
			// posts must be present even when empty; without it the whole result becomes null.
			JSONArray array = jsonObj.getJSONArray("posts");
			for (int i=0;i<array.length();i++) {
				JSONObject obj = array.getJSONObject(i);
				CirclePost floorPost = new CirclePost();
				if (obj.has("type")) {
					// type arrives as a string and is parsed to an int; for example, "2" becomes
					// 2.
					int type = Integer.parseInt(obj.getString("type"));
					floorPost.setType(type);
				}
				if (obj.has("postId")) {
					floorPost.setPostId(obj.getString("postId"));
				}
				if (obj.has("postTitle")) {
					floorPost.setPostTitle(obj.getString("postTitle"));
				}
				if (obj.has("content")) {
					floorPost.setPostContent(obj.getString("content"));
				}
				if (obj.has("userId")) {
					floorPost.setUserId(obj.getString("userId"));
				}
				if (obj.has("userAvatar")) {
					floorPost.setUserAvatar(obj.getString("userAvatar"));
				}
				if (obj.has("userName")) {
					floorPost.setUserName(obj.getString("userName"));
				}
				if (obj.has("userPhoneNum")) {
					floorPost.setUserPhoneNumber(obj.getString("userPhoneNum"));
				}
				if (obj.has("createTimeMs")) {
					// Here createTimeMs is read with getLong rather than parsed from a string, so
					// a JSON number or a numeric string both work.
					floorPost.setCreateTime(new Date(obj.getLong("createTimeMs")));
				}
				if (obj.has("replyNum")) {
					floorPost.setReplyCount(obj.getString("replyNum"));
				}
				if (obj.has("postImages")) {
					// List entries read only postImageUrl for each image, while the detail
					// operation also reads width and height.
					JSONArray imageArray = obj.getJSONArray("postImages");
					for (int j=0;j<imageArray.length();j++) {
						JSONObject imageObj = imageArray.getJSONObject(j);
						CirclePostImage image = new CirclePostImage();
						image.setImageUrl(imageObj.getString("postImageUrl"));
						floorPost.addImageUrl(image);
					}
				}
				
				// Posts are added in the order the server sent them.
				result.postList.add(floorPost);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the wrapper carries null instead of a partial list.
			result = null;
		}
		return new WebOperationRequestResult(result);
	}
}
