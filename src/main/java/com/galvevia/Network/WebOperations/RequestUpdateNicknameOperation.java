/*
 * Changes a user's nickname by POSTing the user id and new nickname given at construction, then
 * reads result and message from the JSON reply into UpdateNicknameResult. It also offers a static
 * helper that turns each character of a string into a backslash hex escape.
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

public class RequestUpdateNicknameOperation extends WebOperation {
	
	//update nickname result
	public static class UpdateNicknameResult{
		public String result;
		public String message;
	}
	
	private String userId;
	
	private String nickname;
	
	public RequestUpdateNicknameOperation(String userId, String nickname, WebOperationCallback callback){
		super(callback);
		this.userId = userId;
		this.nickname = nickname;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/setNickName2.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		 MXingLog.log("update_nickname_result", responseString);
	     UpdateNicknameResult updateNicknameResult = new UpdateNicknameResult();
	     try{
	            JSONObject jsonObj=new JSONObject(responseString);
	            // Both keys are required; otherwise the result becomes null and the stack trace is
	            // printed.
	            updateNicknameResult.result = jsonObj.getString("result");
	            updateNicknameResult.message = jsonObj.getString("message");
	        }
	        catch(JSONException ex)
	        {
	        	updateNicknameResult = null;
	        	ex.printStackTrace();
	        }
		
		return new WebOperationRequestResult(updateNicknameResult);
	}
	
	@Override
	public void fillPostData(List<NameValuePair> postData){
		   postData.add(new BasicNameValuePair("userid",userId));
		   // The nickname is sent as given; stringToUnicode is not applied to it here.
		   postData.add(new BasicNameValuePair("nickname",nickname));
	}
	
	
	/**字符串转换unicode**/  
    public static String stringToUnicode(String string) {  
        StringBuffer unicode = new StringBuffer();  
          
        for (int i = 0; i < string.length(); i++) {  
            char c = string.charAt(i);  
            if(c>255){
            	unicode.append("\\u" + Integer.toHexString(c));  
            }
            else{
            	unicode.append("\\"+Integer.toHexString(c));
            }
              
        }  
  
        return unicode.toString();  
    } 
}
