/*
 * Asks the server about an Android app update, sending the current version code, and parses the
 * reply into an UpdateInfo. Unlike the other operations it never returns a null result: a missing
 * "result" leaves result_code null, and missing update keys leave update_url and update_content
 * empty.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.Network.WebOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateInfoOperation extends WebOperation {
	private int currentVersionCode;
	
	public GetUpdateInfoOperation(int currentVersionCode, WebOperationCallback callback){
		super(callback);
		this.currentVersionCode = currentVersionCode;
	}
	
	@Override
	public HttpMethod getMethod(){
		return HttpMethod.Get;
	}
	
	@Override
	public String buildUrlQuery(){
		// For example version code 12 gives "/api/export/userapp_version.do?os=android&vc=12".
		return "/api/export/userapp_version.do?os=android&vc=" + currentVersionCode;
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		UpdateInfo info = new UpdateInfo();
		try{
			JSONObject json = new JSONObject(string);
			if (json.has("result")){
				info.result_code = json.getString("result");
			}
			if (json.has("update_url")){
				info.update_url = json.getString("update_url");
			}else{
				info.update_url = "";
			}
			if (json.has("update_content")){
				info.update_content = json.getString("update_content");
			}else{
				info.update_content = "";
			}
		}catch(JSONException e){}
		
		return new WebOperationRequestResult(info);
	}
	
	public static class UpdateInfo{
		public String result_code;
		public String update_url;
		public String update_content;
	}
}
