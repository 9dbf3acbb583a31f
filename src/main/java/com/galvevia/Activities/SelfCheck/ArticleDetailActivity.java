/*
 * Shows one recommended article. It reads the article id and an optional title, summary and image
 * address from the intent extras, asks the server through the scheduler for the article's page
 * address, and loads that page in a WebView behind a loading dialog. When the address arrives, the
 * share button appears. Its dialog sends the article to WeChat chat or timeline, Sina Weibo or QQ,
 * filling in default text and a default address where fields are empty. Two background threads
 * prepare what sharing reads: one sets the WeChat flags and creates the QQ instance, and the other
 * fetches the thumbnail bitmap.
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
import com.galvevia.Network.WebOperations.GetRecommendedArticleDetailOperation;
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
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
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

public class ArticleDetailActivity extends MXingNetworkActivity implements IWeiboHandler.Response {
	

	/**
	 * Intent extra keys read in onCreate; only the article id is required.
	 */
	public static final String  EXTRAS_ARTICLE_ID = "article_id";
	public static final String  EXRTAS_ARTICLE_CONTENT = "article_content";
	public static final String  EXTRAS_ARTICLE_TITLE = "article_title";
	public static final String  EXTRAS_ARTICLE_IMAGEURL = "article_imageUrl";
	private String articleId;

	/**
	 * Ids passed to showDialog and dismissDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_SHARE = 2;

	/**
	 * Set by the background thread started in onCreate. Both stay false until it finishes, so a
	 * WeChat share before then reports WeChat as missing.
	 */
	private boolean isWXActive;
	private boolean isWXCircleActive;
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI wxApi;

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Created on the background thread and used by doShareToQQ.
	 */
	private com.tencent.tauth.Tencent mTencent;

	private IWeiboShareAPI  mWeiboShareAPI;

	private WebView webView; 
	
	private String title;
	private String content;
	private String imageUrl;
	/**
	 * Set only from a non-empty server response. Every share method uses a default page address
	 * while it is empty.
	 */
	private String htmlUrl;
	/**
	 * Written by the loadBitmap thread and null until it finishes, which is why each share method
	 * checks it before attaching a thumbnail.
	 */
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.article_detail_view);
		navigationBar.setTitle("文章详情");
		
		// The share button is created hidden and shown once the article's page address arrives.
		navigationBar.setRightButton(R.drawable.icon_navi_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SHARE);
			}
		});
		navigationBar.setRightButtonVisibility(View.GONE);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(EXTRAS_ARTICLE_ID)){
			articleId = extras.getString(EXTRAS_ARTICLE_ID);
		}
		else{
			Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
		
		if(extras != null && extras.containsKey(EXTRAS_ARTICLE_TITLE)){
			title = extras.getString(EXTRAS_ARTICLE_TITLE);
		}
		
		if(extras != null && extras.containsKey(EXRTAS_ARTICLE_CONTENT)){
			content = extras.getString(EXRTAS_ARTICLE_CONTENT);
		}
		
		if(extras != null && extras.containsKey(EXTRAS_ARTICLE_IMAGEURL)){
			imageUrl = extras.getString(EXTRAS_ARTICLE_IMAGEURL);
		}
		
		webView = (WebView)findViewById(R.id.webview);
		// Every page request from this WebView carries this fixed mobile browser user agent.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.7; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading dialog shown before the request closes only when the page reaches
				// full progress.
				if(newProgress == 100){
					dismissDialog(DIALOG_LOADING);
				}	
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			// links inside the article are not followed
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		
		showDialog(DIALOG_LOADING);
		
		// The current user's id goes with the article id. The callback below runs with the
		// server's reply.
		String userId = User.getUser(context).getUserId();
		getScheduler().sendOperation(new GetRecommendedArticleDetailOperation(userId, articleId, new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation operation,
					WebOperation.WebOperationRequestResult result) {
				GetRecommendedArticleDetailOperation.RecommendedArticleDetailResult content = (GetRecommendedArticleDetailOperation.RecommendedArticleDetailResult)result.getResponseContent();
				// A null reply goes through the failure handler, which closes the loading dialog
				// and leaves the screen.
				if(content == null)
				{
					operationExecutedFailed(operation, null);
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
				else 
				{
					if (!TextUtils.isEmpty(content.message))
						Toast.makeText(context, content.message, Toast.LENGTH_SHORT).show();
					// A page address is stored for sharing, reveals the share button and starts
					// the page load. Without one the screen reports a load failure and closes.
					if (!TextUtils.isEmpty(content.htmlUrl))
					{
						htmlUrl = content.htmlUrl;
						navigationBar.setRightButtonVisibility(View.VISIBLE);
						webView.loadUrl(content.htmlUrl);
					} else {
						Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
				}
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation,
					Exception exception) {
				// The loading dialog must be closed here, because no page load will reach full
				// progress to close it.
				dismissDialog(DIALOG_LOADING);
				Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
				wxApi.registerApp(APP_ID);
				if( wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()){
					isWXActive = true;
					// Timeline sharing is enabled only when the installed WeChat reports a
					// supported API level above this threshold.
					if(wxApi.getWXAppSupportAPI() > 553779201){
						isWXCircleActive = true;
					}else{
						isWXCircleActive = false;
					}
				}else{
					isWXActive = false;
				}
				
				// The QQ instance is created once, even if this runnable runs again.
				if(mTencent == null){
					mTencent = Tencent.createInstance(QQ_APP_ID, context);
				}
			}
			
		}).start();
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		// On recreation the launching intent may carry a Weibo share result, which is passed to
		// onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		
		loadBitmap();
		

	}
	
	//微信分享
	private void shareWeixin() {
		if (!isWXActive) {
			Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// The default page address and description stand in for a missing page address or summary.
		// The transaction is "webPage" plus the current milliseconds, and the scene sends to a
		// chat.
		webpage.webpageUrl = TextUtils.isEmpty(htmlUrl)?"http://www.healthpartner.example":htmlUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = TextUtils.isEmpty(content)?"健康伙伴-国内首家专注性健康的生活社区":content;
		if(bitmap != null)
			msg.setThumbImage(bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webPage" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	//微信分享到朋友圈
	public void shareWeixinFriendCircle() {
		// Two separate messages distinguish WeChat not installed from a WeChat version too old for
		// timeline sharing.
		if (!isWXActive) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}else if (!isWXCircleActive) {
			Toast.makeText(context, "微信版本过低", Toast.LENGTH_SHORT).show();
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = TextUtils.isEmpty(htmlUrl)?"http://www.healthpartner.example":htmlUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = TextUtils.isEmpty(content)?"健康伙伴-国内首家专注性健康的生活社区":content;
		if(bitmap != null)
			msg.setThumbImage(bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webPage" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Identical to shareWeixin except that the timeline scene posts to the user's moments
		// rather than a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	
	//QQ分享
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Util.toastMessage((Activity)context, "取消分享");
		}
		@Override
		public void onComplete(Object response) {
			Util.toastMessage((Activity)context, "分享成功");
		}
		@Override
		public void onError(UiError e) {
			Util.toastMessage((Activity)context, "分享失败");
		}
	};
	/**
	 * Builds the QQ share bundle from the title, the image address if any, and the page address
	 * and summary with the same defaults as the other shares, then passes it to doShareToQQ.
	 */
	public void shareQQ(){

		Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		if(!TextUtils.isEmpty(imageUrl))
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);

		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,TextUtils.isEmpty(htmlUrl)?"http://www.healthpartner.example":htmlUrl);

		params.putString(QQShare.SHARE_TO_QQ_SUMMARY,TextUtils.isEmpty(content)?"健康伙伴-国内首家专注性健康的生活社区":content);

		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "健康伙伴");
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

		doShareToQQ(params);
	}
	private void doShareToQQ(final Bundle params) {
		// Relies on mTencent having been created by the background thread in onCreate.
		mTencent.shareToQQ(this, params, qqShareListener);

	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo returns share results to this activity as a new intent, which is routed to
		// onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		
		// Maps the Weibo result code to a toast for success, cancel or failure; any other code
		// shows nothing.
		switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
				break;
	
		}
	}
	
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
			boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		// Passes all six flags through to sendMultiMessage unchanged.
		sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
	}
	
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
			boolean hasMusic, boolean hasVideo, boolean hasVoice) {
	
		// 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Each content object is attached only when its flag is set. The image is also skipped
        // while the bitmap is still loading.
        if (hasText) {
        	weiboMessage.textObject = getTextObj();
        }
        if (hasImage && bitmap!= null) {
        	weiboMessage.imageObject = getImageObj();
        }
        if (hasWebpage) {
        	weiboMessage.mediaObject = getWebpageObj();
    	}
    	
    	// 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

		// The app key, redirect address and scope list are handed to the SDK together with any
		// stored token, for use if it has to authorize the user before sharing.
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		// With no saved token an empty string is passed to the SDK.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}

		mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
			}

			@Override
			public void onComplete(Bundle bundle) {
				// After a fresh authorization, the new token is parsed from the bundle and saved
				// so that later shares can reuse it.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), 0).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	
	@SuppressWarnings("unused")
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// The post text is the article title followed by a fixed tagline.
		textObject.text = title + " 来自@健康伙伴 (真实医生回复大家的健康问题，#两性健康#、#心理健康#都可以来这里咨询)";
		return textObject;
	}
	
	@SuppressWarnings("unused")
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		
		return imageObject;
	}
	
	@SuppressWarnings("unused")
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each webpage object gets a freshly generated GUID as its identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = TextUtils.isEmpty(content)?"健康伙伴-国内首家专注性健康的生活社区":content;
		
		if(bitmap != null)
			mediaObject.setThumbImage(bitmap);
		// Uses the same default address and description as the WeChat and QQ shares when those
		// fields are empty.
		mediaObject.actionUrl = TextUtils.isEmpty(htmlUrl)?"http://www.healthpartner.example":htmlUrl;
		mediaObject.defaultText = title;
		return mediaObject;
	}
	
	private void loadBitmap(){
		// Runs off the UI thread. With no image address, the bundled icon is decoded. Otherwise
		// the image is downloaded over an HTTP connection and decoded from the stream. Any
		// exception also falls back to the icon.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					if(TextUtils.isEmpty(imageUrl)){
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
					}else{
						MXingLog.log("share_url", imageUrl);
						URL url = new URL(imageUrl);
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					}
                }catch(Exception ex){
                	ex.printStackTrace();
                	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                }
				
			}
		}).start();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		switch(id){
			case DIALOG_LOADING:
				// The loading dialog is built by CustomDialog and shown from onCreate until the
				// page finishes or the request fails.
				dialog = CustomDialog.show(this, getString(R.string.loading), true, null);
				break;
			case DIALOG_SHARE:
				// Every share button logs a Flurry "ShareClickAction" event naming the channel,
				// runs that channel's share, then closes the dialog.
				dialog = ShareCircleDialog.show(
						this, 
						"title", 
						"content_url", 
						new ShareCircleDialog.OnCloseClickListener() {
							@Override
							public void onClick() {
								dismissDialog(DIALOG_SHARE);								
							}
						}, 
						new ShareCircleDialog.OnWeixinShareClickListener() {
							@Override
							public void onClick() {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("action", "Weixin");
								hashMap.put("article", "RecommendedArticle");
								FlurryAgent.logEvent("ShareClickAction", hashMap);
								shareWeixin();
								dismissDialog(DIALOG_SHARE);								
							}
						}, 
						new ShareCircleDialog.OnWeixinFriendShareClickListener() {
							@Override
							public void onClick() {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("action", "Weixin_Circle");
								hashMap.put("article", "RecommendedArticle");
								FlurryAgent.logEvent("ShareClickAction", hashMap);
								shareWeixinFriendCircle();
								dismissDialog(DIALOG_SHARE);								
							}
						}, 
						new ShareCircleDialog.OnSinaWeiboShareClickListener() {
							@Override
							public void onClick() {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("action", "Weibo");
								hashMap.put("article", "RecommendedArticle");
								FlurryAgent.logEvent("ShareClickAction", hashMap);
								// A Weibo app whose supported API level is below this threshold
								// gets only the webpage object; newer ones also get the text and
								// image.
								if (mWeiboShareAPI.getWeiboAppSupportAPI() < 10351) {
									sendMessage(false, false, true, false, false, false);
									 
								} else {
									sendMessage(true, true, true, false, false, false);
									
								}
								
								dismissDialog(DIALOG_SHARE);								
								
							}
						}, 
						new ShareCircleDialog.OnQQShareClickListener() {
							@Override
							public void onClick() {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("action", "QQ");
								hashMap.put("article", "RecommendedArticle");
								FlurryAgent.logEvent("ShareClickAction", hashMap);
								shareQQ();
								dismissDialog(DIALOG_SHARE);								
							}
						});
				break;
			default:
				// Any other dialog id is left to the superclass.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
}
