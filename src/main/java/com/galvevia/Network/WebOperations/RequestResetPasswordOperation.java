/*
 * Resets a password by POSTing the phone number, new password and activation code given at
 * construction, then reads result and message from the JSON reply into ResetPasswordResult. The
 * WebOperation base drives the calls to fillPostData and parseResponseString.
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

public class RequestResetPasswordOperation extends WebOperation {
	
	private String phoneNumber;
	
	private String password;
	
	private String activateCode;
	
	public static class ResetPasswordResult{
		public String result;
		public String message;
	}
	
	public RequestResetPasswordOperation(String phoneNumber, String password, String activateCode, WebOperationCallback callback ){
		super(callback);
		this.phoneNumber = phoneNumber;
		this.password = password;
		this.activateCode = activateCode;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/forget_check.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		 MXingLog.log("avtivate_result", responseString);
		 ResetPasswordResult reslut = new ResetPasswordResult();
     	 try
         {
			 JSONObject jsonObj=new JSONObject(responseString);
			 // Both keys are required. If either is missing or the body is not JSON, the stack
			 // trace is printed and the callback gets a wrapper around null.
			 reslut.result = jsonObj.getString("result");
			 reslut.message = jsonObj.getString("message");
         }
		 catch(JSONException ex){
			 ex.printStackTrace();
			 reslut = null;
		 }
		return new WebOperationRequestResult(reslut);
	}
	
	@Override
	public void fillPostData(List<NameValuePair> postData){
	   postData.add(new BasicNameValuePair("phoneNumber",phoneNumber));
	   postData.add(new BasicNameValuePair("password",password));
	   // The code is sent under activationNumber, next to the same phoneNumber and password keys
	   // used at registration.
	   postData.add(new BasicNameValuePair("activationNumber",activateCode));
	}
}
