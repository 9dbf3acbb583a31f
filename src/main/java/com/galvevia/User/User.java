/*
 * Keeps one in-memory copy of the signed-in user's profile and unread-notice flags, backed by a
 * private SharedPreferences file that the constructor reads once. Each setter updates its field
 * and commits the same key immediately, so the stored copy follows the fields. Login results
 * arrive through setLoginResult and are applied on the main thread by a Handler, which then starts
 * RemindsPullService. Calling setIsLoggedIn(false) clears every stored key back to its default.
 */
package com.galvevia.User;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.galvevia.Network.WebOperations.RequestLoginOperation;
import com.galvevia.Service.RemindsPullService;

import java.text.SimpleDateFormat;

public class User {
	private static final String NICKNAME_KEY = "nickname";
	private static final String PASSWORD_KEY = "password";
	private static final String PHONENUM_KEY = "phoneNum";
	private static final String ACCOUNT_TYPE_KEY = "accountType";
	private static final String IS_LOGIN_IN_KEY = "is_login_in";
	private static final String USER_ID_KEY = "user_id";
	private static final String WHISPER_NAME_KEY = "whisper_name";
	private static final String USER_AVATAR = "user_avatar";

	private static final String HAS_NEW_ANSWER = "has_new_answer";
	private static final String HAS_NEW_REPLY = "has_new_reply";
	private static final String NEW_ANSWER_COUNT = "new_answer_count";
	private static final String HAS_NEW_ANSWER_NAVI = "has_new_answer_navi";

	/**
	 * Lazily created by getUser and shared by all callers; the Handler below reaches the profile
	 * through this field rather than through the instance that built it.
	 */
	private static User user = null;
	private Context context;

	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

	private SharedPreferences pref;

	private boolean isLoggedIn;
	private String phoneNum;
	private String password;
	private int accountType;
	private String userId;
	private String nickname;
	private String whisperName;
	private String userAvatar;

	private boolean hasNewAnswer;
	private boolean hasNewReply;
	private int newAnswerCount;
	
	private boolean hasNewAnswerNavi;

