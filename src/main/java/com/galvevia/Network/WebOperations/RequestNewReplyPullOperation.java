/*
 * Polls the reminder endpoint for one user and maps the JSON reply into NewReplyPullResult, which
 * carries counts and flags for new answers and replies. The only form field is the user id given
 * at construction. The WebOperation base calls getMethod, buildUrlQuery and fillPostData to send
 * the request, and parseResponseString on the reply.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestNewReplyPullOperation extends WebOperation {

	private String userId;
	
	// /api/problem/msgRemind.do接口返回结果。
	public static class NewReplyPullResult {
		public String result;
		public String message;
		/**
		 * count and countReply keep the server's text; nothing here converts them to numbers.
		 */
		public String count;
		public String problemId;
		/**
		 * Both boolean flags default to false when their keys are absent, so a missing flag reads
		 * the same as no new item.
		 */
		public boolean hasNewAnswer;
		public String countReply;
		public boolean hasNewReply;
	}
	
	public RequestNewReplyPullOperation(String userId, WebOperationCallback callback){
		super(callback);
		this.userId = userId;
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/problem/msgRemind.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		// The raw reply is logged before parsing, so replies that fail to parse are logged too.
		MXingLog.log("remindResult", responseString);
		
		NewReplyPullResult pullResult = new NewReplyPullResult();
		 try
         {
             JSONObject jsonObj=new JSONObject(responseString);
             // result, message and count are required, and a missing one sends control to the
             // catch, which nulls the whole result. problemid, hasNewAnswer, countReply and
             // hasNewReply are read only when present.
             pullResult.result = jsonObj.getString("result");
             pullResult.message = jsonObj.getString("message");
             pullResult.count = jsonObj.getString("count");
             if(jsonObj.has("problemid")){
            	 pullResult.problemId = jsonObj.getString("problemid");
             }
             
             if(jsonObj.has("hasNewAnswer")){
            	 pullResult.hasNewAnswer = jsonObj.getBoolean("hasNewAnswer");
             }
             
             if(jsonObj.has("countReply")){
            	 pullResult.countReply = jsonObj.getString("countReply");
             }
             
             if(jsonObj.has("hasNewReply")){
            	 pullResult.hasNewReply = jsonObj.getBoolean("hasNewReply");
             }
             
         } catch (JSONException ex) {
                ex.printStackTrace();
                pullResult = null;
         }
		 
		return new WebOperationRequestResult(pullResult);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {
		postData.add(new BasicNameValuePair("userid",userId));
	}
}
