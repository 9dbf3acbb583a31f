/*
 * Fetches the home-page topic posts and maps each one into a CirclePost. The result reuses
 * GetCirclePostsOperation's CirclePostsResult type. Every post field except the images' URL is
 * copied only when its key is present, so missing keys leave whatever CirclePost holds by default.
 * Images are appended to each post in array order. Any JSONException turns the whole result into
 * null.
 */
package com.galvevia.Network.WebOperations;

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

public class GetHomePostsDataOperation extends WebOperation
{

    public GetHomePostsDataOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/account/queryJTopic.do";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context,
                                                            String responseCode) {
        MXingLog.log("result", responseCode);
        // The holder is GetCirclePostsOperation.CirclePostsResult, so this operation fills the
        // same result, message and postList fields as that class.
        GetCirclePostsOperation.CirclePostsResult result = new GetCirclePostsOperation.CirclePostsResult();
        try {
            JSONObject jsonResult = new JSONObject(responseCode);
            // "result", "message" and "posts" are the only required top-level keys. Per post,
            // everything is optional apart from "postImageUrl" inside each image.
            result.result = jsonResult.getString("result");
            result.message = jsonResult.getString("message");
            result.postList = new ArrayList<CirclePost>();
            JSONArray postList = jsonResult.getJSONArray("posts");
            for (int i = 0; i < postList.length(); i++) {
                JSONObject post = postList.getJSONObject(i);
                CirclePost p = new CirclePost();
                // 类型
                if (post.has("type")) {
                    // The type arrives as a string and is parsed to an int, so "2" becomes 2.
                    // Non-numeric text throws NumberFormatException, which the JSONException
                    // handler below does not catch.
                    String type = post.getString("type");
                    int type_ = Integer.parseInt(type);
                    p.setType(type_);
                }
                if (post.has("postId")) {
                    p.setPostId(post.getString("postId"));
                }
                if (post.has("postTitle")) {
                    String title = post.getString("postTitle");
                    p.setPostTitle(title);
                }
                if (post.has("content")) {
                    p.setPostContent(post.getString("content"));
                }
                if (post.has("userId")) {
                    p.setUserId(post.getString("userId"));
                }
                if (post.has("userAvatar")) {
                    p.setUserAvatar(post.getString("userAvatar"));
                }
                if (post.has("userName")) {
                    p.setUserName(post.getString("userName"));
                }
                if (post.has("userPhoneNum")) {
                    p.setUserPhoneNumber(post.getString("userPhoneNum"));
                }
                if (post.has("createTimeMs")) {
                    // createTimeMs is taken as milliseconds since the epoch and passed straight to
                    // Date.
                    Date createTime = new Date(post.getLong("createTimeMs"));
                    p.setCreateTime(createTime);
                }
                if (post.has("replyNum")) {
                    // The reply count is kept as the string the server sent, with no numeric
                    // parsing.
                    p.setReplyCount(post.getString("replyNum"));
                }
                if (post.has("postImages")) {
                    // Each image object must carry "postImageUrl". One missing URL makes getString
                    // throw and nulls the whole result, not just that post.
                    JSONArray images = post.getJSONArray("postImages");
                    for (int ii = 0; ii < images.length(); ii++) {
                        JSONObject image = images.getJSONObject(ii);
                        CirclePostImage cpi = new CirclePostImage();
                        cpi.setImageUrl(image.getString("postImageUrl"));
                        p.addImageUrl(cpi);
                    }
                }
                result.postList.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Setting null discards every post collected so far, so a single bad post hides the
            // whole list.
            result = null;
        }
        return new WebOperationRequestResult(
                result);
    }

}