	private User(Context context) {
		this.context = context;
		// Every key used by this class lives in this one file, opened privately to the app.
		pref = context.getSharedPreferences("mei_xing",
				Context.MODE_PRIVATE);

		// Missing keys fall back to false, an empty string or 0, the same values
		// setIsLoggedIn(false) writes, so a fresh install and a logged-out user read alike.
		isLoggedIn = pref.getBoolean(IS_LOGIN_IN_KEY, false);
		phoneNum = pref.getString(PHONENUM_KEY, "");
		password = pref.getString(PASSWORD_KEY, "");
		accountType = pref.getInt(ACCOUNT_TYPE_KEY, 0);
		userId = pref.getString(USER_ID_KEY, "");
		nickname = pref.getString(NICKNAME_KEY, "");
		whisperName = pref.getString(WHISPER_NAME_KEY, "");
		userAvatar = pref.getString(USER_AVATAR, "");
		hasNewAnswer = pref.getBoolean(HAS_NEW_ANSWER, false);
		hasNewReply = pref.getBoolean(HAS_NEW_REPLY, false);
		newAnswerCount = pref.getInt(NEW_ANSWER_COUNT, 0);
		hasNewAnswerNavi = pref.getBoolean(HAS_NEW_ANSWER_NAVI, false);

		// Bound to the main looper, so the login result is applied on the main thread whichever
		// thread calls setLoginResult; the static user is already assigned by the time any message
		// can be sent.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				RequestLoginOperation.LoginResult result = (RequestLoginOperation.LoginResult) msg.obj;
				user.setIsLoggedIn(true);
				user.setNickname(result.nickname);
				user.setUserId(result.userId);
				user.setUserAvatar(result.avatarUrl);
				
				// Started only after the login flag, id, nickname and avatar have been committed,
				// so the service sees the new profile.
				RemindsPullService.startServiceInstance(context);

				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Only the first caller's context is kept; later calls return the same instance and their
	 * argument is not used.
	 */
	public static User getUser(Context context) {
		if (user == null)
			user = new User(context);
		return user;
	}

	private static Handler handler = null;

	/**
	 * The result is posted rather than applied here, so right after this returns isLoggedIn and
	 * the profile fields may still hold their old values.
	 */
	public void setLoginResult(RequestLoginOperation.LoginResult result) {
		Message msg = new Message();
		msg.obj = result;
		handler.sendMessage(msg);
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	/**
	 * Passing true writes only the flag; passing false resets every key and field to its default
	 * in a single commit.
	 */
	public void setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
		if (isLoggedIn) {
			pref.edit().putBoolean(IS_LOGIN_IN_KEY, this.isLoggedIn).commit();
		} else {
			pref.edit().putBoolean(IS_LOGIN_IN_KEY, this.isLoggedIn)
					.putString(PHONENUM_KEY, "").putString(PASSWORD_KEY, "")
					.putInt(ACCOUNT_TYPE_KEY, 0).putString(USER_ID_KEY, "")
					.putString(NICKNAME_KEY, "")
					.putString(WHISPER_NAME_KEY, "")
					.putString(USER_AVATAR, "").putBoolean(HAS_NEW_ANSWER, false)
					.putBoolean(HAS_NEW_REPLY, false).putInt(NEW_ANSWER_COUNT, 0)
					.putBoolean(HAS_NEW_ANSWER_NAVI, false)
					.commit();

			this.phoneNum = "";
			this.password = "";
			this.userId = "";
			this.nickname = "";
			this.whisperName = "";
			this.userAvatar = "";
			this.hasNewAnswer = false;
			this.hasNewReply = false;
			this.newAnswerCount = 0;
			this.hasNewAnswerNavi = false;
			this.accountType = 0;
		}
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
		pref.edit().putString(PHONENUM_KEY, this.phoneNum).commit();
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * The password is kept in memory only and its stored entry is removed, so after the process
	 * restarts getPassword returns an empty string.
	 */
	public void setPassword(String password) {
		this.password = password;
		pref.edit().remove(PASSWORD_KEY).commit();
	}

	public String getPassword() {
		return password;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
		pref.edit().putInt(ACCOUNT_TYPE_KEY, this.accountType).commit();
	}

	public int getAccountType() {
		return accountType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		pref.edit().putString(USER_ID_KEY, this.userId).commit();
	}

	public String getUserId() {
		return userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		pref.edit().putString(NICKNAME_KEY, this.nickname).commit();
	}

	public String getNickname() {
		return nickname;
	}

	public void setWhisperName(String whisperName) {
		this.whisperName = whisperName;
		pref.edit().putString(WHISPER_NAME_KEY, this.whisperName).commit();
	}

	public String getWhisperName() {
		return whisperName;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
		pref.edit().putString(USER_AVATAR, this.userAvatar).commit();
	}

	public String getUserAvatar() {
		return userAvatar;
	}
	
	public void setHasNewAnswer(boolean hasNewAnswer){
		this.hasNewAnswer = hasNewAnswer;
		pref.edit().putBoolean(HAS_NEW_ANSWER, this.hasNewAnswer).commit();
	}

	public boolean getHasNewAnswer(){
		return hasNewAnswer;
	}
	
	public void setHasNewReply(boolean hasNewReply){
		this.hasNewReply = hasNewReply;
		pref.edit().putBoolean(HAS_NEW_REPLY, this.hasNewReply).commit();
	}
	
	public boolean getHasNewReply(){
		return hasNewReply;
	}
	
	/**
	 * The count is stored as given, with no range check.
	 */
	public void setNewAnswerCount(int count){
		this.newAnswerCount = count;
		pref.edit().putInt(NEW_ANSWER_COUNT, count).commit();
	}
	
	public int getNewAnswerCount(){
		return newAnswerCount;
	}
	
	public void setHasNewAnswerNavi(boolean hasNewAnswerNavi){
		this.hasNewAnswerNavi = hasNewAnswerNavi;
		pref.edit().putBoolean(HAS_NEW_ANSWER_NAVI, this.hasNewAnswerNavi).commit();
	}
	
	public boolean getHasNewAnswerNavi(){
		return hasNewAnswerNavi;
	}
	
	/**
	 * Values for setAccountType; MXING_ACCOUNT equals the default 0, so a cleared or never-set
	 * account reads as that type.
	 */
	public static class AccountType {
		public static final int MXING_ACCOUNT = 0;
		public static final int SINA_ACCOUNT = 1;
		public static final int QQ_ACCOUNT = 2;
		public static final int WEIXIN_ACCOUNT = 3;
	}

}
