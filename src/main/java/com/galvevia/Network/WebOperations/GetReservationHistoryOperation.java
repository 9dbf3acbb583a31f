/*
 * Requests a page of a user's appointment history over HTTP GET and converts the JSON reply into
 * ReservationHistory objects. Each object holds a title taken from the item's "content" and its
 * "status" string. buildUrlQuery places the user id and paging values in the query.
 * parseResponseString returns the result wrapped in a WebOperationRequestResult, or a wrapped null
 * when the JSON is malformed or a required key is missing.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.ReservationHistory;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReservationHistoryOperation extends WebOperation {
	private String userId;
	private int startNum;
	private int limit;
	
	public GetReservationHistoryOperation(
			String userId,
			int startNum,
			int limit,
			WebOperationCallback callback){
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
		// This endpoint spells the user parameter "userId"; for example user "7", startNum 0 and
		// limit 20 give "/api/export/appointment_history.do?userId=7&start_num=0&limit=20".
		return String.format("/api/export/appointment_history.do?userId=%s&start_num=%d&limit=%d", userId, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		MXingLog.log("getReservationStr", string);
		
		ReservationHistoryResult result = new ReservationHistoryResult();
		try{
			JSONObject json = new JSONObject(string);
			result.result = json.getString("result");
			
			if (json.has("message")){
				result.message = json.getString("message");
			}
			
			// A reply without "list" leaves this list empty; an item missing "content" or "status"
			// throws and nulls the whole result.
			result.reservationHistoryList = new ArrayList<ReservationHistory>();
			
			if (json.has("list")){
				JSONArray reservations = json.getJSONArray("list");
				for (int ii = 0; ii < reservations.length(); ii ++){
					JSONObject reservation = reservations.getJSONObject(ii);
					ReservationHistory history = new ReservationHistory();
					history.setTitle(reservation.getString("content"));
					history.setStatus(reservation.getString("status"));
					result.reservationHistoryList.add(history);
				}
			}
		}catch(JSONException je){
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	/**
	 * Builds a sample reply with result "1" and a "reservations" array of two items; a
	 * JSONException stops the building and whatever was put so far is returned.
	 */
	private String fakeData(){
		JSONObject json = new JSONObject();
		try{
			json.put("result", "1");
			JSONArray reservations = new JSONArray();
			
			JSONObject reservation1 = new JSONObject();
			reservation1.put("reservationId", 12314125);
			reservation1.put("content", "预约王明医生2015年4月5日上午在积水潭医院门诊");
			reservation1.put("status", "reservating");
			reservations.put(reservation1);
			
			JSONObject reservation2 = new JSONObject();
			reservation2.put("reservationId", "232151412");
			reservation2.put("content", "预约王明医生2015年4月5日上午在积水潭医院门诊");
			reservation2.put("status", "success");
			reservations.put(reservation2);
			
			json.put("reservations", reservations);
		}catch(JSONException je){}
		
		return json.toString();
	}
	
	/**
	 * reservationHistoryList is declared as a List, but a successful parse always fills it with an
	 * ArrayList.
	 */
	public static class ReservationHistoryResult{
		public String result;
		public String message;
		
		public List<ReservationHistory> reservationHistoryList;
	}

}
