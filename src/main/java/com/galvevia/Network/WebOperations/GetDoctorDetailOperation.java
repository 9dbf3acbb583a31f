/*
 * Fetches the basic profile of one doctor by id and parses it into a Doctor inside a
 * DoctorDetailResult. buildUrlQuery sends the id as doctorId. parseResponseString copies the
 * fields of the doctorinfo object into the Doctor, reusing the requested id rather than one from
 * the reply.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.Model.Doctor;
import com.galvevia.Network.WebOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDoctorDetailOperation extends WebOperation {

	public static class DoctorDetailResult {
		public String result;
		public Doctor doctor;
	}
	
	
	/**
	 * Kept as given and formatted with %s, so a null id is sent as the text null.
	 */
	private String doctorId;
	
	public GetDoctorDetailOperation(String doctorId, WebOperationCallback callback) {
		super(callback);
		
		this.doctorId = doctorId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/export/docdetail.do?doctorId=%s", this.doctorId);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String content) {
		                              
        DoctorDetailResult result = new DoctorDetailResult();
        
        try {
            JSONObject json = new JSONObject(content);            
            // The Doctor exists even when doctorinfo is absent. In that case it stays unfilled
            // while result is still set.
            result.doctor = new Doctor();     
            result.result = json.getString("result");
            
            // Every doctorinfo key read here is required. One missing key throws, and the whole
            // result becomes null.
            if (json.has("doctorinfo")) {
            	JSONObject doctorinfoObj = json.getJSONObject("doctorinfo");	
            	
            	result.doctor.setDoctorId(doctorId);
            	result.doctor.setDoctorName(doctorinfoObj.getString("doctor_name"));
            	result.doctor.setDoctorTitle(doctorinfoObj.getString("doctor_title"));
            	result.doctor.setDoctorAvatar(doctorinfoObj.getString("doctor_avatar"));
            	
            	result.doctor.setHospital(doctorinfoObj.getString("hospital"));
            	
            	result.doctor.setGoodAt(doctorinfoObj.getString("good_at"));
            	result.doctor.setInfo(doctorinfoObj.getString("info"));
            }
            
            
            
        } catch (JSONException e) {
        	
        	e.printStackTrace();
        	
            result = null;
        }
               
        
		return new WebOperationRequestResult(result);
	}

}
