/*
 * Builds a POST request that creates a problem entry for a user. The constructor stores the user,
 * title, age and sex, and at once turns them and the uploaded media into a JSON content string.
 * fillPostData then sends the four plain fields plus that content string. parseResponseString
 * reads the server's result and message into a CreateProblemResult. Because content is built once
 * in the constructor, the media list must already hold remote URIs when the operation is created.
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

public class RequestCreateProblemOperation extends WebOperation {

	private String userId;
	private String title;
	private String age;
	private String sex;
	private ArrayList<MediaURIUpload> imageLoadedList;
	private String content;
	
	public RequestCreateProblemOperation(String userId, String title, String age, 
			String sex, ArrayList<MediaURIUpload> mediaList ,WebOperationCallback callback) {
		super(callback);
		
		this.userId = userId;
		this.title = title;
		this.age = age;
		this.sex = sex;
		this.imageLoadedList = mediaList;
		
		// Content is built here rather than in fillPostData, so it captures the media list as it
		// is at construction. sex and the media list must be non-null, since parseContent calls
		// equals and size on them.
		this.content = parseContent();
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/problem/creation.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		
		MXingLog.log("create_result", responseString);
		
		CreateProblemResult result = new CreateProblemResult(); 
		
		JSONObject jsonObj;
		
		// If the reply is not JSON or lacks a key, the exception is printed and the result keeps
		// whatever fields were set before the failure. The wrapped result object is therefore
		// never null.
		try {
			jsonObj = new JSONObject(responseString);
			
			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new WebOperationRequestResult(result);
	}
	
	@Override
	public void fillPostData(List<NameValuePair> postData) {

		postData.add(new BasicNameValuePair("userId",this.userId));
		postData.add(new BasicNameValuePair("title", this.title));
		postData.add(new BasicNameValuePair("age", this.age));
		postData.add(new BasicNameValuePair("sex", this.sex));
		postData.add(new BasicNameValuePair("content", this.content));

	}
	
	/**
	 * Produces a JSON array whose first element is a text section and whose other elements are
	 * image sections, one for each media item with a usable remote URI. Example: title "Knee
	 * pain", sex "1", age "40" gives the text content "Knee pain(<first label>,40)". sex "1" picks
	 * the first label and any other value picks the second.
	 */
	private String parseContent(){
		JSONArray jsonRoot = new JSONArray();
		
		try {
			//Add title
			JSONObject jsonSection1 = new JSONObject();
			jsonSection1.put("type", "text");
			StringBuffer titleString1 = new StringBuffer();
			titleString1.append(this.title);
			String formatSex = (this.sex.equals("1") ? "男" : "女");
			titleString1.append(String.format("(%s,%s)", formatSex,this.age));
			jsonSection1.put("content", titleString1.toString());
			
			jsonRoot.put(jsonSection1);
			//Add image
			for(int i = 0; i < imageLoadedList.size(); i++) {
				// Items whose remote URI is empty, null, or the literal text "null" are skipped,
				// so they add no image section.
				if (!TextUtils.isEmpty(imageLoadedList.get(i).getRemoteMediaUri())
						&& !imageLoadedList.get(i).getRemoteMediaUri().equals("null")) {
					JSONObject jsonSection2 = new JSONObject();
					jsonSection2.put("type", "image");
					jsonSection2.put("content", imageLoadedList.get(i).getRemoteMediaUri());
					
					jsonRoot.put(jsonSection2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MXingLog.log("create_content", jsonRoot.toString());
		
		return jsonRoot.toString();
	}

	public static class CreateProblemResult {
		public String result;
		public String message;
		
	}
	

}
