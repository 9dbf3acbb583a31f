/*
 * Posts a reply to an anonymous topic. The constructor wraps the reply text as a one-element JSON
 * array, fillPostData sends it with the topic and user ids, and parseResponseString reads the
 * reply into RequestReplyCirclePostOperation.ReplyCirclePostResult. Unlike the circle reply, no
 * circle id is sent.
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

public class RequestReplyWhisperPostOperation extends WebOperation {
	
	private String postId;
	
	private String userId;
	
   private String content;
	
	public RequestReplyWhisperPostOperation(String postId, String userId,String content, WebOperationCallback callback ){
		super(callback);
		this.postId = postId;
		this.userId = userId;
		// The field is stored already converted; for example, hello becomes
		// [{"type":"text","content":"hello"}].
		this.content = parseContent(content);
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/anonymous/replyAnonymous.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		  MXingLog.log("result", responseString);
         
         RequestReplyCirclePostOperation.ReplyCirclePostResult replyResult = new RequestReplyCirclePostOperation.ReplyCirclePostResult();
         try
         {
             JSONObject jsonObj=new JSONObject(responseString);
             // A missing result or message key, or a non-JSON body, makes the callback receive a
             // wrapper around null; topicid is optional.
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
	     postData.add(new BasicNameValuePair("userid",userId));
	     postData.add(new BasicNameValuePair("content",content));
	}
	
	/**
	 * Builds the same single text part as RequestReplyCirclePostOperation.parseContent. A null
	 * origin leaves out the content key, because JSONObject.put removes a key that is given null.
	 */
	private String parseContent(String origin){
		JSONArray array = new JSONArray();
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "text");
			jsonObject.put("content", origin);
			array.put(jsonObject);
		
		}
		catch(JSONException ex){
			ex.printStackTrace();
		}
		
		MXingLog.log("create_content", array.toString());
		return array.toString();
	}
}
