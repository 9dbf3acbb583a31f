/*
 * Lets the user sign in with a username and password or through Weibo, QQ or Weixin authorization,
 * and finishes with RESULT_OK once a login succeeds. Password login goes to the inherited login
 * method. Each third-party path shows progress dialog 2 while the SDK authorizes, then dialog 1
 * while the app server is asked to log in. The Weibo and QQ paths collect uid, nickname and avatar
 * into shared fields and then call loginViaThirdAccount, whose success writes the account into
 * User. The Weixin path waits for an auth code in MXing.WX_AUTH_CODE, which onResume picks up and
 * sends to the server.
 */
package com.galvevia.Activities.Account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.MXing;
import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperation.WebOperationCallback;
import com.galvevia.Network.WebOperation.WebOperationRequestResult;
import com.galvevia.Network.WebOperations.RequestLoginViaThirdAccountOperation;
import com.galvevia.Network.WebOperations.RequestLoginViaThirdAccountOperation.LoginViaThirdAccountResult;
import com.galvevia.Network.WebOperations.RequestLoginViaWeixinAccountOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.SinaUser;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLoginActivity extends LoginActivity {

	/**
	 * Request code for the register screen; onActivityResult treats an OK result under this code
	 * as a finished login.
	 */
	private static final int ACTIVITY_REQCODE_REGISTER = 1;

	private EditText usernameEdit;
	private EditText passwordEdit;
	private ImageView viewPassword;
	private TextView loginButton;
	private InputMethodManager inputManager;
	/**
	 * Tracks whether the password is shown in plain text, so each tap on the eye icon toggles
	 * between the two transformation methods.
	 */
	private boolean isShowPassword = false;

	/**
	 * Which login path is running: stays 0 until a third-party path sets 1 for Weibo, 2 for QQ or
	 * 3 for Weixin, and is stored with the user on success.
	 */
	private int accountType = 0;
	/**
	 * Filled by the Weibo or QQ profile callbacks before loginViaThirdAccount sends them, so that
	 * call must come after these are set.
	 */
	private String nickname;
	private String uid;
	private String userAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.request_login_view);

		navigationBar.setTitle("登录");
		navigationBar.setRightButton("注册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtility.gotoRequestRegisterActivity(RequestLoginActivity.this, ACTIVITY_REQCODE_REGISTER);
			}
		});
		
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		loginButton = (TextView) findViewById(R.id.login);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login(usernameEdit.getText().toString(), passwordEdit.getText().toString());
			}
		});

		usernameEdit = (EditText) findViewById(R.id.username);
		usernameEdit.setFocusable(true);
		usernameEdit.setFocusableInTouchMode(true);
		usernameEdit.requestFocus();
		// The 200 ms delay lets the window take focus first; the keyboard is then requested for
		// the focused username field.
		Timer timer = new Timer();      
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) usernameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(usernameEdit, 0);
			}
		}, 200);
		passwordEdit = (EditText) findViewById(R.id.password);
		viewPassword = (ImageView) findViewById(R.id.view_password);
		findViewById(R.id.view_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable etable;
				if (isShowPassword == false) {
					isShowPassword = true;
					viewPassword.setImageResource(R.drawable.icon_pwd_view_highlight);

					HideReturnsTransformationMethod method = HideReturnsTransformationMethod
							.getInstance();
					passwordEdit.setTransformationMethod(method);
					etable = passwordEdit.getText();
					if (etable instanceof Spannable) {
						Spannable spanText = (Spannable) etable;
						// Changing the transformation method moves the cursor, so it is put back
						// at the end of the text.
						Selection.setSelection(spanText, etable.length());
					}
				} else {
					isShowPassword = false;
					viewPassword.setImageResource(R.drawable.icon_pwd_view_normal);
					PasswordTransformationMethod method = PasswordTransformationMethod
							.getInstance();
					passwordEdit.setTransformationMethod(method);
					etable = passwordEdit.getText();
					if (etable instanceof Spannable) {
						Spannable spanText = (Spannable) etable;
						Selection.setSelection(spanText, etable.length());
					}
				}
			}
		});
		usernameEdit.requestFocus();
		findViewById(R.id.forget_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtility.gotoFindPasswordActivity(context);
			}
		});
		TextView gorgetPass = (TextView) findViewById(R.id.forget_pass);
		// Draws the forgot-password label blue and underlined across its whole length, from index
		// 0 to the string length, so it looks like a link.
		String contentStr = "忘记密码";
		SpannableString ss = new SpannableString(
				contentStr);
		ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, contentStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new UnderlineSpan(), 0, contentStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		gorgetPass.setText(ss);

		// register clicked event for other login
		findViewById(R.id.other_login_weibo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginWeibo();
					}
				});
		findViewById(R.id.other_login_qq).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginQQ();
					}
				});
		findViewById(R.id.other_login_weixin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginWeixin();
					}
				});

		// hide the soft keyboard when touched on blank position
		findViewById(R.id.scroll_view).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getCurrentFocus can be null when nothing has focus; the catch absorbs the
				// resulting exception so a tap never crashes the screen.
				try {
					inputManager.hideSoftInputFromWindow(RequestLoginActivity.this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {

				}
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls.
				return false;
			}
		});
		// Builds the Weibo SSO handler and the QQ instance off the UI thread. Until this finishes,
		// mSsoHandler is null and loginWeibo skips authorization.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// initialize the weibo login
				mAuthInfo = new AuthInfo(RequestLoginActivity.this, "YOUR_WEIBO_APP_KEY",
						"https://api.weibo.com/oauth2/default.html",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				mSsoHandler = new SsoHandler(RequestLoginActivity.this, mAuthInfo);
				// initialize the qq login
				if (mTencent == null) {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", RequestLoginActivity.this.context);
				}
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			try {
				// dismissDialog throws if dialog 2 was never shown; the empty catch keeps that
				// from ending the callback.
				dismissDialog(2);
			} catch (Exception e) {
			}
			if (null == response) {
				Toast toast = Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast toast = Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			try {
				dismissDialog(2);
			} catch (Exception e2) {
			}
			Toast toast = Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT);
			toast.show();
		}

		@Override
		public void onCancel() {
			try {
				dismissDialog(2);
			} catch (Exception e) {
			}
			Toast toast = Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
					try {
						nickname = response.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 1) {
				userAvatar = (String) msg.obj;
				uid = mTencent.getOpenId();
				loginViaThirdAccount();
			}
		}
	};

	private void login(String username, String password) {
		login(0, username, password);
	}
	/*
	 * Login by weibo
	 */
	private void loginWeibo() {
		showDialog(2);
		// login with sso
		if (mSsoHandler != null) {
			// Set before authorize so loginViaThirdAccount and the stored user see Weibo as the
			// account type.
			accountType = 1;
			mSsoHandler.authorize(new AuthDialogListener());
		}
	}
	/*
	 * Login by qq
	 */
	private void loginQQ() {
		showDialog(2);
		accountType = 2;
		// An invalid session logs in on the existing instance. A valid one is replaced by a fresh
		// instance first, so a full login runs either way and qqLoginListener receives new tokens.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this,
					"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
					qqLoginListener);
		} else {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
			mTencent.login(this,
					"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
					qqLoginListener);
		}
	}

	/**
	 * Static because mTencent is static. The token and openId are applied only when all three keys
	 * exist and are non-empty; a missing key makes getString throw, and the catch leaves mTencent
	 * unchanged.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 用户自己信息
	 */
	private void updateUserInfo() {
		// Needs the session set by initOpenidAndToken; otherwise it only shows a failure toast.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					new Thread() {

						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							// The avatar URL is read only when the response has figureurl, and
							// message 1, which triggers the server login, is sent only in that
							// case.
							if (json.has("figureurl")) {
								String avatar = "";
								try {
									// If figureurl_qq_2 is missing, avatar stays empty and that
									// value is still sent on.
									avatar = json.getString("figureurl_qq_2");
								} catch (JSONException e) {
								}
								Message msg = new Message();
								msg.obj = avatar;
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}

					}.start();
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * login by sina weibo
	 */
	private RequestListener mGetSinaWeiboCallbackListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				MXingLog.log("sina_weibo_response", response);
				SinaUser user = SinaUser.parse(response);
				if (user != null) {
					nickname = user.screen_name;
					userAvatar = user.avatar_large;
					MXingLog.log("avatar_hd", user.avatar_hd);
					MXingLog.log("avatar_large", user.avatar_large);
					loginViaThirdAccount();
				} else {
					Toast.makeText(RequestLoginActivity.this.context, "登录失败，请重试", Toast.LENGTH_LONG).show();
					dismissDialog(1);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Shows the parsed Weibo error, then the generic retry message, and closes the request
			// dialog.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();
			Toast.makeText(RequestLoginActivity.this.context, "登录失败，请重试", Toast.LENGTH_LONG).show();
			dismissDialog(1);
		}
	};

	/**
	 * Called after Weibo authorization succeeds. Opens dialog 1 and looks up the profile for the
	 * token's uid, keeping the uid as a string in the field for the server call.
	 */
	private void requestLogin() {
		showDialog(1);
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			// Long.parseLong throws NumberFormatException if the token's uid is not numeric.
			long uid = Long.parseLong(mAccessToken.getUid());
			this.uid = mAccessToken.getUid();
			mUsersAPI.show(uid, mGetSinaWeiboCallbackListener);
		} else {
			Toast.makeText(RequestLoginActivity.this.context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
			dismissDialog(1);
		}
	}

	private void loginViaThirdAccount() {
		// Sends the collected accountType, uid, nickname and avatar to the server. Only a result
		// of "1" marks the user as logged in and returns RESULT_OK; any server message is shown
		// first in either case.
		getScheduler().sendOperation(new RequestLoginViaThirdAccountOperation(accountType, uid, nickname, userAvatar, new WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult data) {
				dismissDialog(1);
				LoginViaThirdAccountResult result = (LoginViaThirdAccountResult) data.getResponseContent();
				if (result == null) {
					Toast.makeText(RequestLoginActivity.this.context, "登录失败,请重试", Toast.LENGTH_SHORT).show();
					// A null result goes through the failure callback, which closes dialog 1 again
					// and shows its own toast.
					operationExecutedFailed(operation, null);
					return;
				}
				if (!TextUtils.isEmpty(result.message)) {
					Toast.makeText(RequestLoginActivity.this.context, result.message, Toast.LENGTH_SHORT).show();
				}
				if (result.result.equals("1")) {
					Toast.makeText(RequestLoginActivity.this.context, "登录成功", Toast.LENGTH_SHORT).show();

					User.getUser(context).setIsLoggedIn(true);
					User.getUser(context).setAccountType(accountType);
					// The user record takes the server's userId, nickname and avatar, not the
					// values sent from the third-party profile.
					User.getUser(context).setUserId(result.userId);
					User.getUser(context).setNickname(result.nickname);
					User.getUser(context).setUserAvatar(result.userAvatar);
					
					RequestLoginActivity.this.setResult(RESULT_OK);
					RequestLoginActivity.this.finish();

				} else {
					Toast.makeText(RequestLoginActivity.this.context, "登录失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				dismissDialog(1);
				Toast.makeText(RequestLoginActivity.this.context, "登录失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Weibo SSO returns through the activity result, so the SSO handler sees every result
		// before the request codes are checked.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ACTIVITY_REQCODE_REGISTER:
					// A completed registration counts as a login, so the screen finishes with
					// RESULT_OK as well.
					this.setResult(RESULT_OK);
					this.finish();
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Weibo authorization callback: on a valid token it saves the token, builds the UsersAPI with
	 * it and starts requestLogin. Cancel and error only close dialog 2 and show a toast.
	 */
	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			try {
				dismissDialog(2);
			} catch (Exception e) {
			}
			// Parse Oauth2 AccessToken from the returned Bundle
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid or unparsable token ends the flow silently after dialog 2 closes.
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String date = df.format(new Date(mAccessToken.getExpiresTime()));
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				mUsersAPI = new UsersAPI(context, "YOUR_WEIBO_APP_KEY", mAccessToken);
				requestLogin();
			}
		}

		@Override
		public void onCancel() {
			try {
				dismissDialog(2);
			} catch (Exception e) {
			}
			Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			try {
				dismissDialog(2);
			} catch (Exception e2) {
			}
			Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On QQ success, opens dialog 1, applies the token and openId to mTencent, and fetches the
	 * profile, which leads through mHandler to loginViaThirdAccount.
	 */
	private IUiListener qqLoginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			showDialog(1);
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private UsersAPI mUsersAPI;
	private UserInfo mInfo;
	/**
	 * Static so the static initOpenidAndToken can reach it, and shared across instances of this
	 * activity.
	 */
	private static Tencent mTencent;
	public static IWXAPI wxApi;

	public void loginWeixin() {
		// Cleared before the request so that a code left from an earlier attempt is not picked up
		// by onResume.
		MXing.WX_AUTH_CODE = "";
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",
				true);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		accountType = 3;
		//微信请求登录
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value is sent with the auth request and comes back with its reply.
		req.state = "wxlogin";
		wxApi.sendReq(req);
		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-empty code means a Weixin authorization finished while the activity was in the
		// background, so the server login runs on return.
		if (!TextUtils.isEmpty(MXing.WX_AUTH_CODE)) {
			requestLoginWeixin(MXing.WX_AUTH_CODE);
		}
	}
	
	private void requestLoginWeixin(String code) {
		showDialog(2);
		// Cleared before the request is sent, so another onResume during the request does not send
		// the same code again.
		MXing.WX_AUTH_CODE = "";
		getScheduler().sendOperation(new RequestLoginViaWeixinAccountOperation(code,
				new WebOperationCallback() {
					@Override
					public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult data) {
						dismissDialog(2);
						LoginViaThirdAccountResult result = (LoginViaThirdAccountResult) data.getResponseContent();
						if (result == null) {
							Toast.makeText(RequestLoginActivity.this.context, "登录失败,请重试", Toast.LENGTH_SHORT).show();
							operationExecutedFailed(operation, null);
							return;
						}
						if (!TextUtils.isEmpty(result.message)) {
							Toast.makeText(RequestLoginActivity.this.context, result.message, Toast.LENGTH_SHORT).show();
						}
						// Success mirrors loginViaThirdAccount but keeps dialog 2, since this path
						// never opens dialog 1.
						if (result.result.equals("1")) {
							Toast.makeText(RequestLoginActivity.this.context, "登录成功", Toast.LENGTH_SHORT).show();

							User.getUser(context).setIsLoggedIn(true);
							User.getUser(context).setAccountType(accountType);
							User.getUser(context).setUserId(result.userId);
							User.getUser(context).setNickname(result.nickname);
							User.getUser(context).setUserAvatar(result.userAvatar);
							
							// clear the weixin auth code so onResume does not reuse it
							MXing.WX_AUTH_CODE = "";
							
							RequestLoginActivity.this.setResult(RESULT_OK);
							RequestLoginActivity.this.finish();

						} else {
							Toast.makeText(RequestLoginActivity.this.context, "登录失败,请重试", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void operationExecutedFailed(WebOperation operation, Exception exception) {
						dismissDialog(2);
						Toast.makeText(RequestLoginActivity.this.context, "登录失败,请重试", Toast.LENGTH_SHORT).show();
					}
				}));
	}
}
