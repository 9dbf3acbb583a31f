/*
 * Fetches the detail of one problem, including its paged conversation, with a GET request and
 * builds a ProblemDetail inside a ProblemDetailResult. Top-level scalars are copied when present,
 * the one-letter status is mapped to an integer code, and each element of the "detail" array is
 * handed to ProblemPostBatch.parseFromJSON. The callback goes to the WebOperation superclass, and
 * the built result, or null on a JSON error, is wrapped in a WebOperationRequestResult.
 */
package com.galvevia.Network.WebOperations;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.ProblemDetail;
import com.galvevia.Model.ProblemPostBatch;
import com.galvevia.Network.WebOperation;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProblemDetailOperation extends WebOperation {
	
	/**
	 * All four values are strings and are inserted into the query verbatim through %s. No numeric
	 * formatting is applied to the paging fields.
	 */
	private String startNum;
	private String limit;
	private String userId;
	private String problemId;
	
	public GetProblemDetailOperation(String startNum, String limit, String userId, String problemId, WebOperationCallback callback) {
		super(callback);
		
		this.startNum = startNum;
		this.limit = limit;
		this.userId = userId;
		this.problemId = problemId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public String buildUrlQuery() {
		return String.format("/api/problem/detail.do?start_num=%s&limit=%s&userId=%s&problemid=%s", this.startNum, this.limit, this.userId, this.problemId);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String response) {
		
		MXingLog.log("detail_result", response);
		ProblemDetailResult result = new ProblemDetailResult();
		
		try {
			JSONObject json_result = new JSONObject(response);
			
			// Every top-level key is optional here, and any field whose key is absent simply stays
			// null.
			if (json_result.has("result")) {
				result.result = json_result.getString("result");
			}

			if (json_result.has("message")) {
				result.message = json_result.getString("message");
			}
			
			result.problemDetail = new ProblemDetail();
			
			if (json_result.has("problem_id")) {
				// The id is read as a long and stored as text, so 1024 becomes "1024". A
				// non-numeric value throws and nulls the whole result.
				result.problemDetail.setProblemId(String.valueOf(json_result.getLong("problem_id")));
			}
			
			if (json_result.has("problem_title")) {
				result.problemDetail.setProblemTitle(json_result.getString("problem_title"));
			}
			
			if (json_result.has("problem_content")) {
				result.problemDetail.setProblemContent(json_result.getString("problem_content"));
			}
			
			// This maps a one-letter code to an integer, for example "a" to 1, "s" to 3 and "w" to
			// 8. Any other letter, and a missing status key, both give 7.
			// GetProblemHistoryOperation uses the same table.
			if (json_result.has("status")) {
				String status = json_result.getString("status");
				
				if (status.equals("a")) {
					result.problemDetail.setStatus(1);
				} else if (status.equals("c")) {
					result.problemDetail.setStatus(4);
				} else if (status.equals("s")) {
					result.problemDetail.setStatus(3);
				} else if (status.equals("n")) {
					result.problemDetail.setStatus(0);
				} else if (status.equals("v")) {
					result.problemDetail.setStatus(5);
				} else if (status.equals("e")) {
					result.problemDetail.setStatus(2);
				} else if (status.equals("d")) {
					result.problemDetail.setStatus(6);
				} else if (status.equals("w")){
					result.problemDetail.setStatus(8);
				} else {
					result.problemDetail.setStatus(7);
				}
			} else {
				result.problemDetail.setStatus(7);
			}
			
			if (json_result.has("create_time")) {
				// create_time is treated as milliseconds since the epoch, which is what Date(long)
				// expects.
				result.problemDetail.setCreateTime(new Date(json_result.getLong("create_time")));
			}
			
			if (json_result.has("is_mine")) {
				result.problemDetail.setIsMine(json_result.getBoolean("is_mine"));
			}
			
			if (json_result.has("doc_id")) {
				result.problemDetail.setDoctorId(String.valueOf(json_result.getLong("doc_id")));
			}
			
			if (json_result.has("doc_name")) {
				result.problemDetail.setDoctorName(json_result.getString("doc_name"));
			}
			
			if (json_result.has("doc_title")) {
				result.problemDetail.setDoctorTitle(json_result.getString("doc_title"));
			}
			
			if (json_result.has("doc_Avatar")) {
				result.problemDetail.setDoctorAvatar(json_result.getString("doc_Avatar"));
			}

			// The list is set on the detail even when "detail" is absent, so callers get an empty
			// list rather than null.
			LinkedList<ProblemPostBatch> problemPostBatchList = new LinkedList<ProblemPostBatch>();
			
			if (json_result.has("detail")) {
				JSONArray jsonPostBatchList = json_result.getJSONArray("detail");
				
				for (int i = 0; i < jsonPostBatchList.length(); i++) {
					JSONObject json_post_batch = jsonPostBatchList.getJSONObject(i);
					
					ProblemPostBatch postBatch = ProblemPostBatch.parseFromJSON(json_post_batch);
					
					// Batches that parseFromJSON rejects by returning null are skipped
					// individually, while the remaining batches are kept in their original order.
					if (postBatch == null) {
						continue;
					}
					
					problemPostBatchList.add(postBatch);
				}
			}
			
			result.problemDetail.setPostBatchList(problemPostBatchList);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	public static class ProblemDetailResult {
		public String result;
		public String message;
		public ProblemDetail problemDetail;
	}

}
