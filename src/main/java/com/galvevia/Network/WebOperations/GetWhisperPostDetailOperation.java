/*
 * Fetches one anonymous post and a page of its replies with a GET request. It turns the JSON reply
 * into the same CirclePostDetailResult that GetCirclePostDetailOperation returns, so callers can
 * handle both alike. The constructor fixes the post id, user id and paging values that
 * buildUrlQuery formats into the path. parseResponseString then builds the top post with its
 * images and share data, and after that the reply list. Any JSONException turns the whole result
 * into null, which is still wrapped and returned.
 */
package com.galvevia.Network.WebOperations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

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

public class GetWhisperPostDetailOperation extends WebOperation {
	/**
	 * startNum and limit page the reply list and are passed unchecked as the start_num and limit
	 * query parameters.
	 */
	private int startNum;
	private int limit;
	private String postId;
	private String userId;

	public GetWhisperPostDetailOperation(String postId, String userId,
			int start, int limit, WebOperationCallback callback) {
		super(callback);
		this.postId = postId;
		this.userId = userId;
		this.startNum = start;
		this.limit = limit;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String buildUrlQuery() {
		// postId and userId go in through %s without URL encoding, and the two ints go in through
		// %d, which formats with the default locale; that is what the lint suppression covers.
		String urlQuery = String
				.format("/api/anonymous/anonymousDetail.do?topicid=%s&userid=%s&start_num=%d&limit=%d",
						this.postId, this.userId, this.startNum, this.limit);
		return urlQuery;
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		GetCirclePostDetailOperation.CirclePostDetailResult result = new GetCirclePostDetailOperation.CirclePostDetailResult();

		MXingLog.log("result", responseString);

		try {
			// getString and getBoolean throw JSONException when a key is absent, so every field
			// read without a has() check is required, and one missing key discards the whole
			// result.
			JSONObject jObject = new JSONObject(responseString);
			result.result = jObject.getString("result");
			result.message = jObject.getString("message");
			result.detail = new CirclePostDetail();

			// get floor post
			CirclePost floorPost = new CirclePost();
			floorPost.setPostTitle(jObject.getString("postTitle"));
			floorPost.setPostContent(jObject.getString("postContent"));
			String userName = jObject.getString("postFloorName");
			// An empty postFloorName is replaced by a fixed placeholder name, so the top post
			// always gets a non-empty user name.
			if (TextUtils.isEmpty(userName)) {
				floorPost.setUserName("匿名");
			} else {
				floorPost.setUserName(userName);
			}
			floorPost.setUserPhoneNumber(jObject.getString("postFloorPhoneNum"));
			floorPost.setUserAvatar(jObject.getString("postFloorAvatar"));
			floorPost.setUserId(jObject.getString("postFloorId"));
			floorPost.setIsLiked(jObject.getBoolean("isPraise"));
			floorPost.setLikeCount(jObject.getString("praiseNum"));
			floorPost.setReplyCount(jObject.getString("replyNum"));
			// createTimeMs arrives as text holding epoch milliseconds; Long.parseLong throws
			// NumberFormatException on non-numeric text, and the JSONException handler below does
			// not catch that.
			floorPost.setCreateTime(new Date(Long.parseLong(jObject
					.getString("createTimeMs"))));
			// Keys checked with has() are optional, and their setters are skipped when the key is
			// absent.
			if (jObject.has("postHtmlContent")) {
				floorPost.setPostHtmlContent(jObject
						.getString("postHtmlContent"));
			}

			if (jObject.has("communityid")) {
				result.detail.setCircleId(jObject.getString("communityid"));
			}

			// get post image list
			if (jObject.has("postImages")) {
				// Each image entry must carry postImageUrl, imageWidth and imageHeight, and the
				// sizes are kept as strings.
				JSONArray imageListArray = jObject.getJSONArray("postImages");
				for (int i = 0; i < imageListArray.length(); i++) {
					JSONObject imageObject = imageListArray.getJSONObject(i);
					CirclePostImage imageUrl = new CirclePostImage();
					imageUrl.setImageUrl(imageObject.getString("postImageUrl"));
					imageUrl.setImageWidth(imageObject.getString("imageWidth"));
					imageUrl.setImageHeight(imageObject
							.getString("imageHeight"));
					floorPost.addImageUrl(imageUrl);
				}
			}

			if (jObject.has("shareimage")) {
				floorPost.setShareIconUrl(jObject.getString("shareimage"));
			}
			if (jObject.has("shareurl")) {
				floorPost.setShareUrl(jObject.getString("shareurl"));
			}

			result.detail.setFloorPost(floorPost);

			// get reply post list
			result.detail.replyPostList = new ArrayList<CircleReplyFloorPost>();
			if (jObject.has("replyPosts")) {
				JSONArray replyPostArray = jObject.getJSONArray("replyPosts");
				for (int i = 0; i < replyPostArray.length(); i++) {
					JSONObject replyPostObject = replyPostArray
							.getJSONObject(i);
					CircleReplyFloorPost floor = new CircleReplyFloorPost();
					floor.setReplyPostId(replyPostObject
							.getString("replyPostId"));
					floor.setUserId(replyPostObject.getString("userId"));
					String userName2 = replyPostObject.getString("userName");
					if (TextUtils.isEmpty(userName2)) {
						floor.setUserName("匿名");
					} else {
						floor.setUserName(userName2);
					}
					floor.setUserPhoneNumber(replyPostObject
							.getString("userPhoneNum"));
					floor.setUserAvatar(replyPostObject.getString("userAvatar"));
					floor.setContent(replyPostObject.getString("content"));

					floor.setCreateTime(new Date(Long
							.parseLong(replyPostObject
									.getString("createTimeMs"))));

					floor.setLikeNumber(replyPostObject.getString("likeNum"));
					floor.setReplyNumber(replyPostObject.getString("replyNum"));
					// isPraise is optional on each reply and defaults to false, whereas the top
					// post requires it.
					if (replyPostObject.has("isPraise")) {
						floor.setIsLiked(replyPostObject.getBoolean("isPraise"));
					} else {
						floor.setIsLiked(false);
					}

					result.detail.replyPostList.add(floor);
				}
			}

		} catch (JSONException e) {
			// Partial data parsed before the failure is dropped along with the result.
			result = null;
			e.printStackTrace();
		}

		return new WebOperationRequestResult(result);
	}

}
