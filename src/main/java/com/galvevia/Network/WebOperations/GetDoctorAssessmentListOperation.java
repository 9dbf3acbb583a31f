/*
 * Requests one page of assessments for a doctor and parses them into a DoctorAssessmentResult. The
 * constructor stores the doctor id and paging window, and buildUrlQuery puts them into the GET
 * query. parseResponseString logs the raw body, then maps each entry of the evaluates array to a
 * DoctorAssessment. Any JSON error discards the whole result, so callers get a wrapped null
 * instead of a partial list.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.DoctorAssessment;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDoctorAssessmentListOperation extends WebOperation {

	public static class DoctorAssessmentResult {
		
		public String result;
		public String message;
		public ArrayList<DoctorAssessment> assessmentList;
	}
	
	private long doctorId;
	/**
	 * Passed unchanged as start_num and limit; no range check is made on either value here.
	 */
	private int startNum;
	private int limit;
	
	public GetDoctorAssessmentListOperation(long doctorId, int startNum, int limit,
			WebOperationCallback callback) {
		
		super(callback);
		
		this.doctorId = doctorId;
		this.startNum = startNum;
		this.limit = limit;

	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		// For example doctorId 7, startNum 0 and limit 10 give
		// /api/export/evaluate_history.do?doctorid=7&start_num=0&limit=10.
		return String.format("/api/export/evaluate_history.do?doctorid=%d&start_num=%d&limit=%d",  this.doctorId, this.startNum, this.limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String content) {
		
		MXingLog.log("assessment_result", content);
		
        DoctorAssessmentResult result = new DoctorAssessmentResult();
        
        try {
            JSONObject json = new JSONObject(content);
            result.result = json.getString("result");
            
            // message and each entry's content are optional. Every other entry key is required,
            // and one missing key nulls the whole result.
            if (json.has("message"))
               result.message = json.getString("message");
            
            result.assessmentList = new ArrayList<DoctorAssessment>();
            
            if (json.has("evaluates")) {
            	JSONArray evaluatelist = json.getJSONArray("evaluates");
            	for (int i = 0; i < evaluatelist.length(); i++) {
            		
            		DoctorAssessment da = new DoctorAssessment();
            		
            		JSONObject assessObj = evaluatelist.getJSONObject(i);
            		
            		da.userId = assessObj.getString("userid");
            		da.phoneNumber = assessObj.getString("phoneNum");
            		da.nickname = assessObj.getString("nickname");
            		da.userAvatar = assessObj.getString("userAvatar");
                    // The date arrives as a string of epoch milliseconds, e.g. "1000" becomes one
                    // second after the epoch. Non-numeric text raises NumberFormatException, which
                    // is not a JSONException and so is not handled by this catch.
                    da.date = new Date(Long.parseLong(assessObj.getString("date")));
            		da.score = assessObj.getString("score");
            		
            		if (assessObj.has("content"))
            		    da.content = assessObj.getString("content");
            		
            		result.assessmentList.add(da);
            	}
            }
            
            
        } catch (JSONException e) {
            result = null;
        }

		return new WebOperationRequestResult(result);
	}

}
