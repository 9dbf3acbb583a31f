/*
 * Requests a page of recommended doctors over HTTP GET and turns the JSON reply into a list of
 * DoctorDetail objects. The constructor stores the paging values, and buildUrlQuery places them in
 * the request path. parseResponseString reads the body into a RecommendDoctorResult and wraps it
 * in a WebOperationRequestResult. Any JSONException while parsing replaces the whole result with
 * null, so a caller gets either a fully filled list or nothing.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendDoctorOperation extends WebOperation {
	/**
	 * Paging offset and page size, copied into the start_num and limit query parameters without
	 * any range check.
	 */
	private int startNum;
	private int limit;
	
	public GetRecommendDoctorOperation(
			int startNum,
			int limit,
			WebOperationCallback callback){
		super(callback);
		
		this.startNum = startNum;
		this.limit = limit;
	}
	
	@Override
	public HttpMethod getMethod(){
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		// sectionid is fixed at -1; for example startNum 0 and limit 10 give
		// "/api/export/redoctorlist.do?sectionid=-1&start_num=0&limit=10".
		return String.format("/api/export/redoctorlist.do?sectionid=-1&start_num=%d&limit=%d",
				startNum,
				limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		MXingLog.log("doctor", string);
		
		RecommendDoctorResult result = new RecommendDoctorResult();
		
		try{
			JSONObject json = new JSONObject(string);
			// "result" and "doctorinfo" are required: if either is missing, getString or
			// getJSONArray throws and the catch below makes the result null; "message" is optional
			// and stays null when absent.
			result.result = json.getString("result");
			
			if (json.has("message")){
				result.message = json.getString("message");
			}
			
			JSONArray doctorInfoArray = json.getJSONArray("doctorinfo");
			
			// The list is created before the loop, so an empty "doctorinfo" array yields an empty
			// list rather than null.
			result.doctorList = new ArrayList<DoctorDetail>();
			for (int ii = 0; ii < doctorInfoArray.length(); ii++){
				JSONObject docInfo = doctorInfoArray.getJSONObject(ii);
				DoctorDetail docDetail = new DoctorDetail();
				// getString returns the id as text even when the server sends a number, and
				// Long.parseLong then converts it; each entry must also carry every field read
				// below, or the whole parse fails.
				docDetail.setDoctorId(Long.parseLong(docInfo.getString("doctorid")));
				docDetail.setDoctorName(docInfo.getString("doctor_name"));
				docDetail.setDoctorAvatar(docInfo.getString("doctor_avatar"));
				docDetail.setDoctorTitle(docInfo.getString("doctor_title"));
				docDetail.setDepartment(docInfo.getString("section"));
				docDetail.setHospital(docInfo.getString("hospital"));
				docDetail.setGoodAt(docInfo.getString("good_at"));
				result.doctorList.add(docDetail);
			}			
		}catch(JSONException e){
			// One bad entry discards the doctors already parsed, because the result object itself
			// is replaced by null.
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	/**
	 * Builds a sample reply body in memory with a result of "1", a "doctors" array of four
	 * identical entries and a "departments" array of four entries; a JSONException stops the
	 * building and whatever was put so far is returned.
	 */
	private String fakeString(){
		JSONObject json = new JSONObject();
		try{
			json.put("result", "1");
			
			JSONArray doctorArray = new JSONArray();
			JSONObject doctor1 = new JSONObject();
			doctor1.put("doctorId", 12315);
			doctor1.put("doctorName", "王明");
			doctor1.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
			doctor1.put("doctorTitle", "主任医师");
			doctor1.put("department", "皮肤病科");
			doctor1.put("hospital", "北京友谊医院");
			doctor1.put("goodAt", "常见皮肤病、性病、激光医学美容");
			doctorArray.put(doctor1);
			
			JSONObject doctor2 = new JSONObject();
			doctor2.put("doctorId", 12315);
			doctor2.put("doctorName", "王明");
			doctor2.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
			doctor2.put("doctorTitle", "主任医师");
			doctor2.put("department", "皮肤病科");
			doctor2.put("hospital", "北京友谊医院");
			doctor2.put("goodAt", "常见皮肤病、性病、激光医学美容");
			doctorArray.put(doctor2);
			
			JSONObject doctor3 = new JSONObject();
			doctor3.put("doctorId", 12315);
			doctor3.put("doctorName", "王明");
			doctor3.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
			doctor3.put("doctorTitle", "主任医师");
			doctor3.put("department", "皮肤病科");
			doctor3.put("hospital", "北京友谊医院");
			doctor3.put("goodAt", "常见皮肤病、性病、激光医学美容");
			doctorArray.put(doctor3);
			
			JSONObject doctor4 = new JSONObject();
			doctor4.put("doctorId", 12315);
			doctor4.put("doctorName", "王明");
			doctor4.put("doctorAvatar", "http://203.0.113.10/meixing/upload/doctor.jpg");
			doctor4.put("doctorTitle", "主任医师");
			doctor4.put("department", "皮肤病科");
			doctor4.put("hospital", "北京友谊医院");
			doctor4.put("goodAt", "常见皮肤病、性病、激光医学美容");
			doctorArray.put(doctor4);
			
			json.put("doctors", doctorArray);
			
			JSONArray departmentArray = new JSONArray();
			
			JSONObject department1 =  new JSONObject();
			department1.put("departmentId", 12312141);
			department1.put("departmentName", "皮肤性病科");
			departmentArray.put(department1);
			
			JSONObject department2 =  new JSONObject();
			department2.put("departmentId", 12312141);
			department2.put("departmentName", "妇产科");
			departmentArray.put(department2);
			
			JSONObject department3 =  new JSONObject();
			department3.put("departmentId", 12312141);
			department3.put("departmentName", "泌尿科");
			departmentArray.put(department3);
			
			JSONObject department4 =  new JSONObject();
			department4.put("departmentId", 12312141);
			department4.put("departmentName", "性病科");
			departmentArray.put(department4);
			
			json.put("departments", departmentArray);			
		}catch(JSONException e){}
		
		return json.toString();
	}
	
	/**
	 * Holder for the parsed reply; doctorList keeps the server's order, and message is null when
	 * the server sent none.
	 */
	public static class RecommendDoctorResult{
		public String result;
		public String message;
		
		public ArrayList<DoctorDetail> doctorList;
	}
}
