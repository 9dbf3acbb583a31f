package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.ProblemHistory;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of the user's past problems with a GET request and maps each entry into a
 * ProblemHistory inside a ProblemHistoryResult. The status letter is converted with the same table
 * as GetProblemDetailOperation. The callback goes to the WebOperation superclass, and the built
 * result, or null on a JSON error, is wrapped in a WebOperationRequestResult.
 */
public class GetProblemHistoryOperation extends WebOperation {
	
	private String userId;
	/**
	 * The paging values are kept as strings and inserted into the query verbatim through %s.
	 */
	private String startNum;
	private String limit;
	
	public GetProblemHistoryOperation(String userId, String startNum, String limit, WebOperationCallback callback) {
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
		return String.format("/api/problem/problem_history.do?userId=%s&start_num=%s&limit=%s", this.userId, this.startNum, this.limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String response) {
		
		MXingLog.log("history_result", response);
		ProblemHistoryResult result = new ProblemHistoryResult();
		
		try {
			JSONObject json_result = new JSONObject(response);
			
			// "result" and "message" are mandatory. A missing "problems" array is allowed and
			// yields an empty list.
			result.result = json_result.getString("result");
			result.message = json_result.getString("message");
			
			result.problemHistoryList = new ArrayList<ProblemHistory>();
			
			if (json_result.has("problems")) {
				JSONArray jsonHistoryList = json_result.getJSONArray("problems");
				
				for (int i = 0; i < jsonHistoryList.length(); i++) {
					JSONObject json_problem_item = jsonHistoryList.getJSONObject(i);
					
					ProblemHistory problemHistory = new ProblemHistory();
					
					// Every per-problem field, including status and updated_time_ms, is required.
					// One incomplete entry nulls the whole result.
					problemHistory.setProblemId(json_problem_item.getLong("problem_id"));
					problemHistory.setTitle(json_problem_item.getString("title"));
					problemHistory.setContent(json_problem_item.getString("content"));
					problemHistory.setIsViewed(json_problem_item.getBoolean("is_viewed"));
					
					// The letter is mapped with the same table as the detail operation, so "n"
					// gives 0 and an unknown letter such as "x" gives 7. Unlike the detail
					// operation, a missing status key throws instead of defaulting to 7.
					String status = json_problem_item.getString("status");
					
					if (status.equals("a")) {
						problemHistory.setStatus(1);
					} else if (status.equals("c")) {
						problemHistory.setStatus(4);
					} else if (status.equals("s")) {
						problemHistory.setStatus(3);
					} else if (status.equals("n")) {
						problemHistory.setStatus(0);
					} else if (status.equals("v")) {
						problemHistory.setStatus(5);
					} else if (status.equals("e")) {
						problemHistory.setStatus(2);
					} else if (status.equals("d")) {
						problemHistory.setStatus(6);
					} else if (status.equals("w")){
						problemHistory.setStatus(8);
					} else {
						problemHistory.setStatus(7);
					}
					
					// The update time is read as milliseconds since the epoch.
					problemHistory.setUpdateTime(new Date(json_problem_item.getLong("updated_time_ms")));
					
					result.problemHistoryList.add(problemHistory);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	public static class ProblemHistoryResult {
		public String result;
		public String message;
		public List<ProblemHistory> problemHistoryList;
	}

}
