/*
 * Fetches one page of anonymous replies to a post and parses them like the regular reply
 * operation, into the same AllReviewReplyPostResult and CircleReplyFloorPost types. The one
 * parsing difference is that an empty user name is replaced by a fixed placeholder name. Only the
 * endpoint path differs; the query parameters keep the same names and order.
 */
package com.galvevia.Network.WebOperations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllReviewReplyWhisperPostOperation extends WebOperation
{
	private String postId;
	private String userId;
	private int startNum;
	private int limit;
	
	public GetAllReviewReplyWhisperPostOperation(String postId,  String userId, int startNum, int limit,
			WebOperationCallback callback)
	{
		super(callback);
		this.postId = postId;
		this.userId = userId;
		this.startNum = startNum;
		this.limit = limit;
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
		// For postId "p7", userId "42", startNum 0 and limit 10 this gives
		// "...anonymousDetail.do?topicid=p7&userid=42&start_num=0&limit=10".
		return String.format("/api/anonymous/anonymousDetail.do?topicid=%s&userid=%s&start_num=%d&limit=%d",
				postId, userId, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string)
	{
		// Because the other operation's result class is reused, callers can handle regular and
		// anonymous reply lists as one type.
		GetAllReviewReplyPostOperation.AllReviewReplyPostResult result = new GetAllReviewReplyPostOperation.AllReviewReplyPostResult();
		try {
			JSONObject jsonObj = new JSONObject(string);
			result.result = jsonObj.getString("result");
			// replyPostList stays null when replyPosts is absent, and becomes an empty list when
			// the array is empty.
			if (jsonObj.has("replyPosts")) {
				result.replyPostList = new ArrayList<CircleReplyFloorPost>();
				JSONArray replyPostArray = jsonObj.getJSONArray("replyPosts");
				for (int i=0;i<replyPostArray.length();i++) {
					JSONObject reply = replyPostArray.getJSONObject(i);
					CircleReplyFloorPost replyFloorPost = new CircleReplyFloorPost();
					replyFloorPost.setUserId(reply.getString("userId"));
					String name = reply.getString("userName");
					// TextUtils.isEmpty is true for "", so such a reply gets the placeholder name;
					// any other value, including whitespace, is kept as sent.
					if (TextUtils.isEmpty(name)) {
						replyFloorPost.setUserName("匿名");
					}
					else {
						replyFloorPost.setUserName(name);
					}
					replyFloorPost.setUserPhoneNumber(reply.getString("userPhoneNum"));
					replyFloorPost.setUserAvatar(reply.getString("userAvatar"));
					replyFloorPost.setReplyPostId(reply.getString("replyPostId"));
					replyFloorPost.setContent(reply.getString("content"));
					// createTimeMs is a string of epoch milliseconds parsed into a Date; a missing
					// key throws and aborts the whole parse.
					replyFloorPost.setCreateTime(new Date(Long.parseLong(reply.getString("createTimeMs"))));
					if (reply.has("likeNum")) {
						replyFloorPost.setLikeNumber(reply.getString("likeNum"));
					}
					if (reply.has("replyNum")) {
						replyFloorPost.setReplyNumber(reply.getString("replyNum"));
					}
					// A missing isPraise counts as not liked.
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
			// On a JSON error the wrapper carries null instead of a partial list.
			result = null;
		}
		return new WebOperationRequestResult(result);
	}
}
