/*
 * Builds the settings screen. Taps on about-team, feedback and announcements each log an analytics
 * event and then open their screen. A tap on update logs the same kind of event and asks
 * UpdateManager to fetch update information. The screen also shows the stored app version name.
 */
package com.galvevia.Activities.UserCenter;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.Manager.UpdateManager;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.SharedPreUtility;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends MXingActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_view);
		
		navigationBar.setTitle("设置");
		
		findViewById(R.id.about_team).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Every row logs the same "UserCenterHomeClickAction" Flurry event, and the rows
				// are told apart by the "action" value; "isLogin" records the login state as the
				// string "true" or "false".
				Map<String,String> params = new HashMap<String, String>();
				params.put("action", "ForAboutTeam");
				params.put("isLogin", String.valueOf(User.getUser(SettingsActivity.this.context).isLoggedIn()));
				FlurryAgent.logEvent("UserCenterHomeClickAction", params);
				
				ActivityUtility.gotoTeamActivity(context);
			}
		});
		
		findViewById(R.id.feedback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Map<String,String> params = new HashMap<String, String>();
				params.put("action", "ForFeedback");
				params.put("isLogin", String.valueOf(User.getUser(SettingsActivity.this.context).isLoggedIn()));
				FlurryAgent.logEvent("UserCenterHomeClickAction", params);
				
				ActivityUtility.gotoFeedbackActivity(context);
			}
		});
		
		findViewById(R.id.announce).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Map<String,String> params = new HashMap<String, String>();
				params.put("action", "ForAnnounce");
				params.put("isLogin", String.valueOf(User.getUser(SettingsActivity.this.context).isLoggedIn()));
				FlurryAgent.logEvent("UserCenterHomeClickAction", params);
				
				ActivityUtility.gotoAnnouncementActivity(context);
			}
		});
		
		TextView updateInfoView = (TextView)findViewById(R.id.update_info);
		
		// The label is the fixed prefix followed by the version name taken from SharedPreUtility,
		// not a value computed here.
		String versionName = SharedPreUtility.getInstance(context).getAppVersionName();
		
		updateInfoView.setText("当前版本号:" + versionName);
		
		findViewById(R.id.update).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The toast appears right away, before the update request starts, so the tap gets
				// visible feedback while the update information is fetched.
				Toast.makeText(context, "正在检测新版本", Toast.LENGTH_SHORT).show();
				
				Map<String,String> params = new HashMap<String, String>();
				params.put("action", "ForCheckUpdate");
				params.put("isLogin", String.valueOf(User.getUser(SettingsActivity.this.context).isLoggedIn()));
				FlurryAgent.logEvent("UserCenterHomeClickAction", params);
				
				// The update check goes through the shared UpdateManager instance, created with
				// this context and the flag true.
				UpdateManager.getInstance(context, true).getUpdateInfo();
				
			}
		});
	}
}
