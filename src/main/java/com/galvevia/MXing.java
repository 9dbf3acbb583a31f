/*
 * Application subclass that records itself as a static instance and holds app-wide constants and
 * mutable static state. Preference keys, notification ids and social-login settings live here as
 * constants. Version and update fields are plain statics written by other classes; for example,
 * WelcomeActivity stores the version code and name at startup.
 */
package com.galvevia;

import android.app.Application;

public class MXing extends Application {

	/**
	 * Set in onCreate, so getInstance returns null if called before the Application has been
	 * created.
	 */
	private static MXing instance;
	public static final boolean OnTest = false;

	/**
	 * This is the four-letter string "null", not a null reference, so a check against it needs
	 * equals on the text.
	 */
	public static final String INVALID_REMOTE_URI = "null";
	public static final String PREFERENCE = "meixing_daily_request_manager";

	public static final String DAILY_REQUEST = "daily_request";
	public static final String BANNER_DATA = "banner_data";
	public static final String DAILY_DOC_NAME = "doc_name";
	public static final String DAILY_DOC_ID = "doc_id";
	public static final String DAILY_DOC_AVATAR = "doc_avatar";
	public static final String DAILY_PROBLEM_ID = "problem_id";
	public static final String DAILY_INFO = "info";
	public static final String DAILY_NEWS_LIST = "doctormsg";
	public static final String REFRESHED_DATE = "refreshed_date";
	public static final String LAST_ALERT_DATE = "last_alert_date";
	public static final String REQUEST_DAILY_DATA_COUNT = "request_daily_data_count";

	public final static String APP_VERSION = "app_version";
	public final static String APP_VERSION_NAME = "app_version_name";
	public final static int NEWS_NOTIFICATION_ID = 49537140;
	public final static int REMINDS_NOTIFICATION_ID = 49837139;
	public final static int DB_VERSION = 2;

	public static final int PAGE_TRANSFORMER_DURATION = 4000;
	public static final String SHARED_PRE_NAME = "mei_xing";
	public static final String GUIDE_PAGE_SHOW = "guide_show_page";

	public static final String HOME_BANNER_DATA = "home_banner_data";
	public static final String RECOMMEND_DOCTOR_DATA = "recommend_doctor_data";
	public static final String PROBLEM_BANNER_DATA = "problem_banner_data";
	public static final String RECOMMEND_ARTICLE_DATA = "recommend_article_data";
	public static final String MY_CIRCLE_DATA = "my_circle_data";
	public static final String HOT_CIRCLE_DATA = "hot_circle_data";
	public static final String HOME_HOT_COURSE = "home_hot_course";
	public static final String HOME_HOT_POSTS = "home_hot_posts";

	public static final String DELIMITER = "; ";
	public static final String DELIMITER2 = ";; ";
	/**
	 * Two days in milliseconds: 2 * 24 * 3600 * 1000 = 172,800,000. The L suffix makes the final
	 * multiply produce a long.
	 */
	public static final long EXPIRE_DURATION = 2*24*3600*1000L;


	public final static String UPDATE_DOWNLOAD_URL = "http://update.example/app/upload/app.apk";
	public final static String UPDATE_INFO = "update_info";
	public final static String MY_FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";
	public final static String TENCENT_ID = "YOUR_TENCENT_APP_ID";
	/**
	 * One comma-separated string of requested permissions, with no spaces between items.
	 */
	public final static String QQ_SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	public final static int UPLOAD_IMAGE_SIZE = 9;
	public final static String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
	public static final String SINA_WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	public static final String SHARED_PRE_SINA_WEIBO_NAME = "mei_xing_com_weibo_sdk_android";

	/**
	 * Built by concatenation, so each piece ends with a comma to keep the last scope of one piece
	 * apart from the first of the next. Dropping one would join statuses_to_me_read and
	 * follow_app_official_microblog into a single token.
	 */
	public static final String SINA_WEIBO_SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,invitation_write";

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static boolean isHasNewVersion;
	/**
	 * Written by WelcomeActivity from the package info, or set to 1 and "1.0" if that lookup
	 * fails. Until then they stay at zero and null.
	 */
	public static int currentVersionCode;
	public static String currentVersionName;
	public static String updateContent;
	public static String updateUrl;
	public static String WX_AUTH_CODE;


	/**
	 * Start values: no camera check has been done yet, and a camera is assumed present.
	 */
	public static boolean HasCheckCamera = false;
	public static boolean HasCamera = true;

	public static MXing getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before any activity is created, so activities can rely on getInstance being
		// non-null.
		instance = this;
	}
}
