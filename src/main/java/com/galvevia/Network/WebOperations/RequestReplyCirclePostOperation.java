/*
 * Posts a text reply to a circle topic. The constructor wraps the reply text in a one-element JSON
 * array before storing it, fillPostData sends it with the topic, circle and user ids, and
 * parseResponseString maps the reply into ReplyCirclePostResult. RequestReplyWhisperPostOperation
 * reuses ReplyCirclePostResult, so changing its fields affects both classes.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestReplyCirclePostOperation extends WebOperation {

	//reply circle post result
	public static class ReplyCirclePostResult{
		public String result;
		public String message;
		/**
		 * Filled from the reply's topicid key when present; otherwise it stays null.
		 */
		public String postId;
	}
	
	private String postId;
	
	private String userId;
	
	private String circleId;
	
	private String content;
	
	public RequestReplyCirclePostOperation(String postId, String circleId, String userId,String content, WebOperationCallback callback ){
		super(callback);
		this.postId = postId;
		this.userId = userId;
		this.circleId = circleId;
		// The content is converted once here, so the stored field already holds the JSON text
		// rather than the raw input.
		this.content = parseContent(content);
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/account/replyTopic.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
         MXingLog.log("result", responseString);
         
         ReplyCirclePostResult replyResult = new ReplyCirclePostResult();
         try
         {
             JSONObject jsonObj=new JSONObject(responseString);
             // result and message are required; a missing one, or a body that is not JSON, turns
             // the result into null.
             replyResult.result = jsonObj.getString("result");
             replyResult.message = jsonObj.getString("message");
             if(jsonObj.has("topicid")){
            	 replyResult.postId = jsonObj.getString("topicid");
             }
         } catch (JSONException ex) {
                ex.printStackTrace();
                replyResult = null;
         }
		return new WebOperationRequestResult(replyResult);
	}
	
	@Override
	public void fillPostData(List<NameValuePair> postData){
		 postData.add(new BasicNameValuePair("topicid",postId));
	     MXingLog.log("circleId", circleId);
		 postData.add(new BasicNameValuePair("communityid",circleId));
	     postData.add(new BasicNameValuePair("userid",userId));
	     postData.add(new BasicNameValuePair("content",content));
	}
	
	private String parseContent(String origin){
		// Builds the payload as an array of typed parts: for input hello the output is
		// [{"type":"text","content":"hello"}]. If origin is null, JSONObject.put drops the content
		// key, which gives [{"type":"text"}].
		JSONArray array = new JSONArray();
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "text");
			jsonObject.put("content", origin);
			array.put(jsonObject);
		
		}
		catch(JSONException ex){
			// The catch only logs; if a put throws, array.put is skipped and the method returns
			// [].
			ex.printStackTrace();
		}
		
		MXingLog.log("create_content", array.toString());
		return array.toString();
	}
}
