/*
 * Shows one article, identified by an id passed in the intent, inside a WebView, and lets the user
 * share it to WeChat chats, the WeChat timeline, QQ or Weibo. onCreate reads the extras, sets up
 * the WebView and shows the loading dialog. It then sends GetSexHealthArticleDetailOperation, and
 * a successful response stores and loads the returned htmlUrl. Two background threads register
 * with WeChat and QQ and download the thumbnail bitmap. The share methods all read the shared
 * fields title, content, imageUrl, htmlUrl and bitmap, each with a fixed fallback when empty.
 * Weibo share results come back through onNewIntent or a recreated onCreate into onResponse.
 */
package com.galvevia.Activities.SelfCheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Dialog.ShareCircleDialog;
import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetSexHealthArticleDetailOperation;
import com.galvevia.R;
import com.galvevia.Tencent.Util;
import com.galvevia.User.User;
import com.galvevia.Weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing IWeiboHandler.Response lets handleWeiboResponse deliver Weibo share results to
 * onResponse on this activity.
 */
public class SexHealthArticleDetailActivity extends MXingNetworkActivity implements IWeiboHandler.Response {

	/**
	 * Intent extra keys. Only the article id is required; title, content and image URL are
	 * optional and stay null when absent.
	 */
	public static final String EXTRAS_ARTICLE_ID = "article_id";
	public static final String EXTRAS_ARTICLE_TITLE = "article_title";
	public static final String EXRTAS_ARTICLE_CONTENT = "article_content";
	public static final String EXTRAS_ARTICLE_IMAGEURL = "article_imageUrl";

	/**
	 * Dialog ids passed to showDialog and dismissDialog; onCreateDialog builds the matching dialog
	 * for each.
	 */
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_SHARE = 2;

	private String articleId;
	private String title;
	private String content;
	private String imageUrl;
	
	/**
	 * Set only when the detail request succeeds with a non-empty URL. Until then, every share
	 * method falls back to the default site address.
	 */
	private String htmlUrl;

	WebView webView;

	private Tencent mTencent;

	private IWXAPI wxApi;
	/**
	 * Both flags stay false until the registration thread started in onCreate assigns them. Until
	 * then, the WeChat share methods report that WeChat is missing.
	 */
	private boolean isWXActive; // 判断是否安装微信
	private boolean isWXCircleActive; // 判断微信版本是否支持微信朋友圈功能

