/*
 * Registers a user through a third-party login by POSTing the code given at construction, then
 * turns the JSON reply into the login result type defined in RequestLoginViaThirdAccountOperation.
 * The WebOperation base forms the request from getMethod and buildUrlQuery, fills its body with
 * fillPostData and builds the callback's value with parseResponseString.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.Network.WebOperation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestLoginViaWeixinAccountOperation extends WebOperation {
	
	String code;
	
	public RequestLoginViaWeixinAccountOperation(String code, WebOperationCallback callback){
		super(callback);
		this.code = code;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/weixinlogin.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		
		//Weixin Login Result
		RequestLoginViaThirdAccountOperation.LoginViaThirdAccountResult result = new RequestLoginViaThirdAccountOperation.LoginViaThirdAccountResult();

		try{
			JSONObject jsonObj = new JSONObject(responseString);
			
			result.result = jsonObj.getString("result");
			// Only message may be absent; if result, userid, nickname or imagepath is missing,
			// getString throws and the result becomes null.
			if(jsonObj.has("message")){
				result.message = jsonObj.getString("message");
			}
			result.userId = jsonObj.getString("userid");
			result.nickname = jsonObj.getString("nickname");
			result.userAvatar = jsonObj.getString("imagepath");
		}catch(JSONException ex){
			result = null;
		}
		
		// A body that is not valid JSON also ends here wrapping null, so the callback can receive
		// a null result.
		return new WebOperationRequestResult(result);
	}

	   @Override
	    public void fillPostData(List<NameValuePair> postData)
	    {
		   postData.add(new BasicNameValuePair("ucode",code));
	    }
}
