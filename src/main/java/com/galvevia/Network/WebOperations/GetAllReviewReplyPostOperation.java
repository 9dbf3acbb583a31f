/*
 * Requests one page of replies to a post and parses them into CircleReplyFloorPost objects inside
 * an AllReviewReplyPostResult. buildUrlQuery puts the post id, user id and paging window into the
 * query. parseResponseString reads the body and returns the filled result wrapped in a
 * WebOperationRequestResult, or null after a JSON error. The anonymous-reply operation reuses the
 * same result class.
 */
package com.galvevia.Network.WebOperations;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllReviewReplyPostOperation extends WebOperation
{
	private String postId;
	private String userId;
	private int startNum;
	private int limit;
	
	public GetAllReviewReplyPostOperation(String postId,  String userId, int startNum, int limit,
			WebOperationCallback callback)
	{
		super(callback);
		this.postId = postId;
		this.userId = userId;
		this.startNum = startNum;
		this.limit = limit;
	}
	
	public static class AllReviewReplyPostResult
	{
		public String result;
		public String message;
		public ArrayList<CircleReplyFloorPost> replyPostList;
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
		// For postId "p7", userId "42", startNum 10 and limit 10 this gives
		// "...replyDetail.do?topicid=p7&userid=42&start_num=10&limit=10"; the locale lint is
		// suppressed because %d uses the default locale.
		return String.format("/api/account/replyDetail.do?topicid=%s&userid=%s&start_num=%d&limit=%d",
				postId, userId, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string)
	{
		AllReviewReplyPostResult result = new AllReviewReplyPostResult();
		try {
			JSONObject jsonObj = new JSONObject(string);
			// Only result is read at the top level, so message stays null in this result.
			result.result = jsonObj.getString("result");
			// The list is created only when the key is present: a reply without replyPosts leaves
			// replyPostList null, while an empty array gives an empty list.
			if (jsonObj.has("replyPosts")) {
				result.replyPostList = new ArrayList<CircleReplyFloorPost>();
				JSONArray replyPostArray = jsonObj.getJSONArray("replyPosts");
				for (int i=0;i<replyPostArray.length();i++) {
					JSONObject reply = replyPostArray.getJSONObject(i);
					CircleReplyFloorPost replyFloorPost = new CircleReplyFloorPost();
					// All seven keys read with getString below are required for every entry.
					replyFloorPost.setUserId(reply.getString("userId"));
					replyFloorPost.setUserName(reply.getString("userName"));
					replyFloorPost.setUserPhoneNumber(reply.getString("userPhoneNum"));
					replyFloorPost.setUserAvatar(reply.getString("userAvatar"));
					replyFloorPost.setReplyPostId(reply.getString("replyPostId"));
					replyFloorPost.setContent(reply.getString("content"));
					// createTimeMs is a string of milliseconds since the epoch, for example
					// "1500000000000", turned into a Date.
					replyFloorPost.setCreateTime(new Date(Long.parseLong(reply.getString("createTimeMs"))));
					if (reply.has("likeNum")) {
						replyFloorPost.setLikeNumber(reply.getString("likeNum"));
					}
					if (reply.has("replyNum")) {
						replyFloorPost.setReplyNumber(reply.getString("replyNum"));
					}
					// isPraise is set to false when absent, whereas likeNum and replyNum are
					// simply left unset.
					if (reply.has("isPraise")) {
						replyFloorPost.setIsLiked(reply.getBoolean("isPraise"));
					}
					else {
						replyFloorPost.setIsLiked(false);
					}
					result.replyPostList.add(replyFloorPost);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON error discards the partial list, and the wrapper carries null.
			result = null;
		}
		return new WebOperationRequestResult(result);
	}
}
