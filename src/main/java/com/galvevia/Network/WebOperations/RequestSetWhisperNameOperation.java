/*
 * Sets a user's anonymous display name by POSTing the user id and name given at construction, then
 * reads result and message from the JSON reply into SetWhisperNameResult. The WebOperation base
 * calls fillPostData and parseResponseString around the request.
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

public class RequestSetWhisperNameOperation extends WebOperation {
	
    /**
     * Holds the display name itself, which is sent under the anonymous form key.
     */
    private String content;
	
	private String userId;
	
	public static class SetWhisperNameResult{
		public String result;
		public String message;
	}
	
	/**
	 * The argument order is user id first, then the name.
	 */
	public RequestSetWhisperNameOperation(String userId, String content, WebOperationCallback callback){
		super(callback);
		this.userId = userId;
		this.content = content;
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/anonymous/setAnonymous.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("create_result", responseString);
		SetWhisperNameResult reslut = new SetWhisperNameResult();
     	 try
         {
			 JSONObject jsonObj=new JSONObject(responseString);
			 reslut.result = jsonObj.getString("result");
			 reslut.message = jsonObj.getString("message");
         }
		 catch(JSONException ex){
			 ex.printStackTrace();
		 }
		
		return new WebOperationRequestResult(reslut);
	}
	
    @Override
    public void fillPostData(List<NameValuePair> postData){
       // The user id goes under lower-case userid, as in the other anonymous request here.
       postData.add(new BasicNameValuePair("userid",userId));
       postData.add(new BasicNameValuePair("anonymous",content));
    }
}
