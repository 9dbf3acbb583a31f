/*
 * Loads a doctor's full profile, including clinic schedules and assessments, and parses it into a
 * DoctorDetail inside a DoctorDetailInfoResult. The constructor records the doctor, the requesting
 * user and an assessment limit, and buildUrlQuery places all three in the GET query.
 * parseResponseString logs the body and reads the scalar fields from the top level. It then turns
 * outworkinfo entries into DoctorReservationInfo objects and assessments entries into
 * DoctorAssessment objects, appending each to the same DoctorDetail. A JSONException at any step
 * replaces the result with null. fakeString builds a sample JSON body in memory without any
 * network call.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.galvevia.MXingLog;
import com.galvevia.Model.DoctorAssessment;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Model.DoctorReservationInfo;
import com.galvevia.Network.WebOperation;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDoctorDetailInfoOperation extends WebOperation {

	public static class DoctorDetailInfoResult {
		
		public String result;
		public String message;
		public DoctorDetail doctorDetail;
	}
	
	
	private long doctorId;
	/**
	 * Formatted with %s, so a null id is sent as the text null.
	 */
	private String userId;
    /**
     * Sent as the limit query parameter. The parser adds as many assessments as the reply holds
     * and does not check them against this value.
     */
    private int limit;
	
	public GetDoctorDetailInfoOperation(long doctorId, String userId, int limit, WebOperationCallback callback) {
		super(callback);
		
		this.doctorId = doctorId;
		this.userId = userId;
		this.limit = limit;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		// For example doctorId 42, userId "u1" and limit 5 give
		// /api/export/docdetail2.do?doctorid=42&userid=u1&limit=5. userId is inserted as given,
		// without URL encoding.
		return String.format("/api/export/docdetail2.do?doctorid=%d&userid=%s&limit=%d", this.doctorId, this.userId, this.limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String content) {
		
		MXingLog.log("doctor_detail", content);
	                              
        DoctorDetailInfoResult result = new DoctorDetailInfoResult();
        
        try {
            JSONObject json = new JSONObject(content);
            // result is required. A reply without it throws and yields a null result before any
            // doctor field is read.
            result.result = json.getString("result");
            
            if (json.has("message"))
                result.message = json.getString("message");
            
            // Created before any field is read, so a failure partway through discards it together
            // with the rest of the result.
            result.doctorDetail = new DoctorDetail();
            
        	// Only the exact string "1" marks the doctor as collected. "0", "true" or any other
        	// value leaves it false, and a missing key throws.
        	if (json.getString("isCollected").equals("1"))
        		result.doctorDetail.setIsCollected(true);
        	else
        		result.doctorDetail.setIsCollected(false);
        	
        	// doctorid comes as a string of digits. Long.parseLong raises NumberFormatException,
        	// not JSONException, on other text, so that failure is not caught here.
        	result.doctorDetail.setDoctorId(Long.parseLong(json.getString("doctorid")));
        	result.doctorDetail.setDoctorName(json.getString("doctorName"));
        	result.doctorDetail.setDoctorAvatar(json.getString("doctorAvatar"));
        	result.doctorDetail.setDoctorTitle(json.getString("doctorTitle"));
        	
        	result.doctorDetail.setDepartment(json.getString("department"));
        	result.doctorDetail.setHospital(json.getString("hospital"));

            
            // brief and goodAts are optional, and their setters are skipped when absent. The three
            // count keys below must be present, even if empty.
            if (json.has("brief"))
                result.doctorDetail.setIntroduction(json.getString("brief"));
        	
            // An empty receptionCount means zero: "25" sets 25 and "" sets 0. avgAnswerTime and
            // assessmentCount follow the same pattern.
            String reception = json.getString("receptionCount");
            if (!TextUtils.isEmpty(reception))
                 result.doctorDetail.setReceptionCount(Integer.parseInt(reception));
            else
            	result.doctorDetail.setReceptionCount(0);
            
            String avgAnswerTime = json.getString("avgAnswerTime");
            if (!TextUtils.isEmpty(avgAnswerTime))
                 result.doctorDetail.setAvgAnswerTime(Integer.parseInt(avgAnswerTime));
            else
            	result.doctorDetail.setAvgAnswerTime(0);
            
        	if (json.has("goodAts"))
        	    result.doctorDetail.setGoodAt(json.getString("goodAts"));
        	
        	// Each outworkinfo entry needs all three keys. Entries are appended to the
        	// DoctorDetail in reply order.
        	if (json.has("outworkinfo")) {
        		JSONArray reservationList = json.getJSONArray("outworkinfo");
        		for (int i = 0; i < reservationList.length(); i++) {
        			
        			JSONObject reservationObj = reservationList.getJSONObject(i);
        			
        			DoctorReservationInfo doctorResInfo = new DoctorReservationInfo();
        			
        			doctorResInfo.hospital = reservationObj.getString("hosptialname");
        			doctorResInfo.hospitalId = reservationObj.getString("hosptialid");
        			doctorResInfo.worktime = reservationObj.getString("worktime");
        			
        			result.doctorDetail.addDoctorReservationInfo(doctorResInfo);
        		}
        	}
        	
        	// Stored separately from the assessments array; nothing here checks that the count and
        	// the number of entries agree.
        	String assessCount = json.getString("assessmentCount");
            if (!TextUtils.isEmpty(assessCount))
                 result.doctorDetail.setAssessmentCount(Integer.parseInt(assessCount));
            else
            	result.doctorDetail.setAssessmentCount(0);
        	
        	// Each entry is parsed as in the assessment list request: content is optional, and
        	// date is epoch milliseconds held in a string.
        	if (json.has("assessments")) {
            	JSONArray evaluatelist = json.getJSONArray("assessments");
            	for (int i = 0; i < evaluatelist.length(); i++) {
            		
            		DoctorAssessment da = new DoctorAssessment();
            		
            		JSONObject assessObj = evaluatelist.getJSONObject(i);
            		
            		da.userId = assessObj.getString("userid");
            		da.phoneNumber = assessObj.getString("phoneNum");
            		da.nickname = assessObj.getString("nickname");
            		da.userAvatar = assessObj.getString("userAvatar");
                    da.date = new Date(Long.parseLong(assessObj.getString("date")));                    
            		da.score = assessObj.getString("score");
            		
            		if (assessObj.has("content"))
            		    da.content = assessObj.getString("content");
            		
            		result.doctorDetail.addDoctorAssessment(da);
            	}
            }
           
        } catch (JSONException e) {
        	
        	// Any missing required key or wrong JSON type lands here, and the caller receives a
        	// WebOperationRequestResult wrapping null.
        	e.printStackTrace();
        	
            result = null;
        }
               
        
		return new WebOperationRequestResult(result);
	}
	
	// Builds a sample response for local testing
	private String fakeString(){
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("result", "1");
			// isCollected and the counts are stored here as a JSON boolean and numbers, while
			// parseResponseString reads those keys with getString.
			json.put("isCollected", false);
			json.put("doctorId", 12315);
			json.put("doctorName", "示例医生");
			json.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
			json.put("doctorTitle", "主任医师");
			json.put("department", "皮肤病科");
			json.put("hospital", "北京友谊医院");
			json.put("goodAt", "常见皮肤病、性病、激光医学美容");
			json.put("receptionCount", 25);
			json.put("avgAnswerTime", 5);
			
			// The good-at list is an array of objects, each holding one string under goodAt.
			JSONArray jarr_goodatArrays = new JSONArray();
	    	
	    	JSONObject jobj_goodat1 = new JSONObject();
	    	jobj_goodat1.put("goodAt", "两性健康问题");
	    	jarr_goodatArrays.put(jobj_goodat1);

            JSONObject jobj_goodat2 = new JSONObject();
            jobj_goodat2.put("goodAt", "皮肤科相关问题");
            jarr_goodatArrays.put(jobj_goodat2);

            JSONObject jobj_goodat3 = new JSONObject();
            jobj_goodat3.put("goodAt", "人流");
            jarr_goodatArrays.put(jobj_goodat3);
	    	
	    	json.put("goodAtArrays", jarr_goodatArrays);
			
			
	    	// Each schedule object pairs a hospital with an array of time objects.
	    	JSONArray jarr_reservationArrays = new JSONArray();
	    	
	    	JSONObject jobj_reservation1 = new JSONObject();
	    	jobj_reservation1.put("hospital", "北京妇产医院");
	    	
	    	JSONArray jarr_times1 = new JSONArray();
	    	JSONObject jobj_time1 = new JSONObject();
	    	jobj_time1.put("time", "周一上午");
	    	jarr_times1.put(jobj_time1);
	    	
	    	JSONObject jobj_time2 = new JSONObject();
	    	jobj_time2.put("time", "周二下午");
	    	jarr_times1.put(jobj_time2);
	    	
	    	jobj_reservation1.put("timeArray", jarr_times1);
	    	jarr_reservationArrays.put(jobj_reservation1);
	    	
	    	JSONObject jobj_reservation2 = new JSONObject();
	    	jobj_reservation2.put("hospital", "北京五洲女子医院");
	    	
	    	JSONArray jarr_times2 = new JSONArray();
	    	JSONObject jobj_time3 = new JSONObject();
	    	jobj_time3.put("time", "周一上午");
	    	jarr_times2.put(jobj_time3);
	    	
	    	JSONObject jobj_time4 = new JSONObject();
	    	jobj_time4.put("time", "周一下午");
	    	jarr_times2.put(jobj_time4);
	    	
	    	JSONObject jobj_time5 = new JSONObject();
	    	jobj_time5.put("time", "周二上午");
	    	jarr_times2.put(jobj_time5);
	    	
	    	jobj_reservation2.put("timeArray", jarr_times2);
	    	jarr_reservationArrays.put(jobj_reservation2);
	    	
	    	
	    	json.put("reservationArrays", jarr_reservationArrays);
	    	
	    	
	    	json.put("assessmentCount", "1000");
	    	
	    	
	    	JSONArray jarr_assessarray = new JSONArray();
	    	// Five identical assessments follow, each dated with the current time in milliseconds.
	    	JSONObject jobj_assess1 = new JSONObject();
	    	jobj_assess1.put("userId", "1231152");
	    	jobj_assess1.put("phoneNumber", "13800000000");
	    	jobj_assess1.put("nickname", "示例用户");
	    	jobj_assess1.put("userAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
	    	jobj_assess1.put("date", new Date().getTime());
	    	jobj_assess1.put("score", "5");
	    	jobj_assess1.put("content", "医生回答很详细！很好！很满意！");
	    	jarr_assessarray.put(jobj_assess1);
	    	
	    	JSONObject jobj_assess2 = new JSONObject();
	    	jobj_assess2.put("userId", "1231152");
	    	jobj_assess2.put("phoneNumber", "13800000000");
	    	jobj_assess2.put("nickname", "示例用户");
	    	jobj_assess2.put("userAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
	    	jobj_assess2.put("date", new Date().getTime());
	    	jobj_assess2.put("score", "5");
	    	jobj_assess2.put("content", "医生回答很详细！很好！很满意！");
	    	jarr_assessarray.put(jobj_assess2);
	    	
	    	JSONObject jobj_assess3 = new JSONObject();
	    	jobj_assess3.put("userId", "1231152");
	    	jobj_assess3.put("phoneNumber", "13800000000");
	    	jobj_assess3.put("nickname", "示例用户");
	    	jobj_assess3.put("userAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
	    	jobj_assess3.put("date", new Date().getTime());
	    	jobj_assess3.put("score", "5");
	    	jobj_assess3.put("content", "医生回答很详细！很好！很满意！");
	    	jarr_assessarray.put(jobj_assess3);
	    	
	    	JSONObject jobj_assess4 = new JSONObject();
	    	jobj_assess4.put("userId", "1231152");
	    	jobj_assess4.put("phoneNumber", "13800000000");
	    	jobj_assess4.put("nickname", "示例用户");
	    	jobj_assess4.put("userAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
	    	jobj_assess4.put("date", new Date().getTime());
	    	jobj_assess4.put("score", "5");
	    	jobj_assess4.put("content", "医生回答很详细！很好！很满意！");
	    	jarr_assessarray.put(jobj_assess4);
	    	
	    	JSONObject jobj_assess5 = new JSONObject();
	    	jobj_assess5.put("userId", "1231152");
	    	jobj_assess5.put("phoneNumber", "13800000000");
	    	jobj_assess5.put("nickname", "示例用户");
	    	jobj_assess5.put("userAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
	    	jobj_assess5.put("date", new Date().getTime());
	    	jobj_assess5.put("score", "5");
	    	jobj_assess5.put("content", "医生回答很详细！很好！很满意！");
	    	jarr_assessarray.put(jobj_assess5);
	    	
	    	json.put("assessmentArray", jarr_assessarray);
	    	
		}
		catch (JSONException e) {
			
		}
		
		// A JSONException above is swallowed, so the returned text holds whatever was put before
		// the failure.
		return json.toString();
	}

}
