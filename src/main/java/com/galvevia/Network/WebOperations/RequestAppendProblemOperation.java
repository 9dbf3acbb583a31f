/*
 * Appends follow-up content to an existing problem with a POST request. The constructor serialises
 * the given ProblemPost list once through loadContent into a JSON array string. Because of that,
 * later changes to the list do not reach the request. fillPostData sends that string together with
 * the user and problem ids. The response's result and message are read, and bad JSON gives a
 * wrapped null.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.galvevia.MXingLog;
import com.galvevia.Model.ContentType;
import com.galvevia.Model.LocalProblemPost;
import com.galvevia.Model.ProblemPost;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAppendProblemOperation extends WebOperation {
	private String userId;
	private String problemId;
	/**
	 * May be null or empty, in which case the content sent is an empty JSON array "[]".
	 */
	private ArrayList<ProblemPost> postList = null;
	private String content;

	public RequestAppendProblemOperation(String userId, String problemId,
			ArrayList<ProblemPost> postList, WebOperationCallback callback) {
		super(callback);
		this.userId = userId;
		this.problemId = problemId;
		this.postList = postList;
		// loadContent reads postList, so it must run after postList is assigned.
		this.content = loadContent();
	}

	public static class AppendProblemResult {
		public String result;
		public String message;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/problem/add.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("append_result", responseString);
		AppendProblemResult result = new AppendProblemResult();

		try {
			JSONObject jsonObject = new JSONObject(responseString);
			result.result = jsonObject.getString("result");
			result.message = jsonObject.getString("message");

		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		}

		return new WebOperationRequestResult(result);

	}

	@Override
	public void fillPostData(List<NameValuePair> listPair) {
		listPair.add(new BasicNameValuePair("userId", userId));
		listPair.add(new BasicNameValuePair("problemId", problemId));
		listPair.add(new BasicNameValuePair("content", content));
	}

	/**
	 * Builds an array of {type, content} objects in list order; for example, a text post "hi"
	 * followed by an image post with remote URI u gives
	 * [{"type":"text","content":"hi"},{"type":"image","content":"u"}]. Posts of any other content
	 * type are skipped.
	 */
	private String loadContent() {
		JSONObject object;
		JSONArray jsonArray = new JSONArray();
		try {
			if (postList != null && postList.size() > 0) {
				for (int i = 0; i < postList.size(); i++) {
					ProblemPost tempPost = postList.get(i);

					// 49 marks a text post, 67 an image post
					if (tempPost.getContentType() == ContentType.TEXT) {
						object = new JSONObject();
						object.put("type", "text");
						object.put("content", tempPost.getContent());
						jsonArray.put(object);
					} else if (tempPost.getContentType() == ContentType.IMAGE) {
						// Image posts are cast to LocalProblemPost, so any other ProblemPost
						// subclass with IMAGE type would throw ClassCastException; images whose
						// remote URI is empty or the literal text "null" are left out.
						if (!TextUtils.isEmpty(((LocalProblemPost) tempPost)
								.getRemoteURI())
								&& !(((LocalProblemPost) tempPost)
										.getRemoteURI()).equals("null")) {
							object = new JSONObject();
							object.put("type", "image");
							object.put("content", ((LocalProblemPost) tempPost)
									.getRemoteURI());
							jsonArray.put(object);
						}
					}
				}

			}
		} catch (JSONException e) {
			// A JSONException ends the loop, but the array built up to that point is still
			// returned.
			e.printStackTrace();
		}
		MXingLog.log("append_pro_content", jsonArray.toString());
		return (jsonArray.toString());
	}
}