	/**
	 * Null until loadBitmap's thread assigns either the downloaded image or the app icon.
	 */
	private Bitmap bitmap; // share的图片

	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sex_health_article_detail_view);
		
		navigationBar.setTitle("文章详情");
		
		navigationBar.setRightButton(R.drawable.icon_navi_share,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(DIALOG_SHARE);
					}
				});
		
		Bundle extras = getIntent().getExtras();
		// The article id is required. Without it the user sees a toast and onBackPressed is
		// called. Setup only returns early when there are no extras at all; if extras exist but
		// lack the id, setup continues with a null articleId.
		if (extras != null && extras.containsKey(EXTRAS_ARTICLE_ID)) {
			this.articleId = extras.getString(EXTRAS_ARTICLE_ID);
		} else {
			Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			onBackPressed();
			if (extras == null) {
				return;
			}
		}
		
		if (extras.containsKey(EXTRAS_ARTICLE_TITLE)) {
			this.title = extras.getString(EXTRAS_ARTICLE_TITLE);
		}
		if (extras.containsKey(EXRTAS_ARTICLE_CONTENT)) {
			this.content = extras.getString(EXRTAS_ARTICLE_CONTENT);
		}
		if (extras.containsKey(EXTRAS_ARTICLE_IMAGEURL)) {
			this.imageUrl = extras.getString(EXTRAS_ARTICLE_IMAGEURL);
		}
		
		webView = (WebView) findViewById(R.id.webview);
		// Replaces the WebView's default user agent with a fixed mobile browser string for every
		// page load.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.7; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");  
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// 页面加载完成后关闭加载对话框
				if (progress == 100) {
					dismissDialog(DIALOG_LOADING);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 拦截页面内的链接跳转
				return true;
			}

		});
		showDialog(DIALOG_LOADING);
		
		// The current user's id is sent with the article id so the server request is tied to that
		// user.
		String userId = User.getUser(this.context).getUserId();
		this.getScheduler().sendOperation(new GetSexHealthArticleDetailOperation(userId, this.articleId, new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				dismissDialog(DIALOG_LOADING);
				Toast.makeText(context,
						R.string.default_network_error, Toast.LENGTH_SHORT)
						.show();
				onBackPressed();
			}
			@Override
			public void operationExecutedSuccess(WebOperation operation,
					WebOperation.WebOperationRequestResult data) {
				// The response content is cast to the detail result type this operation produces.
				GetSexHealthArticleDetailOperation.SexHealthArticleDetailResult result = (GetSexHealthArticleDetailOperation.SexHealthArticleDetailResult) data.getResponseContent();
				// A null result goes through the failure path (dismiss loading, network error
				// toast, back), then also shows a load-failed toast and calls back again.
				if(result == null){
					operationExecutedFailed(operation, null);
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
					onBackPressed();
				}else{						
					// A non-empty server message is shown whether or not a page URL comes with it.
					if(!TextUtils.isEmpty(result.message)){
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
					}
					// The URL is saved before loading so the share methods link to the same page
					// the user sees.
					if(!TextUtils.isEmpty(result.htmlUrl)){
						htmlUrl = result.htmlUrl;
						webView.loadUrl(result.htmlUrl);
					}else{
						Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
				}
			}
		}));
		
		// Registration runs off the UI thread. The share methods read wxApi, the WeChat flags and
		// mTencent, which are only set once this thread has run.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 注册到微信
				wxApi = WXAPIFactory.createWXAPI(context,
						"YOUR_WEIXIN_APP_ID", true);
				wxApi.registerApp("YOUR_WEIXIN_APP_ID");
				// WeChat sharing counts as available only when the app is installed and reports
				// API support.
				if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
					isWXActive = false;
				} else {
					isWXActive = true;
					// Timeline sharing is enabled only when the reported supported API level is
					// strictly greater than this constant. At or below it, isWXCircleActive stays
					// false.
					if (wxApi.getWXAppSupportAPI() > 0x21020001) {
						isWXCircleActive = true;
					} else {
						isWXCircleActive = false;
					}
				}

				// 注册到qq
				if (mTencent == null) {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
							context);
				}
			}
		}).start();
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		// A non-null saved state means the activity was recreated, so a pending Weibo result
		// carried by the current intent is handled here.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this); // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），需要调用
																	// {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
																	// 执行成功，返回 true，并调用
																	// {@link IWeiboHandler.Response#onResponse}；
																	// 失败返回 false，不调用上述回调
		}

		// 加载分享图片
		loadBitmap();
	}

	/**
	 * 分享到微信好友
	 * */
	private void shareWeixin() {
		if (!isWXActive) {
			Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webPage = new WXWebpageObject();
		// Without a loaded page URL, WeChat gets the default site address instead of an empty
		// link.
		webPage.webpageUrl = !TextUtils.isEmpty(htmlUrl) ? htmlUrl : "http://www.healthcommunity.example";
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = this.title;
		// An empty or missing content extra is replaced by a fixed app description so the card is
		// never blank.
		msg.description = TextUtils.isEmpty(this.content) ? "康宁助手-国内首家专注性健康的生活社区" : this.content;

		// Uses whatever bitmap loadBitmap has assigned so far, which may still be null.
		msg.setThumbImage(bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the prefix plus the current time in milliseconds. For example, a
		// share at 1700 ms gives "webPage1700".
		req.transaction = "webPage" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneSession sends to a single chat. shareWeixinFriendCircle builds the same message
		// but uses WXSceneTimeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		wxApi.sendReq(req);
	}

	/**
	 * 微信分享之微信朋友圈
	 * */
	public void shareWeixinFriendCircle() {
		if (!isWXActive) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		// Timeline sharing needs both checks: WeChat present, then a new enough supported API
		// level set by the registration thread.
		if(!isWXCircleActive){
			Toast.makeText(context, "微信版本过低", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = !TextUtils.isEmpty(htmlUrl) ? htmlUrl : "http://www.healthcommunity.example";
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = this.title;
		msg.description = TextUtils.isEmpty(this.content) ? "康宁助手-国内首家专注性健康的生活社区" : this.content;

		msg.setThumbImage(bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webPage" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * 分享到QQ
	 * **/
	public void shareQQ() {
		final Bundle params = new Bundle();
		params.putString("title", this.title);
		// QQ takes the remote image URL rather than the downloaded bitmap. The key is left out
		// entirely when no image URL was passed.
		if (!TextUtils.isEmpty(this.imageUrl)) {
			params.putString("imageUrl", this.imageUrl);
		}
		params.putString("targetUrl", !TextUtils.isEmpty(htmlUrl) ? htmlUrl
				: "http://www.healthcommunity.example");
		params.putString("summary", TextUtils.isEmpty(this.content) ? "康宁助手-国内首家专注性健康的生活社区"
				: this.content);
		params.putString("appName", "康宁助手");
		params.putInt("req_type", 1);
		doShareToQQ(params);
	}

	/**
	 * One listener reports cancel, success and failure of every QQ share as a toast.
	 */
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Util.toastMessage((Activity) context, "取消分享");
		}

		@Override
		public void onComplete(Object response) {
			Util.toastMessage((Activity) context, "分享成功");
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage((Activity) context, "分享失败");

		}
	};

	/**
	 * Relies on mTencent having been created by the registration thread in onCreate.
	 */
	private void doShareToQQ(final Bundle params) {
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回
		// false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 接收微博客户端返回的分享结果。
	 * 
	 * @param baseResp
	 *            微博响应数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Error codes 0, 1 and 2 map to the success, cancel and failure toasts. Any other code
		// shows nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Forwards all six flags unchanged to sendMultiMessage.
	 */
	private void sendMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {

		sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo,
				hasVoice);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMessage}
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Each flag fills one slot of the message: text, image or webpage. Slots whose flag is
		// false stay unset.
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}

		if (hasWebpage) {
			weiboMessage.mediaObject = getWebpageObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction is the current time in milliseconds, which is what the comment above
		// relies on to tell requests apart.
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Reuses a saved Weibo token when one exists. Otherwise the token stays an empty string
		// and the SDK is handed the AuthInfo to authorize.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this
				.getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						// A token returned by a new authorization is parsed and saved through
						// AccessTokenKeeper, so later shares read it back above.
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
						Toast.makeText(getApplicationContext(),
								"onAuthorizeComplete token = "
										+ newToken.getToken(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Weibo text is the article title followed by a fixed attribution and topic line. With a
		// null title the string starts with "null".
		textObject.text = this.title
				+ "来自@康宁助手 (真实医生回复大家的健康问题，#两性健康#、#心理健康#都可以来这里咨询)";
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// Shares the same bitmap used as the WeChat and Weibo thumbnail.
		imageObject.setImageObject(this.bitmap);
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies each webpage object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = this.title;
		mediaObject.description = TextUtils.isEmpty(this.content) ? "康宁助手-国内首家专注性健康的生活社区"
				: this.content;

		// 设置 Bitmap 类型的缩略图
		mediaObject.setThumbImage(this.bitmap);
		// Falls back to the default site address in the same way as the WeChat and QQ shares.
		mediaObject.actionUrl = !TextUtils.isEmpty(htmlUrl) ? htmlUrl : "http://www.healthcommunity.example";
		mediaObject.defaultText = this.title;
		return mediaObject;
	}

	/**
	 * 从网络获取分享图片
	 * */
	private void loadBitmap() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// With no image URL, the app icon resource is used as the share picture and no
					// network request is made.
					if (TextUtils.isEmpty(imageUrl)) {
						bitmap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.icon);
						return;
					}
					MXingLog.log("share_url", imageUrl);
					URL url = new URL(imageUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream returns null when the downloaded bytes are not a decodable
					// image, which leaves bitmap null.
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.icon);
				}
			}
		}).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SHARE: {// 分享
			// Each share button first logs a ShareClickAction analytics event with the channel and
			// article type. It then runs that channel's share method and closes the dialog.
			dialog = ShareCircleDialog.show(this, "title", "content_url",
                    new ShareCircleDialog.OnCloseClickListener() {
						@Override
						public void onClick() {
							dismissDialog(DIALOG_SHARE);
						}
					}, new ShareCircleDialog.OnWeixinShareClickListener() {
						@Override
						public void onClick() {
							
							Map<String, String> param = new HashMap<String, String>();  
							param.put("action", "Weixin");  
							param.put("article", "SexHealthArticle");  
							FlurryAgent.logEvent("ShareClickAction", param);
							
							shareWeixin();
							dismissDialog(DIALOG_SHARE);
						}
					}, new ShareCircleDialog.OnWeixinFriendShareClickListener() {
						@Override
						public void onClick() {
							
							Map<String, String> param = new HashMap<String, String>();  
							param.put("action", "Weixin_Circle");   
							param.put("article", "SexHealthArticle"); 
							FlurryAgent.logEvent("ShareClickAction", param);
							
							shareWeixinFriendCircle();
							dismissDialog(DIALOG_SHARE);
						}
					}, new ShareCircleDialog.OnSinaWeiboShareClickListener() {
						@Override
						public void onClick() {
							
							Map<String, String> param = new HashMap<String, String>();  
							param.put("action", "Weibo");   
							param.put("article", "SexHealthArticle"); 
							FlurryAgent.logEvent("ShareClickAction", param);
							
							// 判断Sina微博客户端版本是否支持 版本大于10351的新版本认证到客户端分享稳定版OpenAPI
							if (mWeiboShareAPI.getWeiboAppSupportAPI() < 10351) {
								sendMessage(false, false, true, false, false, false);
							} else {
								sendMessage(true, true, true, false, false, false);
							}
							dismissDialog(DIALOG_SHARE);
						}
					}, new ShareCircleDialog.OnQQShareClickListener() {
						@Override
						public void onClick() {
							
							Map<String, String> param = new HashMap<String, String>();  
							param.put("action", "QQ");   
							param.put("article", "SexHealthArticle"); 
							FlurryAgent.logEvent("ShareClickAction", param);
							
							shareQQ();
							dismissDialog(DIALOG_SHARE);
						}
					});
			break;
		}
		case DIALOG_LOADING: {
			// The loading dialog uses the app's loading string and is created when onCreate calls
			// showDialog before the request is sent.
			dialog = CustomDialog.show(this, this.getString(R.string.loading),
					true, null);
			break;
		}
		default:
			// Any other id is passed to the superclass, which may create its own dialogs.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
