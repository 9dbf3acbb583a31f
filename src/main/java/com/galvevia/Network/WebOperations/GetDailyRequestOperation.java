/*
 * Fetches the first page of doctor messages with a GET request and turns the JSON reply into a
 * DailyRequestResult. The query is fixed at start 0 and limit 50. parseResponseString stamps the
 * result with today's date from HelperUtility and builds one ProblemGalleryNews per entry in the
 * doctormsg array. toString writes the date and list back out as JSON under the same keys.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.Model.ProblemGalleryNews;
import com.galvevia.Network.WebOperation;
import com.galvevia.Utility.HelperUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDailyRequestOperation extends WebOperation {
	
	public static class DailyRequestResult {
		
		public String result;
		/**
		 * Set from HelperUtility.getDateToday() at parse time, not read from the server reply.
		 */
		public String refreshedDate;
		public ArrayList<ProblemGalleryNews> newsList;
		
		@Override
		public String toString() {
			
			// Writes the list under the same doctormsg key the parser reads, but leaves out
			// result. A JSONException is swallowed, so the string may hold only the fields put
			// before it.
			JSONObject json = new JSONObject();
			try {
				json.put("refreshed_date", this.refreshedDate);
				
				JSONArray jarr = new JSONArray();
				for (int i = 0; i < this.newsList.size(); i++) {
					
					jarr.put(newsList.get(i).getJSONObject());
				}
				json.put("doctormsg", jarr);
			} catch (JSONException e) {

			}
			
			return json.toString();
		}
	}
	
	public GetDailyRequestOperation(WebOperationCallback callback) {
		super(callback);
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		
		return String.format("/api/problem/docmsg.do?start_num=0&limit=50");
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String content) {
		
		DailyRequestResult result = new DailyRequestResult();
		
		try {
			
			JSONObject json = new JSONObject(content);
			
			result.result = json.getString("result");
			
			result.refreshedDate = HelperUtility.getDateToday();
			
			result.newsList = new ArrayList<ProblemGalleryNews>();
			
			// A reply without doctormsg yields an empty list, not null. A missing key in any entry
			// throws JSONException, and the whole result becomes null.
			if (json.has("doctormsg")) {
				JSONArray jsonnewsList = json.getJSONArray("doctormsg");
				for (int i = 0; i < jsonnewsList.length(); i++) {

					JSONObject jsonnews = jsonnewsList.getJSONObject(i);
					ProblemGalleryNews news = new ProblemGalleryNews();
					news.setDoctorAvatar(jsonnews.getString("doc_avatar"));
					news.setDoctorId(jsonnews.getString("doc_id"));
					news.setDoctorName(jsonnews.getString("doc_name"));
					news.setInfo(jsonnews.getString("info"));
					news.setProblemId(jsonnews.getString("problemid"));

					result.newsList.add(news);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}

}
