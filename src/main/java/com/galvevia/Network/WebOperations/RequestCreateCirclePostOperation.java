/*
 * Publishes a new topic in a circle with a POST request. The constructor builds the content JSON
 * array once through parseContent, from the text and the uploaded image URIs. fillPostData sends
 * that array together with the user id, circle id and title. The response's result and message are
 * read into a CreateCirclePostResult.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.galvevia.MXingLog;
import com.galvevia.Model.MediaURIUpload;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestCreateCirclePostOperation extends WebOperation {
	private String userId;
	private String circleId;
	private String title;
	private String content;
	/**
	 * Holds the serialised content array, computed in the constructor once content and
	 * imageLoadedList are set.
	 */
	private String parseContent;

	/**
	 * Must be non-null, because parseContent calls size() on it while the constructor runs.
	 */
	private ArrayList<MediaURIUpload> imageLoadedList = null;

	public RequestCreateCirclePostOperation(String userId, String circleId,
			String title, String content,
			ArrayList<MediaURIUpload> imageLoadedList,
			WebOperationCallback callback) {
		super(callback);
		this.userId = userId;
		this.circleId = circleId;
		this.title = title;
		this.content = content;
		this.imageLoadedList = imageLoadedList;
		// Must come after the assignments above, since parseContent reads content and
		// imageLoadedList.
		this.parseContent = parseContent();

	}

	public static class CreateCirclePostResult {
		public String result;
		public String message;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/account/pubTopic.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("create_result", responseString);
		CreateCirclePostResult result = new CreateCirclePostResult();

		try {
			JSONObject jsonObject = new JSONObject(responseString);
			result.result = jsonObject.getString("result");
			result.message = jsonObject.getString("message");
		} catch (JSONException e) {
			// The result is not set to null here, so it keeps whatever fields were read before the
			// failure; for example, a response with result but no message returns result set and
			// message null.
			e.printStackTrace();
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> listPair) {
		listPair.add(new BasicNameValuePair("userid", this.userId));
		listPair.add(new BasicNameValuePair("communityid", this.circleId));
		listPair.add(new BasicNameValuePair("title", this.title));
		listPair.add(new BasicNameValuePair("content", parseContent));
	}

	/**
	 * The text entry is always first, even when content is empty or null, and images follow in
	 * list order; content "hello" with two images, one whose remote URI is "null", gives two
	 * entries, the text and one image.
	 */
	private String parseContent() {
		JSONObject object;
		JSONArray jsonArray = new JSONArray();
		try {
			object = new JSONObject();
			object.put("type", "text");
			object.put("content", content);
			jsonArray.put(object);
			for (int i = 0; i < imageLoadedList.size(); i++) {
				// Images with an empty remote URI, or the literal text "null", are left out of the
				// array.
				if (!TextUtils.isEmpty(imageLoadedList.get(i)
						.getRemoteMediaUri())
						&& !imageLoadedList.get(i).getRemoteMediaUri()
								.equals("null")) {
					object = new JSONObject();
					object.put("type", "image");
					object.put("content", imageLoadedList.get(i)
							.getRemoteMediaUri());
					jsonArray.put(object);
				}
			}
		} catch (JSONException e) {
			// On a JSONException the array built so far is still returned.
			e.printStackTrace();
		}
		MXingLog.log("create_content", jsonArray.toString());
		return jsonArray.toString();
	}

}
