/*
 * Books an appointment by POSTing the doctor, user, name, time, phone and hospital values given at
 * construction, then reads the JSON reply into ReservateDoctorResult. The WebOperation base calls
 * fillPostData for the form body and parseResponseString for the value handed to the callback.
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

public class RequestReservateDoctorOperation extends WebOperation {
	
	//doctor id
	private long doctorId;
	
	//user id
	private String userId;
	
	//user name
	private String name;
	
	//appointment time
	private String time;
	
	//user phone num
	private String phone;
	
	private String hospitalId;
	
	public static class ReservateDoctorResult{
		public String result;
		public String message;
	}
	
	public RequestReservateDoctorOperation(long doctorId,String userId,String name,String time, String phone, String hospitalId,WebOperationCallback callback){
		super(callback);
		this.doctorId = doctorId;
		this.userId = userId;
		this.name = name;
		this.time = time;
		this.phone = phone;
		this.hospitalId = hospitalId;
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/export/appointment.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("reservate_result", responseString);
		// Only result is required here; message is read if present, so a reply without message
		// still parses.
		ReservateDoctorResult reslut = new ReservateDoctorResult();
     	 try
         {
			 JSONObject jsonObj=new JSONObject(responseString);
			 reslut.result = jsonObj.getString("result");
			 if(jsonObj.has("message")){
				 reslut.message = jsonObj.getString("message");
			 }
         }
		 catch(JSONException ex){
			 // A non-JSON body or a missing result key gives a wrapper around null.
			 reslut = null;
		 }
		return new WebOperationRequestResult(reslut);
	}
	
	@Override
	public void fillPostData(List<NameValuePair> postData){
		MXingLog.log("hospitalId", hospitalId);
		// doctorId is a long and is sent as its decimal text, so 42 becomes "42"; the other values
		// are sent as given.
		postData.add(new BasicNameValuePair("doctorId",String.valueOf(doctorId)));
	    postData.add(new BasicNameValuePair("userId",userId));
	    postData.add(new BasicNameValuePair("username",name));
	    postData.add(new BasicNameValuePair("apptime",time));
	    postData.add(new BasicNameValuePair("userphone",phone));
	    postData.add(new BasicNameValuePair("hospitalId",hospitalId));
	}

}
