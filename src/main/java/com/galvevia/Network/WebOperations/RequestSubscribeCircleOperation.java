/*
 * Subscribes a user to a circle by POSTing the user id and circle id given at construction, then
 * reads result and message from the JSON reply into SubscribeCircleResult. The WebOperation base
 * calls fillPostData to build the form and parseResponseString to build the value passed to the
 * callback.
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

public class RequestSubscribeCircleOperation extends WebOperation {
	
	private String userId;
	
	private String circleId;
	
	//request result
	public static class SubscribeCircleResult{
		public String result;
		public String message;
	}
	
	public RequestSubscribeCircleOperation(String userId, String circleId, WebOperationCallback callback ){
		super(callback);
		this.userId = userId;
		this.circleId = circleId;
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/account/subscribeComm.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("result", responseString);
		
		RequestSubscribeCircleOperation.SubscribeCircleResult subscribeResult = new RequestSubscribeCircleOperation.SubscribeCircleResult();
        try{
            JSONObject jsonObj=new JSONObject(responseString);
            // Both keys are required; a missing key or a non-JSON body sets the result to null
            // before the stack trace is printed.
            subscribeResult.result = jsonObj.getString("result");
            subscribeResult.message = jsonObj.getString("message");
        }
        catch(JSONException ex)
        {
        	subscribeResult = null;
        	ex.printStackTrace();
        }
		
		return new WebOperationRequestResult(subscribeResult);
	}
	
	@Override
	public void fillPostData(List<NameValuePair> postData){
	    postData.add(new BasicNameValuePair("userid",userId));
	    // The circle id goes under communityid, the same key RequestReplyCirclePostOperation uses.
	    postData.add(new BasicNameValuePair("communityid",circleId));
	}

}
