/*
 * Keeps one daily-request JSON record in shared preferences and refetches it from the server when
 * its refreshed_date no longer matches today. getNewDailyRequest compares the cached date, and on
 * a mismatch sends a GetDailyRequestOperation through the shared scheduler. A successful reply
 * overwrites the cache and resets a stored attempt counter to 0. A null reply or a failure raises
 * that counter and may re-run the whole method five minutes later on the main looper, which ties
 * the retry limit to the counter kept in preferences.
 */
package com.galvevia.Manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetDailyRequestOperation;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.SharedPreUtility;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRequestManager extends BaseManager {
	/**
	 * The singleton keeps the context of the first getInstance call for its whole life.
	 */
	private static DailyRequestManager manager = null;
	
	public DailyRequestManager(Context context) {
		super(context);
	}

	public static DailyRequestManager getInstance(Context context) {
		if (manager == null) {
			manager = new DailyRequestManager(context);
		}
		return manager;
	}
	
	/**
	 * Returns true only when the cached refreshed_date, URL-decoded, differs from today; a missing
	 * key throws JSONException and yields false, so an empty cache never counts as a new day.
	 */
	public boolean isNewDay() {
		try {
			JSONObject jsonObject = getSavedDailyRequest();
			if (!URLDecoder.decode(jsonObject.getString("refreshed_date"))
					.equals(HelperUtility.getDateToday())) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A stored value that cannot be parsed gives an empty JSONObject instead of null, so callers
	 * can always call getString and only handle JSONException.
	 */
	public JSONObject getSavedDailyRequest() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(SharedPreUtility.getInstance(context)
					.getDailyRequestData());
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}

	public void getNewDailyRequest() {
		
		// The counter is read once here, and both callbacks below use this snapshot, so each
		// attempt writes requestCount + 1 based on the value at send time.
		final int requestCount = SharedPreUtility.getInstance(context).getRequestDailyDataCount();
		try {
			MXingLog.log("DailyRequestRefreshDate", URLDecoder.decode(getSavedDailyRequest()
					.getString("refreshed_date")));
			// A cached record dated today skips the network; a missing date lands in the empty
			// catch and falls through to a fetch.
			if (URLDecoder.decode(
					getSavedDailyRequest().getString("refreshed_date"))
					.equals(HelperUtility.getDateToday())) {
				return;
			}
		} catch (JSONException e) {
		}		

		GetDailyRequestOperation operation = new GetDailyRequestOperation(
				new WebOperation.WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(
							WebOperation operation,
							WebOperation.WebOperationRequestResult data) {
						GetDailyRequestOperation.DailyRequestResult result = (GetDailyRequestOperation.DailyRequestResult) data
								.getResponseContent();
						
						// A null payload takes the failure path, which may schedule a retry, and
						// then also stores requestCount + 1 so the next attempt sees a higher
						// count.
						if (result == null) {
							operationExecutedFailed(operation, null);
							SharedPreUtility.getInstance(context).setRequestDailyDataCount(requestCount + 1);
						} else {
							// An empty result is not cached, but the counter is still reset
							// because the request itself succeeded.
							if(!TextUtils.isEmpty(result.toString())){
								SharedPreUtility.getInstance(context).setDailyRequestData(result.toString());
							}
							SharedPreUtility.getInstance(context).setRequestDailyDataCount(0);
						}
						
					}
					
					@Override
					public void operationExecutedFailed(
							WebOperation operation, Exception exception) {
						// retry after five minutes, at most a few times
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								// The spawned thread only posts to the main looper; the delayed
								// body runs on the main thread after 300000 ms, which is five
								// minutes.
								new Handler(context.getMainLooper()).postDelayed(new Runnable() {
									
									@Override
									public void run() {
										SharedPreUtility.getInstance(context).setRequestDailyDataCount(requestCount + 1);
										getNewDailyRequest();
									}
								}, 300000);
							}
						});
						
						// Trace: starting from 0, attempts that read counts 0 to 3 each schedule a
						// retry that stores count + 1 before calling again, and the attempt that
						// reads 4 does not, so there are at most five sends per run.
						if(requestCount < 4) {
							thread.start();
						}
					}
				});

		getScheduler().sendOperation(operation);
	}
}
