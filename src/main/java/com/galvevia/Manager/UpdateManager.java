/*
 * Checks for a newer app version, caches the answer for the day, and tells the user through a
 * dialog and toasts. The cache is one string of date, update URL and update content joined by ";;
 * ", written only after a server reply with a non-empty result_code. getUpdateInfo uses that cache
 * when it is dated today, unless the instance was made for the user center, and otherwise sends a
 * GetUpdateInfoOperation with the stored app version. On a "1" result it also fills the MXing
 * static fields isHasNewVersion, updateUrl and updateContent, which other code reads.
 */
package com.galvevia.Manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvevia.MXing;
import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetUpdateInfoOperation;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.SharedPreUtility;
import com.galvevia.Utility.TimeUtility;

public class UpdateManager extends BaseManager{
	
	/**
	 * Set to today's date on each successful reply and used as the first piece of the cached
	 * string.
	 */
	private String updateDate;

	private static UpdateManager manager = null;
	private boolean isFromUserCenter;
	private boolean isShowToast;
	
	public UpdateManager(Context context, boolean isFromUserCenter, boolean isShowToast) {
		super(context);
		this.isFromUserCenter = isFromUserCenter;
		this.isShowToast = isShowToast;
	}
	
	/**
	 * Each call throws away any existing instance and returns a new one with the user-center flag
	 * and the toast flag both off.
	 */
	public static UpdateManager getInstance(Context context) {
		if (manager != null) {
			manager = null;
		}
		return manager = new UpdateManager(context, false, false);
	}
	
	/**
	 * Like the other overload, this always builds a fresh instance, but toasts are enabled and the
	 * caller chooses whether the cache is bypassed.
	 */
	public static UpdateManager getInstance(Context context, boolean isFromUserCenter) {
		if (manager != null) {
			manager = null;
		}
		return manager = new UpdateManager(context, isFromUserCenter,true);
	}
	
	
	public void getUpdateInfo(){
		
		String updateInfo = SharedPreUtility.getInstance(context).getUpdateInfo();
		MXingLog.log("updateInfo", updateInfo);
		// When isFromUserCenter is set, the cache is ignored and the server is always asked.
		if (!TextUtils.isEmpty(updateInfo) && !isFromUserCenter) {
			try{
				// String.split drops trailing empty pieces, so the no-update record "date;; ;; "
				// splits to just the date. Then, when isShowToast is set, reading infos[1] throws;
				// the catch swallows the error and the code goes on to query the server.
				String[] infos = updateInfo.split(";; ");
				if (infos[0].equals(TimeUtility.getDateToday())) {
					
					// Only a cached record with a non-empty URL piece triggers the dialog, and
					// only for instances created with toasts enabled; either way, a record dated
					// today ends the method.
					if (isShowToast && !TextUtils.isEmpty(infos[1])){
						Toast.makeText(context, "发现新版本!", Toast.LENGTH_SHORT).show();
						HelperUtility.showNewVersionDialog(context);	
					}
					return;
				}
			} catch(Exception e) {
				
			}
		}
		
		final int versionCode = SharedPreUtility.getInstance(context).getAppVersion();
		
		GetUpdateInfoOperation operation = new GetUpdateInfoOperation(
				versionCode, new WebOperation.WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(
							WebOperation operation,
							WebOperation.WebOperationRequestResult data) {
						GetUpdateInfoOperation.UpdateInfo result = (GetUpdateInfoOperation.UpdateInfo)data.getResponseContent();
						
						if (result == null) {
							operationExecutedFailed(operation, null);
						} else {
							if(!TextUtils.isEmpty(result.result_code)){
								updateDate = TimeUtility.getDateToday();
								StringBuffer sb = new StringBuffer();
								sb.append(updateDate);
								sb.append(";; ");
								if (result.result_code.equals("1")) {// new version, need update
									MXing.isHasNewVersion = true;
									MXing.updateUrl = result.update_url;
									sb.append(result.update_url);
									sb.append(";; ");
									MXing.updateContent = result.update_content;
									sb.append(result.update_content);
									
									// The dialog is shown for every new-version reply, whatever
									// the two flags; the flags only decide whether a toast appears
									// as well.
									HelperUtility.showNewVersionDialog(context);
									if (isFromUserCenter) {
										Toast.makeText(context, "发现新版本!", Toast.LENGTH_SHORT).show();
									} else if (isShowToast) {
										Toast.makeText(context, "发现新版本!", Toast.LENGTH_SHORT).show();
									}
									
								} else {
									MXing.isHasNewVersion = false;
									sb.append("");
									sb.append(";; ");
									sb.append("");
									if (isShowToast)
									{
										Toast.makeText(context, "当前版本已为最新!", Toast.LENGTH_SHORT).show();
									}
								}
								// Clears the static reference after handling, so the next
								// getInstance starts from null.
								manager = null;
								// The cache is written only inside the non-empty result_code
								// branch, so a reply without a code leaves the old record and date
								// in place.
								SharedPreUtility.getInstance(context).setUpdateInfo(sb.toString());
							}
						}
					}

					// Failures do nothing, and the cache keeps its old date, so the next call
					// queries the server again.
					@Override
					public void operationExecutedFailed(
							WebOperation operation, Exception exception) {

					}
				});
		getScheduler().sendOperation(operation);
	}
}
