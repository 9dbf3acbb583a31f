/*
 * Shows the user-center home screen: a header with avatar and nickname, a badge for new answers,
 * and rows that open problem history, reservations, collections, settings, feedback,
 * announcements, an update check, store rating and sharing. Almost every tap first logs a Flurry
 * "UserCenterHomeClickAction" event carrying the action name and the current login state. Rows
 * that need an account check User.getUser(...).isLoggedIn(); when signed out they log
 * "RequestLoginForWhat" and open the login screen with a request code, and onActivityResult
 * reopens the same target once that screen returns RESULT_OK. notifyView redraws the header from
 * User data in onCreate and again in every onResume, so changes made on other screens appear on
 * return.
 */
package com.galvevia.Activities.UserCenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Manager.UpdateManager;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.SharedPreUtility;
import com.galvevia.View.WebImageView;

import java.util.HashMap;

public class UserCenterHomeActivity extends MXingNetworkActivity {

	/**
	 * Request codes passed to launched screens and matched in onActivityResult; LOGIN and REGISTER
	 * have no case there, so after those screens the header is refreshed only by onResume calling
	 * notifyView.
	 */
	private static final int ACTIVITY_REQCODE_REGISTER = 1;
	private static final int ACTIVITY_REQCODE_LOGIN = 2;
	private static final int ACTIVITY_REQCODE_SETTING = 3;
	private static final int ACTIVITY_REQCODE_HISTORY = 4;
	private static final int ACTIVITY_REQCODE_RESERVATION_HISTORY = 5;
	private static final int ACTIVITY_REQCODE_MY_COLLECT = 6;

	private WebImageView avatarView;
	private TextView nickname;
	private TextView badgeCount;

