/*
 * Loads one page of the user's anonymous-board activity with a GET request, choosing among three
 * endpoints by postType. parseResponseString uses postType again to pick one of two reply layouts,
 * turns each entry into a CircleReplyPost tagged with that type, and collects the posts in the
 * result type nested in GetMyCircleNewsOperation. postType therefore controls both the request
 * path and the parsing, so the value given to the constructor must match the endpoint whose reply
 * is being parsed.
 */
package com.galvevia.Network.WebOperations;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.CirclePostImage;
import com.galvevia.Model.CircleReplyPost;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyWhisperNewsOperation extends WebOperation {
	
	private String userId;
	
	/*
	 * 1	我的帖子
	 * 2	我的回复
	 * 其他	回复我的
	 */
	private int postType;
	/**
	 * The paging offset and page size are passed through unchanged as start_num and limit on
	 * whichever endpoint is chosen.
	 */
	private int startNum;
	private int limit;
	
	public GetMyWhisperNewsOperation(String userId, int postType, int startNum, int limit, WebOperationCallback callback) {
		super(callback);
		
		this.userId = userId;
		this.postType = postType;
		this.startNum = startNum;
		this.limit = limit;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	/**
	 * String.format with %d uses the default locale, and the annotation silences the lint warning
	 * about that.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public String buildUrlQuery() {
		// Only 1 and 2 are tested explicitly. Any other value, such as 0 or 3, falls through to
		// the replyMy endpoint.
		if (this.postType == 1) {
			return String.format("/api/anonymous/myTopic.do?userid=%s&start_num=%d&limit=%d", this.userId, this.startNum, this.limit);
		} else if (this.postType == 2) {
			return String.format("/api/anonymous/myReply.do?userid=%s&start_num=%d&limit=%d", this.userId, this.startNum, this.limit);
		} else {
			return String.format("/api/anonymous/replyMy.do?userid=%s&start_num=%d&limit=%d", this.userId, this.startNum, this.limit);
		}
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String response) {
		MXingLog.log("result", response);

		// This borrows the result type from GetMyCircleNewsOperation and fills only its postList.
		// Its other fields are left at their defaults.
		GetMyCircleNewsOperation.MyCircleNewsResult result = new GetMyCircleNewsOperation.MyCircleNewsResult();
		result.postList = new ArrayList<CircleReplyPost>();
		
		// For postType 1 the reply is a bare JSON array. Every other type expects an object that
		// holds its array under "myReply".
		if (this.postType == 1) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json_post = jsonArray.getJSONObject(i);
					CircleReplyPost post = new CircleReplyPost();
					post.setPostType(this.postType);
					
					if (json_post.has("communityId")) {
						post.setCircleId(json_post.getString("communityId"));
					}
					
					if (json_post.has("communityName")) {
						post.setCircleName(json_post.getString("communityName"));
					}
					
					// The timestamp arrives as a string and is parsed with Long.parseLong. A
					// non-numeric value throws NumberFormatException, which is not a JSONException
					// and so is not caught by the handler below.
					if (json_post.has("createTimeMs")) {
						post.setCreateTime(new Date(Long.parseLong(json_post.getString("createTimeMs"))));
					}
					
					if (json_post.has("postId")) {
						post.setPostId(json_post.getString("postId"));
					}
					
					if (json_post.has("postTitle")) {
						post.setPostTitle(json_post.getString("postTitle"));
					}
					
					if (json_post.has("postContent")) {
						post.setPostContent(json_post.getString("postContent"));
					}
					
					// Each image entry must carry postImageUrl, imageWidth and imageHeight. The
					// width and height are read as strings, and a missing key aborts the whole
					// parse.
					if (json_post.has("postImage")) {
						JSONArray jsonImageArray = json_post.getJSONArray("postImage");
						
						for (int j = 0; j < jsonImageArray.length(); j++) {
							CirclePostImage postImage = new CirclePostImage();
							
							JSONObject json_img = jsonImageArray.getJSONObject(j);
							postImage.setImageUrl(json_img.getString("postImageUrl"));
							postImage.setImageWidth(json_img.getString("imageWidth"));
							postImage.setImageHeight(json_img.getString("imageHeight"));
							post.addImage(postImage);
						}
					}
					
					result.postList.add(post);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A single bad entry throws away every post already parsed, and null is wrapped
				// instead.
				result = null;
			}
		} else {
			try {
				JSONObject jsonList = new JSONObject(response);
				// In this branch only the "myReply" array is mandatory. Every per-entry field is
				// guarded by has() and simply stays unset when absent.
				JSONArray jsonArray = jsonList.getJSONArray("myReply");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json_post = jsonArray.getJSONObject(i);
					CircleReplyPost post = new CircleReplyPost();
					post.setPostType(this.postType);
					
					if (json_post.has("communityId")) {
						post.setCircleId(json_post.getString("communityId"));
					}

					if (json_post.has("communityName")) {
						post.setCircleName(json_post.getString("communityName"));
					}
					
					if (json_post.has("createTimeMs")) {
						post.setCreateTime(new Date(Long.parseLong(json_post.getString("createTimeMs"))));
					}
					
					if (json_post.has("postId")) {
						post.setPostId(json_post.getString("postId"));
					}
					
					if (json_post.has("postTitle")) {
						post.setPostTitle(json_post.getString("postTitle"));
					}
					
					// The reply id, reply content and replying user's details are filled only in
					// this branch. The post content and images are filled only for postType 1.
					if (json_post.has("replyid")) {
						post.setReplyId(json_post.getString("replyid"));
					}
					
					if (json_post.has("replyContent")) {
						post.setReplyContent(json_post.getString("replyContent"));
					}
					
					if (json_post.has("userAvatar")) {
						post.setReplyUserAvatar(json_post.getString("userAvatar"));
					}
					
					if (json_post.has("userId")) {
						post.setReplyUserId(json_post.getString("userId"));
					}
					
					if (json_post.has("userName")) {
						post.setReplyUserName(json_post.getString("userName"));
					}
					
					if (json_post.has("userPhoneNum")) {
						post.setReplyUserPhoneNumber(json_post.getString("userPhoneNum"));
					}
					
					result.postList.add(post);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}

		return new WebOperationRequestResult(result);
	}

}
