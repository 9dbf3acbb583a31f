/*
 * Lists posts for one user, choosing among three endpoints by postType. Value 1 selects
 * myTopic.do, 2 selects myReply.do, and any other value selects replyMy.do. postType also decides
 * how the reply is parsed: type 1 expects a bare JSON array of posts with images, while every
 * other type expects an object whose "myReply" array holds reply entries. Each entry becomes a
 * CircleReplyPost tagged with the postType it was fetched with. Any JSONException turns the whole
 * result into null.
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

public class GetMyCircleNewsOperation extends WebOperation
{
    /**
     * postList is non-null whenever the parse succeeds, even with zero entries. On any
     * JSONException the whole object is replaced by null.
     */
    public static class MyCircleNewsResult {
        public String result;
        public String message;
        public ArrayList<CircleReplyPost> postList;
    }

    private String userId;
    private int postType;
    private int startNum;
    private int limit;
    /**
     * postType drives both buildUrlQuery and parseResponseString. The parse shape therefore always
     * matches the endpoint that was called.
     */
    public GetMyCircleNewsOperation(String userId, int postType, int startNum, int limit, WebOperationCallback callback) {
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

    @SuppressLint("DefaultLocale")
    @Override
    public String buildUrlQuery() {
        String string;
        // For example, userId "7", postType 2, startNum 0 and limit 20 give
        // "/api/account/myReply.do?userid=7&start_num=0&limit=20". postType 0 or 3 falls through
        // to replyMy.do.
        if(this.postType == 1) {
            string = String.format("/api/account/myTopic.do?userid=%s&start_num=%d&limit=%d", userId, startNum, limit);
        }
        else if(this.postType == 2) {
            string = String.format("/api/account/myReply.do?userid=%s&start_num=%d&limit=%d", userId, startNum, limit);
        }
        else {
            string = String.format("/api/account/replyMy.do?userid=%s&start_num=%d&limit=%d", userId, startNum, limit);
        }

        return string;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseCode) {
        MXingLog.log("result", responseCode);
        MyCircleNewsResult result = new MyCircleNewsResult();
        // The list is created before branching, so a successful parse of an empty array still
        // yields an empty, non-null list.
        result.postList = new ArrayList<CircleReplyPost>();
        if(this.postType == 1) {
            try {
                // For type 1 the top level must be an array. A reply that is an object throws
                // JSONException and nulls the result.
                JSONArray jsonResult = new JSONArray(responseCode);
                for (int i = 0; i < jsonResult.length(); i++) {
                    JSONObject jsonPost = jsonResult.getJSONObject(i);

                    CircleReplyPost post = new CircleReplyPost();
                    // Every post records the postType it was fetched with, in both branches.
                    post.setPostType(postType);
                    if (jsonPost.has("communityId")) {
                        post.setCircleId(jsonPost.getString("communityId"));
                    }
                    if (jsonPost.has("communityName")) {
                        post.setCircleName(jsonPost.getString("communityName"));
                    }
                    if (jsonPost.has("createTimeMs")) {
                        // The timestamp is read as text and parsed as milliseconds since the
                        // epoch. Non-numeric text throws NumberFormatException, which this
                        // JSONException handler does not catch.
                        Date createTime = new Date(Long.parseLong(jsonPost.getString("createTimeMs")));
                        post.setCreateTime(createTime);
                    }
                    if (jsonPost.has("postId")) {
                        post.setPostId(jsonPost.getString("postId"));
                    }
                    if (jsonPost.has("postTitle")) {
                        post.setPostTitle(jsonPost.getString("postTitle"));
                    }
                    if (jsonPost.has("postContent")) {
                        post.setPostContent(jsonPost.getString("postContent"));
                    }
                    // images
                    if (jsonPost.has("postImage")) {
                        // Once "postImage" is present, each image needs its URL, width and height.
                        // Width and height are stored as strings, and a missing one fails the
                        // whole parse.
                        JSONArray jsonReplies = jsonPost.getJSONArray("postImage");
                        for (int ii = 0; ii < jsonReplies.length(); ii++) {
                            CirclePostImage postImage = new CirclePostImage();
                            JSONObject jsonReply = jsonReplies.getJSONObject(ii);
                            postImage.setImageUrl(jsonReply.getString("postImageUrl"));
                            postImage.setImageWidth(jsonReply.getString("imageWidth"));
                            postImage.setImageHeight(jsonReply.getString("imageHeight"));
                            post.addImage(postImage);
                        }
                    }
                    result.postList.add(post);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
        } else {
                try {
                    // Both myReply.do and replyMy.do replies are read through the "myReply" key.
                    // If that key is absent, the result becomes null.
                    JSONObject jsonResult = new JSONObject(responseCode);
                JSONArray jsonResult2 = jsonResult.getJSONArray("myReply");
                for (int i = 0; i< jsonResult2.length(); i++) {
                    JSONObject jsonPost = jsonResult2.getJSONObject(i);

                    CircleReplyPost post = new CircleReplyPost();

                    post.setPostType(postType);
                    if (jsonPost.has("communityId")) {
                        post.setCircleId(jsonPost.getString("communityId"));
                    }
                    if (jsonPost.has("communityName")) {
                        post.setCircleName(jsonPost.getString("communityName"));
                    }
                    if (jsonPost.has("createTimeMs")) {
                        Date createTime = new Date(Long.parseLong(jsonPost.getString("createTimeMs")));
                        post.setCreateTime(createTime);
                    }
                    if (jsonPost.has("postId")) {
                        post.setPostId(jsonPost.getString("postId"));
                    }
                    if (jsonPost.has("postTitle")) {
                        post.setPostTitle(jsonPost.getString("postTitle"));
                    }
                    // This branch reads the reply id (lowercase "replyid"), the reply content and
                    // the user fields into the reply-specific setters. It reads no images.
                    if (jsonPost.has("replyid")) {
                        post.setReplyId(jsonPost.getString("replyid"));
                    }
                    if (jsonPost.has("replyContent")) {
                        post.setReplyContent(jsonPost.getString("replyContent"));
                    }
                    if (jsonPost.has("userAvatar")) {
                        post.setReplyUserAvatar(jsonPost.getString("userAvatar"));
                    }
                    if (jsonPost.has("userId")) {
                        post.setReplyUserId(jsonPost.getString("userId"));
                    }
                    if (jsonPost.has("userName")) {
                        post.setReplyUserName(jsonPost.getString("userName"));
                    }
                    if (jsonPost.has("userPhoneNum")) {
                        post.setReplyUserPhoneNumber(jsonPost.getString("userPhoneNum"));
                    }
                    result.postList.add(post);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // As in the first branch, a single malformed entry discards every reply already
                // collected.
                result = null;
            }
        }
        return new WebOperationRequestResult(result);
    }

}
