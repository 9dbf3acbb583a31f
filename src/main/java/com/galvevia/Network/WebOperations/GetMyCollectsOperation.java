/*
 * Fetches one page of the user's collected doctors with a GET request, using a caller-supplied
 * offset and page size. It maps the reply's "doctorinfo" array into DoctorDetail objects inside a
 * MyCollectResult. The constructor stores the user id and paging values, buildUrlQuery formats
 * them into the request path, and parseResponseString turns the reply text into the result,
 * wrapped in a WebOperationRequestResult.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyCollectsOperation extends WebOperation {
	
	private String userId;
	/**
	 * Both paging values go out through %d, so they appear in the query as plain decimal integers,
	 * such as start_num=20&limit=10.
	 */
	private int startNum;
	private int limit;
	
	public GetMyCollectsOperation(String userId, int startNum, int limit, WebOperationCallback callback) {
		super(callback);
		
		this.userId = userId;
		this.startNum = startNum;
		this.limit = limit;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/export/collectDoctorData.do?userId=%s&start_num=%d&limit=%d", this.userId, this.startNum, this.limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String response) {
		MXingLog.log("get_my_collect", response);
		
		MyCollectResult result = new MyCollectResult();
		
		try {
			JSONObject json_result = new JSONObject(response);
			
			// "result" and the "doctorinfo" array are mandatory. "message" is optional and stays
			// null when the reply omits it.
			result.result = json_result.getString("result");
			
			if (json_result.has("message")) {
				result.message = json_result.getString("message");
			}
			
			JSONArray jsonDoctorList = json_result.getJSONArray("doctorinfo");
			
			result.doctorList = new ArrayList<DoctorDetail>();
			
			for (int i = 0; i < jsonDoctorList.length(); i++) {
				JSONObject json_doctor = jsonDoctorList.getJSONObject(i);
				
				DoctorDetail doctorDetail = new DoctorDetail();
				
				// The doctor id is read as a long, and the six text fields after it are each
				// required. A single missing or mistyped key in any doctor entry throws and
				// discards the whole page.
				doctorDetail.setDoctorId(json_doctor.getLong("doctorid"));
				doctorDetail.setDoctorName(json_doctor.getString("doctor_name"));
				doctorDetail.setDoctorAvatar(json_doctor.getString("doctor_avatar"));
				doctorDetail.setDoctorTitle(json_doctor.getString("doctor_title"));
				doctorDetail.setDepartment(json_doctor.getString("section"));
				doctorDetail.setHospital(json_doctor.getString("hospital"));
				doctorDetail.setGoodAt(json_doctor.getString("good_at"));
				
				result.doctorList.add(doctorDetail);
			}
		} catch (JSONException e) {
			// Unlike the other operations in this package, this one discards the exception without
			// printing it, so a parse failure shows only as a null payload.
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	private String fakeString() {
		JSONObject json_result = new JSONObject();
		
		try {
			json_result.put("result", "1");
			
			JSONArray jsonArray = new JSONArray();
			
			JSONObject json1 = new JSONObject();
			json1.put("doctorId", 12315);
			json1.put("doctorName", "李明");
			json1.put("doctorAvatar","http://203.0.113.10/meixing/upload/doctor.jpg");
			json1.put("doctorTitle",	"主任医师");
			json1.put("department", 	"皮肤病科");
			json1.put("hospital", 		"北京友谊医院");
			json1.put("goodAt", 		"常见皮肤病、性病、激光医学美容");
			
			jsonArray.put(json1);
			
			JSONObject json = new JSONObject();
			json.put("doctorId", 12315);
			json.put("doctorName", "李明");
			json.put("doctorAvatar","http://203.0.113.10/meixing/upload/doctor.jpg");
			json.put("doctorTitle",	"主任医师");
			json.put("department", 	"皮肤病科");
			json.put("hospital", 		"北京友谊医院");
			json.put("goodAt", 		"常见皮肤病、性病、激光医学美容");
			
			jsonArray.put(json);
			json = new JSONObject();
			json.put("doctorId", 12315);
			json.put("doctorName", "李明");
			json.put("doctorAvatar","http://203.0.113.10/meixing/upload/doctor.jpg");
			json.put("doctorTitle",	"主任医师");
			json.put("department", 	"皮肤病科");
			json.put("hospital", 		"北京友谊医院");
			json.put("goodAt", 		"常见皮肤病、性病、激光医学美容");
			
			jsonArray.put(json);
			json_result.put("doctors", jsonArray);
		} catch (JSONException e) {
			
		}
		
		return json_result.toString();
	}
	
	/**
	 * On a successful parse doctorList is an empty list, not null, when the server returns zero
	 * doctors.
	 */
	public static class MyCollectResult {
		public String result;
		public String message;
		public List<DoctorDetail> doctorList;
	}

}
