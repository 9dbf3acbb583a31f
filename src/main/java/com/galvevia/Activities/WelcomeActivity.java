/*
 * Startup steps run in a fixed order on the main thread: version lookup, saving version code and
 * name, and the daily request. After these, a worker thread prepares the database. Navigation is
 * posted back to the main looper from that thread, so it happens only after initDatabaseNew
 * returns.
 */
package com.galvevia.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Db.DatabaseHelper;
import com.galvevia.MXing;
import com.galvevia.Manager.DailyRequestManager;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.SharedPreUtility;

/**
 * Splash screen: records the app version, starts the daily request and database setup, then opens
 * the first-run guide, or the first tab once the guide was shown.
 */
public class WelcomeActivity extends MXingNetworkActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.setLogEnabled(true);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome_view);
		DeviceUtility.getInstance(this);
		
		try {
			// Both values come from this app's own package info. If the lookup fails, code 1 and
			// name "1.0" are used, so the calls below still save a value.
			MXing.currentVersionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; 
			MXing.currentVersionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			MXing.currentVersionCode = 1;
			MXing.currentVersionName = "1.0";
		}
		
		SharedPreUtility.getInstance(context).setAppVersion(MXing.currentVersionCode);
		SharedPreUtility.getInstance(context).setAppVersionName(MXing.currentVersionName);
		
		DailyRequestManager.getInstance(context).getNewDailyRequest();
		
		
		// Keeps database setup off the main thread so the splash layout can draw meanwhile.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DatabaseHelper.getInstance(WelcomeActivity.this).initDatabaseNew();

				final Handler dbLoadingFinishedHandler = new Handler(getMainLooper());
				// A handler on the main looper moves navigation back to the UI thread, 500 ms
				// after the database setup finishes.
				dbLoadingFinishedHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						// StartGuideActivity sets this flag when the guide is finished or skipped,
						// so the guide appears until it has been completed once.
						if (SharedPreUtility.getInstance(context).isGuidePageShowed())
							ActivityUtility.gotoTabHostActivity(context, 0);
						else
							ActivityUtility.gotoStartGuideActivity(context);
						
						finish();
						
					}
				}, 500);
			}
		}).start();

	}



}
