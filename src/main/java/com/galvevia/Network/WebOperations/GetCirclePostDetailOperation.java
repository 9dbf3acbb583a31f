/*
 * Loads a single post together with a page of its replies and builds a CirclePostDetail from one
 * flat JSON object. The post is read from top-level keys into a CirclePost, which is attached as
 * the floor post. Each entry of replyPosts becomes a CircleReplyFloorPost in the detail's reply
 * list. The post id, user id and paging window are sent in the query, and any JSON error turns the
 * whole result into null inside the WebOperationRequestResult.
 */
package com.galvevia.Network.WebOperations;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.CirclePost;
import com.galvevia.Model.CirclePostDetail;
import com.galvevia.Model.CirclePostImage;
import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCirclePostDetailOperation extends WebOperation
{
	private String postId;
	private String userId;
	private int startNum;
	private int limit;
	
	public GetCirclePostDetailOperation(String postId, String userId, int startNum, int limit,
			WebOperationCallback callback)
	{
		super(callback);
		this.postId = postId;
		this.userId = userId;
		this.startNum = startNum;
		this.limit = limit;
	}
	
	public static class CirclePostDetailResult
	{
		public String result;
		public String message;
		public CirclePostDetail detail;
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
		// For postId "p7", userId "42", startNum 0 and limit 20 this gives
		// "...topicDetail.do?topicid=p7&userid=42&start_num=0&limit=20".
		return String.format("/api/account/topicDetail.do?topicid=%s&userid=%s&start_num=%d&limit=%d",
				postId, userId, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string)
	{
		// Logged before parsing, so failed replies are visible in the log too.
		MXingLog.log("result", string);
		CirclePostDetailResult result = new CirclePostDetailResult();
		try {
			JSONObject jsonObj = new JSONObject(string);
			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");
			result.detail = new CirclePostDetail();
			
			// Author fields come from postFloor-prefixed keys; these eight keys, plus result and
			// message, are required, and a missing one aborts the parse.
			CirclePost floorPost = new CirclePost();
			floorPost.setPostTitle(jsonObj.getString("postTitle"));
			floorPost.setPostContent(jsonObj.getString("postContent"));
			floorPost.setUserName(jsonObj.getString("postFloorName"));
			floorPost.setUserPhoneNumber(jsonObj.getString("postFloorPhoneNum"));
			floorPost.setUserAvatar(jsonObj.getString("postFloorAvatar"));
			floorPost.setUserId(jsonObj.getString("postFloorId"));
			floorPost.setReplyCount(jsonObj.getString("replyNum"));
			// createTimeMs is a string of epoch milliseconds, for example "1500000000000",
			// converted to a Date.
			floorPost.setCreateTime(new Date(Long.parseLong(jsonObj.getString("createTimeMs"))));
			if (jsonObj.has("postHtmlContent")) {
				floorPost.setPostHtmlContent(jsonObj.getString("postHtmlContent"));
			}
			// The circle id is stored on the detail, not on the post, and stays unset when
			// communityid is missing.
			if (jsonObj.has("communityid")) {
				result.detail.setCircleId(jsonObj.getString("communityid"));
			}
			
			// Each image entry must carry url, width and height. The dimensions are kept as
			// strings, and images are appended in array order.
			if (jsonObj.has("postImages")) {
				JSONArray imageUrlArray = jsonObj.getJSONArray("postImages");
				for (int j=0;j<imageUrlArray.length();j++) {
					JSONObject imageObj = imageUrlArray.getJSONObject(j);
					CirclePostImage image = new CirclePostImage();
					image.setImageUrl(imageObj.getString("postImageUrl"));
					image.setImageWidth(imageObj.getString("imageWidth"));
					image.setImageHeight(imageObj.getString("imageHeight"));
					floorPost.addImageUrl(image);
				}
			}
			// The share icon and share link are optional and are left unset when absent.
			if (jsonObj.has("shareimage")) {
				floorPost.setShareIconUrl(jsonObj.getString("shareimage"));
			}
			if (jsonObj.has("shareurl")) {
				floorPost.setShareUrl(jsonObj.getString("shareurl"));
			}
			result.detail.setFloorPost(floorPost);
			
			// Unlike the reply-page operations, the list is created before checking for
			// replyPosts, so it is empty rather than null when the key is absent.
			result.detail.replyPostList = new ArrayList<CircleReplyFloorPost>();
			if (jsonObj.has("replyPosts")) {
				JSONArray replyPostArray = jsonObj.getJSONArray("replyPosts");
				for (int i=0;i<replyPostArray.length();i++) {
					JSONObject postObject = replyPostArray.getJSONObject(i);
					CircleReplyFloorPost replyPost = new CircleReplyFloorPost();
					replyPost.setReplyPostId(postObject.getString("replyPostId"));
					replyPost.setUserId(postObject.getString("userId"));
					replyPost.setUserName(postObject.getString("userName"));
					replyPost.setUserPhoneNumber(postObject.getString("userPhoneNum"));
					replyPost.setUserAvatar(postObject.getString("userAvatar"));
					replyPost.setContent(postObject.getString("content"));
					replyPost.setCreateTime(new Date(Long.parseLong(postObject.getString("createTimeMs"))));
					// Here likeNum and replyNum are required, whereas the reply-page operations
					// treat them as optional.
					replyPost.setLikeNumber(postObject.getString("likeNum"));
					replyPost.setReplyNumber(postObject.getString("replyNum"));
					// A missing isPraise counts as not liked.
					if (postObject.has("isPraise")) {
						replyPost.setIsLiked(postObject.getBoolean("isPraise"));
					}
					else {
						replyPost.setIsLiked(false);
					}
					result.detail.replyPostList.add(replyPost);
				}
			}
		} catch (JSONException e) {
			// The partly built detail is dropped on any JSON error, so the wrapper carries null.
			result = null;
			e.printStackTrace();
		}
		return new WebOperationRequestResult(result);
	}
}