	private LinearLayout topView;
	private View badgeView;
	/**
	 * Time in milliseconds of the last back press that showed the hint; starting at 0 makes the
	 * first press always show the hint rather than close.
	 */
	private long lastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_home_view);

		navigationBar.setTitle(getResources().getString(
				R.string.navi_user_center));
		navigationBar.setLeftBackViewVisibility(View.GONE);

		nickname = (TextView) findViewById(R.id.nickname);
		avatarView = (WebImageView) findViewById(R.id.user_avatar);
		badgeView = findViewById(R.id.badge);
		badgeCount = (TextView) findViewById(R.id.badge_count);

		topView = (LinearLayout) findViewById(R.id.top_view);
		// Makes the header half as tall as the screen is wide, e.g. a 1080 px wide screen gives a
		// 540 px header; skipped when the width reports 0 so the layout's own height is kept.
		if (DeviceUtility.getInstance(context).getScreenWidth() != 0) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topView
					.getLayoutParams();
			lp.height = DeviceUtility.getInstance(context).getScreenWidth() / 2;
			topView.setLayoutParams(lp);
		}

		findViewById(R.id.problem_history).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoHistory();
					}
				});

		findViewById(R.id.reservation_history).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoReservationHistory();
					}
				});

		findViewById(R.id.my_collect).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoMyCollect();
					}
				});

		findViewById(R.id.top_view).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("action", "ForPersonalInfo");
						hashMap.put("isLogin", String.valueOf(User.getUser(
								context).isLoggedIn()));
						FlurryAgent.logEvent("UserCenterHomeClickAction",
								hashMap);
						// Signed out, the header leads to login; signed in, it opens the
						// info-setting screen with ACTIVITY_REQCODE_SETTING so the avatar is
						// reloaded when that screen returns RESULT_OK.
						if (!User.getUser(context).isLoggedIn()) {

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("action", "ForPersonalInfo");
							map.put("page", context.getClass().getSimpleName());
							FlurryAgent.logEvent("RequestLoginForWhat", map);

							ActivityUtility.gotoRequestLoginActivity(
									UserCenterHomeActivity.this,
									ACTIVITY_REQCODE_LOGIN);
						} else {
							ActivityUtility.gotoInfoSettingActivity(
									UserCenterHomeActivity.this,
									ACTIVITY_REQCODE_SETTING);
						}
					}
				});

		findViewById(R.id.about_team).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("action", "ForAboutTeam");
						hashMap.put("isLogin", String.valueOf(User.getUser(
								context).isLoggedIn()));
						FlurryAgent.logEvent("UserCenterHomeClickAction",
								hashMap);
						ActivityUtility.gotoTeamActivity(context);
					}
				});

		findViewById(R.id.feedback).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("action", "ForFeedback");
						hashMap.put("isLogin", String.valueOf(User.getUser(
								context).isLoggedIn()));
						FlurryAgent.logEvent("UserCenterHomeClickAction",
								hashMap);
						ActivityUtility.gotoFeedbackActivity(context);
					}
				});

		findViewById(R.id.announce).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("action", "ForAnnounce");
						hashMap.put("isLogin", String.valueOf(User.getUser(
								context).isLoggedIn()));
						FlurryAgent.logEvent("UserCenterHomeClickAction",
								hashMap);
						ActivityUtility.gotoAnnouncementActivity(context);
					}
				});

		TextView updateInfoView = (TextView) findViewById(R.id.update_info);
		// The version label is filled once here from the name stored in SharedPreUtility, not
		// re-read on resume.
		updateInfoView
				.setText("当前版本号:"
						+ SharedPreUtility.getInstance(context)
								.getAppVersionName());
		findViewById(R.id.update).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The toast appears before the check starts, so the user sees feedback
						// even though getUpdateInfo runs and reports on its own.
						Toast.makeText(context, "正在检测新版本", Toast.LENGTH_SHORT)
								.show();

						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("action", "ForCheckUpdate");
						hashMap.put("isLogin", String.valueOf(User.getUser(
								context).isLoggedIn()));
						FlurryAgent.logEvent("UserCenterHomeClickAction",
								hashMap);
						UpdateManager.getInstance(context, true)
								.getUpdateInfo();
					}
				});

		findViewById(R.id.market_score).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// startActivity throws when no installed app handles the market: scheme,
						// so the whole rating attempt sits in the try and any exception falls
						// through to the fallback below.
						try {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("action", "ForMarketScore");
							hashMap.put("isLogin", String.valueOf(User.getUser(
									context).isLoggedIn()));
							FlurryAgent.logEvent("UserCenterHomeClickAction",
									hashMap);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://details?id=com.galvevia"));
							startActivity(intent);
						} catch (Exception e) {
							// Fallback when the store cannot be opened: logs a separate failure
							// action and sends the user to feedback instead.
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("action", "ForMarketScore_Failure");
							hashMap.put("isLogin", String.valueOf(User.getUser(
									context).isLoggedIn()));
							FlurryAgent.logEvent("UserCenterHomeClickAction",
									hashMap);
							ActivityUtility.gotoFeedbackActivity(context);
						}
					}
				});

		findViewById(R.id.settings).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("action", "ForSettings");
						hashMap.put("isLogin", String.valueOf(User.getUser(
								context).isLoggedIn()));
						FlurryAgent.logEvent("UserCenterHomeClickAction",
								hashMap);
						ActivityUtility.gotoSettingsActivity(context);
					}
				});

		findViewById(R.id.share).setOnClickListener(

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike the other rows, sharing logs no event; the chooser lets the user
						// pick any app that accepts plain text.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(
								Intent.EXTRA_TEXT,
								"推荐一款性健康社区应用【美杏儿】，下载地址：http://www.download.example/upload/app.apk");
						intent.setType("text/plain");
						startActivity(Intent.createChooser(intent, "分享给朋友"));
					}
				});
		// Draws the header once at creation; onResume calls notifyView again, so on first show it
		// runs twice.
		notifyView();
	}

	/**
	 * Opens problem history when signed in, clearing the new-answer flag first so that onResume
	 * hides the badge when the user returns. Signed out, it starts login with
	 * ACTIVITY_REQCODE_HISTORY, and a RESULT_OK return calls this method again, logging the tap a
	 * second time.
	 */
	private void gotoHistory() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("action", "ForProblemHistory");
		hashMap.put("isLogin",
				String.valueOf(User.getUser(context).isLoggedIn()));
		FlurryAgent.logEvent("UserCenterHomeClickAction", hashMap);
		if (User.getUser(this).isLoggedIn()) {
			if (User.getUser(context).getHasNewAnswer()) {
				User.getUser(context).setHasNewAnswer(false);
			}
			ActivityUtility.gotoProblemHistoryActivity(context);
		} else {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "ForProblemHistory");
			map.put("page", context.getClass().getSimpleName());
			FlurryAgent.logEvent("RequestLoginForWhat", map);

			ActivityUtility.gotoRequestLoginActivity(this,
					ACTIVITY_REQCODE_HISTORY);
		}
	}

	/**
	 * Same pattern as gotoHistory without the badge flag: reservation history when signed in,
	 * otherwise login with ACTIVITY_REQCODE_RESERVATION_HISTORY so a successful login re-enters
	 * here.
	 */
	private void gotoReservationHistory() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("action", "ForReservationHistory");
		hashMap.put("isLogin",
				String.valueOf(User.getUser(context).isLoggedIn()));
		FlurryAgent.logEvent("UserCenterHomeClickAction", hashMap);

		if (User.getUser(context).isLoggedIn()) {
			ActivityUtility.gotoReservationHistoryActivity(context);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "ForReservationHistory");
			map.put("page", context.getClass().getSimpleName());
			FlurryAgent.logEvent("RequestLoginForWhat", map);

			ActivityUtility.gotoRequestLoginActivity(this,
					ACTIVITY_REQCODE_RESERVATION_HISTORY);
		}
	}

	/**
	 * Same pattern for the collection list; ACTIVITY_REQCODE_MY_COLLECT routes a successful login
	 * back into this method.
	 */
	private void gotoMyCollect() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("action", "ForMyCollect");
		hashMap.put("isLogin",
				String.valueOf(User.getUser(context).isLoggedIn()));
		FlurryAgent.logEvent("UserCenterHomeClickAction", hashMap);

		if (User.getUser(context).isLoggedIn()) {
			ActivityUtility.gotoMyCollectActivity(context);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "ForMyCollect");
			map.put("page", context.getClass().getSimpleName());
			FlurryAgent.logEvent("RequestLoginForWhat", map);

			ActivityUtility.gotoRequestLoginActivity(this,
					ACTIVITY_REQCODE_MY_COLLECT);
		}
	}

	/**
	 * Rebuilds the header for the current login state: signed in hides the right-hand button and
	 * shows the nickname and avatar; signed out shows a login prompt, a placeholder avatar and a
	 * visible register button.
	 */
	private void notifyView() {
		if (User.getUser(this).isLoggedIn()) {
			navigationBar.setRightButtonVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(User.getUser(this).getNickname())) {
				nickname.setText("昵称未设置");
			} else
				nickname.setText(User.getUser(this).getNickname());

			String avatarUrl = User.getUser(this).getUserAvatar();
			avatarView.setIsCircular(true);
			// The default avatar is set before any download so the header never stays blank; when
			// the user has no avatar URL, only this placeholder is shown.
			avatarView.setImageResource(HelperUtility
					.getDefaultAvatarId(User.getUser(this).getUserId()));

			if (!TextUtils.isEmpty(avatarUrl)) {
				avatarView.setNeedEncrypt(false);
				avatarView.setIsShowAnimation(false);
				// A non-empty URL replaces the placeholder through ImageLoader, with animation
				// turned off.
				avatarView.setImageURL(avatarUrl);
				ImageLoader.getInstance(this).showImage(avatarView);
			}

		} else {
			nickname.setText("请登录");
			avatarView.setIsCircular(true);
			// Signed out, the placeholder avatar is chosen from the device phone number instead of
			// a user id.
			avatarView.setImageResource(HelperUtility
					.getDefaultAvatarId(DeviceUtility.getInstance(context)
							.getPhoneNumber()));
			// The register button and its listener are set again on each call, since this runs on
			// every resume while signed out.
			navigationBar.setRightButton("注册", new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("action", "ForRegister");
					hashMap.put("isLogin", String.valueOf(User.getUser(context)
							.isLoggedIn()));
					FlurryAgent.logEvent("UserCenterHomeClickAction", hashMap);

					// ACTIVITY_REQCODE_REGISTER has no case in onActivityResult; the header
					// updates through onResume after registration.
					ActivityUtility.gotoRequestRegisterActivity(
							UserCenterHomeActivity.this,
							ACTIVITY_REQCODE_REGISTER);
				}
			});
			navigationBar.setRightButtonVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads only the avatar after the info-setting screen returns; unlike notifyView it also
	 * sets the refresh flag and sets no placeholder, so an empty URL leaves the current image in
	 * place.
	 */
	private void refreshAvatar() {
		String avatarUrl = User.getUser(this).getUserAvatar();

		avatarView.setIsCircular(true);
		if (!TextUtils.isEmpty(avatarUrl)) {
			avatarView.setNeedEncrypt(false);
			avatarView.setIsRefresh(true);
			avatarView.setIsShowAnimation(false);
			avatarView.setImageURL(avatarUrl);
			ImageLoader.getInstance(this).showImage(avatarView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the call to the superclass,
		// so cancelling login does not reopen the target screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQCODE_SETTING: {
				refreshAvatar();
				break;
			}
			case ACTIVITY_REQCODE_HISTORY: {
				gotoHistory();
				break;
			}
			case ACTIVITY_REQCODE_RESERVATION_HISTORY: {
				gotoReservationHistory();
				break;
			}
			case ACTIVITY_REQCODE_MY_COLLECT: {
				gotoMyCollect();
				break;
			}
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyView();

		// The badge needs both the new-answer flag and a non-zero count, e.g. flag true with count
		// 3 shows "3", while flag true with count 0 hides it.
		if (User.getUser(context).getHasNewAnswer()
				&& User.getUser(context).getNewAnswerCount() != 0) {
			badgeView.setVisibility(View.VISIBLE);
			String text = String.valueOf(User.getUser(context)
					.getNewAnswerCount());
			badgeCount.setText(text);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// The first press, or one more than 2000 ms after the last hint, shows the hint and
		// restarts the window; a press within that window finishes the activity.
		long currentTime = System.currentTimeMillis();
		// A second back press within two seconds closes the activity
		if (currentTime - lastBackTime > 2000) {
			Toast.makeText(UserCenterHomeActivity.this,
					R.string.backpressed_info, Toast.LENGTH_SHORT).show();
			lastBackTime = currentTime;
		} else {
			super.finish();
		}
	}
}
