/*
 * Registers an account by POSTing the phone number and password given at construction, then reads
 * result and message from the JSON reply into RegisterResult. The WebOperation base calls
 * fillPostData to build the form body and parseResponseString to build the value passed to the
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

public class RequestRegisterOperation extends WebOperation {
	
	//phone number
	private String phoneNum;
	
	//password
	private String password;
	
	public static class RegisterResult{
		public String result;
		public String message;
	}
	
	public RequestRegisterOperation(String phoneNum, String password, WebOperationCallback callback){
		super(callback);
		this.phoneNum = phoneNum;
		this.password = password;
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/register.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("register_result", responseString);
		// Both keys are required; a missing key or a malformed body throws JSONException, and the
		// callback then receives a wrapper around null.
		RegisterResult registerResult = new RegisterResult();
		 try
         {
			 JSONObject jsonObj=new JSONObject(responseString);
			 registerResult.result = jsonObj.getString("result");
			 registerResult.message = jsonObj.getString("message");
         }
		 catch(JSONException ex){
			 registerResult = null;
		 }
		 
		return new WebOperationRequestResult(registerResult);
	}
	
	@Override
	public void fillPostData(List<NameValuePair> postData){	
	   // The phone number goes under phoneNumber, the same key RequestResetPasswordOperation uses.
	   postData.add(new BasicNameValuePair("phoneNumber",phoneNum));
	   postData.add(new BasicNameValuePair("password",password));
	}
}
