/*
 * Shows a circle post and its paged replies, and lets the user reply to the post or to one reply,
 * like replies, copy reply text and share the post. onCreate wires the list and adapter callbacks
 * and calls loadPostDetail. The first successful response builds the header once through
 * createBasicView and fills replyPostList, which showListView then pushes into the adapter. The
 * reply, like and review flows send operations through getScheduler(), change the shared
 * CircleReplyFloorPost objects in place, then notify the adapter. Actions that need a login open
 * the login screen and are retried in onActivityResult, while sharing reads floorPost and the
 * bitmap that loadBitmap fetches after the detail loads.
 */
package com.galvevia.Activities.Circle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.CircleReplyFloorPostListAdapter;
import com.galvevia.Dialog.CopyContextToClipboardDialog;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Dialog.ShareCircleDialog;
import com.galvevia.Image.ImageLoader;
import com.galvevia.MXingLog;
import com.galvevia.Model.CirclePost;
import com.galvevia.Model.CirclePostDetail;
import com.galvevia.Model.CirclePostImage;
import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetAllReviewReplyPostOperation;
import com.galvevia.Network.WebOperations.GetCirclePostDetailOperation;
import com.galvevia.Network.WebOperations.RequestLikePostOperation;
import com.galvevia.Network.WebOperations.RequestReplyCirclePostOperation;
import com.galvevia.R;
import com.galvevia.Tencent.Util;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.TimeUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;
import com.galvevia.View.WebImageView;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IWeiboHandler.Response so that Weibo share results passed to handleWeiboResponse come
 * back to onResponse.
 */
public class CirclePostDetailActivity extends MXingNetworkActivity implements
		IWeiboHandler.Response {
	/**
	 * Intent extra with the post id; when it is missing, postId becomes empty and the detail
	 * request is still sent with it.
	 */
	public static final String EXTRAS_POST_ID = "post_id";

	/**
	 * Ids of the managed dialogs built in onCreateDialog; showDialog creates each dialog on its
	 * first use and reuses it after that.
	 */
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_SUBMITING = 2;
	private static final int DIALOG_COPY_CONTEXT_TO_CLIPBOARD = 3;
	private static final int DIALOG_SHARE = 4;

	/**
	 * Page size of the reply list, also the step by which loadPostDetail advances startNum.
	 */
	private static final int REQUEST_LIMIT = 20;
	/**
	 * Request codes for the login screen; onActivityResult uses them to retry submit or likePost
	 * once login succeeds.
	 */
	private static final int ACTIVITY_REQCODE_LOGIN_FOR_SUBMIT = 1;
	private static final int ACTIVITY_REQCODE_LOGIN_FOR_PRAISE = 2;

	private String postId;
	/**
	 * Taken from the detail in createBasicView and sent with every reply; null until the first
	 * load succeeds.
	 */
	private String circleId;
	private InputMethodManager inputManager;
	private EditText editView;
	private View submitView;
	private CommonRefreshableListView commonListView;
	private CircleReplyFloorPostListAdapter adapter;
	/**
	 * Becomes true after the first successful detail load builds the header; it gates the loading
	 * dialog and the header updates in updateReplyView.
	 */
	private boolean isFloorViewInitial = false;
	/**
	 * Replies shown in the list: replaced on a fresh load, extended on load-more, and rebuilt with
	 * the new reply first by updateReplyView.
	 */
	private ArrayList<CircleReplyFloorPost> replyPostList;
	private View noReplyView;
	private View replyView;
	private TextView replyCountView;
	/**
	 * Offset of the next page; reset to 0 on fresh loads and advanced only when a response holds a
	 * full page plus one.
	 */
	private int startNum;
	/**
	 * Target of a reply to a reply, set by reviewReplyPost and used by submit while
	 * isReviewReplyPost is true; replyPost is the same reply as an object.
	 */
	private String replyPostId;
	private CircleReplyFloorPost replyPost;
	private boolean isReviewReplyPost = false;
	private int reviewLength;
	/**
	 * The post itself from the detail; null until createBasicView runs, and read by the share
	 * methods and updateReplyView.
	 */
	private CirclePost floorPost;
	/**
	 * Share thumbnail, written by the background thread in loadBitmap.
	 */
	private Bitmap bitmap;
	/**
	 * Text for the copy dialog, set by the long-click callback before the dialog is shown.
	 */
	private String strCopyedInClipboard;
	private IWXAPI wxApi;
	/**
	 * Written on the background thread in onCreate; isWXCircleActive is true only when the
	 * installed client reports an API level above the constant checked there.
	 */
	private boolean isWXActive;
	private boolean isWXCircleActive;
	private Tencent mTencent;
	/**
	 * Shows a toast for each of the three QQ share outcomes.
	 */
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Util.toastMessage(CirclePostDetailActivity.this, "取消分享");
		}

		@Override
		public void onComplete(Object response) {
			Util.toastMessage(CirclePostDetailActivity.this, "分享成功");
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(CirclePostDetailActivity.this, "分享失败");
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.circle_post_detail_view);
		navigationBar.setTitle("帖子详情");

		// Reads the post id before anything loads, because loadPostDetail below sends it right
		// away.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(EXTRAS_POST_ID)) {
			postId = extras.getString(EXTRAS_POST_ID);
		} else {
			postId = "";
		}

		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editView = (EditText) findViewById(R.id.edit);
		submitView = findViewById(R.id.bottom_submit);

		// Retry and first loads call loadPostDetail(false, false), pull-to-refresh calls (true,
		// false), and reaching the end of the list calls (false, true).
		commonListView = new CommonRefreshableListView(this,
				new CommonListView.OnRetryLoadingListListener() {
					@Override
					public void retryLoadingList() {
						loadPostDetail(false, false);
					}
				}, new RefreshableListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadPostDetail(true, false);
					}

					@Override
					public void onLoadMore() {
						loadPostDetail(false, true);
					}
				});

		commonListView.getListView().setDividerHeight(0);
		commonListView.getListView().setVerticalScrollBarEnabled(false);
		commonListView.getListView().setRefreshEnabled(true);
		commonListView.getListView().setLoadMoreEnabled(true);
		adapter = new CircleReplyFloorPostListAdapter(this);
		commonListView.getListView().setAdapter(adapter);

		// Starts empty; the first successful response replaces it and loadPostDetail clears it on
		// every fresh load.
		replyPostList = new ArrayList<CircleReplyFloorPost>();

		// The first load shows the loading dialog, because the header does not exist yet.
		loadPostDetail(false, false);

		// Hides the keyboard on any touch of the list; getCurrentFocus can return null, and the
		// catch swallows the resulting exception. Returning false leaves scrolling and clicks to
		// the list.
		commonListView.getListView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							inputManager
									.hideSoftInputFromWindow(
											CirclePostDetailActivity.this
													.getCurrentFocus()
													.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception ex) {
						}
						return false;
					}
				});

		// The tapped reply is stored in the likePost field before the call, because likePost()
		// reads the field and not a parameter.
		adapter.setOnLikeClickListener(new CircleReplyFloorPostListAdapter.OnLikeClickListener() {
			@Override
			public void onClick(CircleReplyFloorPost post) {
				CirclePostDetailActivity.this.likePost = post;
				likePost();
			}
		});

		adapter.setOnReviewClickListener(new CircleReplyFloorPostListAdapter.OnReviewClickListener() {
			@Override
			public void onClick(CircleReplyFloorPost post) {
				reviewReplyPost(post);
			}
		});

		// Toggles one reply's full review list. Expanding collapses every other reply's list
		// first, then requests the reviews and marks this one as loading; collapsing only hides
		// the list without a request.
		adapter.setOnAllReviewClickListener(new CircleReplyFloorPostListAdapter.OnAllReviewClickListener() {
			@Override
			public void onClick(CircleReplyFloorPost post) {
				if (!post.getIsShowAllReview()) {
					for (int i = 0; i < replyPostList.size(); i++) {
						if (!post.getReplyPostId().equals(
								replyPostList.get(i).getReplyPostId())) {
							replyPostList.get(i).setIsShowAllReview(false);
						}
					}
					getAllReviewReplyPost(post);
					post.setIsShowAllReview(true);
					// 1: reviews are loading
					post.setLoadStatus(1);
					((BaseAdapter) (commonListView.getListView().getAdapter()))
							.notifyDataSetChanged();
				} else {
					post.setIsShowAllReview(false);
					((BaseAdapter) (commonListView.getListView().getAdapter()))
							.notifyDataSetChanged();
				}
			}
		});

		// A long press on reply content keeps that text and opens the copy dialog.
		adapter.setOnContentLongClickListener(new CircleReplyFloorPostListAdapter.OnContentLongClickListener() {
			@Override
			public void onClick(String content) {
				strCopyedInClipboard = content;
				showDialog(DIALOG_COPY_CONTEXT_TO_CLIPBOARD);
			}
		});

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		editView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Example: the prefix "@amy:" gives reviewLength 5; deleting the colon starts the
			// change at index 4, which ends review mode and empties the box. Any change that
			// starts at that index, such as typing just before the colon, matches as well.
			// setText("") runs this watcher again, but the flag is already false, so the clearing
			// does not repeat.
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				MXingLog.log("reviewLength-start-after", reviewLength + "-"
						+ start + "-" + after);
				// Deleting into the "@name:" prefix cancels the review reply
				if (isReviewReplyPost && (start == reviewLength - 1)) {
					isReviewReplyPost = false;
					editView.setText("");
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});

		// Builds the Weixin and QQ clients off the main thread; isWXActive, isWXCircleActive and
		// mTencent are written here, so the share methods see whatever this thread has set by the
		// time they run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				wxApi = WXAPIFactory.createWXAPI(context,
						"YOUR_WEIXIN_APP_ID", true);
				wxApi.registerApp("YOUR_WEIXIN_APP_ID");

				if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
					isWXActive = true;
					// The timeline share is allowed only above this API level, and
					// shareWeixinFriendCircle checks the resulting flag.
					if (wxApi.getWXAppSupportAPI() > 0x21020001) {
						isWXCircleActive = true;
					} else {
						isWXCircleActive = false;
					}
				} else {
					isWXActive = false;
				}

				if (mTencent == null) {
					mTencent = Tencent.createInstance(
							"YOUR_QQ_APP_ID", context);
				}
			}
		}).start();

		// The Weibo API is created on the main thread here, so onNewIntent and the share dialog
		// can use it at once.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		// When the activity is recreated, the launching intent goes to the Weibo SDK so that a
		// pending share result still reaches onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	/**
	 * Fetches the reviews of one reply, offset 0 and up to 100 of them, and stores them on that
	 * same post object, which the adapter renders. Success also records the loaded status. A bad
	 * result or a network failure collapses the list again and shows a toast. Each path notifies
	 * the adapter, so the loading row never stays on screen.
	 */
	private void getAllReviewReplyPost(final CircleReplyFloorPost post) {
		String userId = User.getUser(context).getUserId();

		getScheduler().sendOperation(
				new GetAllReviewReplyPostOperation(post.getReplyPostId(),
						userId, 0, 100, new WebOperation.WebOperationCallback() {
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperation.WebOperationRequestResult data) {
								GetAllReviewReplyPostOperation.AllReviewReplyPostResult result = (GetAllReviewReplyPostOperation.AllReviewReplyPostResult) data
										.getResponseContent();
								if (result != null
										&& result.result.equals("1")) {
									post.setIsShowAllReview(true);
									// 2: reviews are loaded
									post.setLoadStatus(2);
									post.setReviewReplyPost(result.replyPostList);
									((BaseAdapter) (commonListView
											.getListView().getAdapter()))
											.notifyDataSetChanged();
								} else {
									post.setIsShowAllReview(false);
									Toast.makeText(context, "加载失败",
											Toast.LENGTH_SHORT).show();
									((BaseAdapter) (commonListView
											.getListView().getAdapter()))
											.notifyDataSetChanged();
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation, Exception exception) {
								post.setIsShowAllReview(false);
								Toast.makeText(context,
										R.string.default_network_error,
										Toast.LENGTH_SHORT).show();
								((BaseAdapter) (commonListView.getListView()
										.getAdapter())).notifyDataSetChanged();
							}
						}));
	}

	/**
	 * Reply chosen for liking; it is kept as a field so that onActivityResult can retry the like
	 * on the same reply after login.
	 */
	private CircleReplyFloorPost likePost;

	/**
	 * Sends a like only when the user is logged in and the reply is not yet liked. On a "1" result
	 * the count string is parsed, incremented and written back, so "7" becomes "8". A null
	 * likePost after login does nothing.
	 */
	private void likePost() {
		if (!User.getUser(context).isLoggedIn()) {
			ActivityUtility.gotoRequestLoginActivity(this,
					ACTIVITY_REQCODE_LOGIN_FOR_PRAISE);
		} else if (likePost != null) {
			if (!likePost.getIsLiked()) {
				String userId = User.getUser(context).getUserId();
				getScheduler().sendOperation(
						new RequestLikePostOperation(likePost.getReplyPostId(),
								userId, new WebOperation.WebOperationCallback() {
									@Override
									public void operationExecutedSuccess(
											WebOperation operation,
											WebOperation.WebOperationRequestResult data) {
										RequestLikePostOperation.LikePostResult result = (RequestLikePostOperation.LikePostResult) data
												.getResponseContent();
										if (result != null
												&& result.result
														.equals("1")) {
											int likeNum = Integer
													.parseInt(likePost
															.getLikeNumber());
											likePost.setLikeNumber(String
													.valueOf(likeNum + 1));
											likePost.setIsLiked(true);
											((BaseAdapter) (commonListView
													.getListView().getAdapter()))
													.notifyDataSetChanged();
										} else if (result != null
												&& result.result
														.equals("2")) {
											// "2": already liked
											likePost.setIsLiked(true);
											((BaseAdapter) (commonListView
													.getListView().getAdapter()))
													.notifyDataSetChanged();

											Toast.makeText(context, "您已赞过",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "操作失败",
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void operationExecutedFailed(
											WebOperation operation,
											Exception exception) {
										Toast.makeText(context,
												R.string.default_network_error,
												Toast.LENGTH_SHORT).show();
									}
								}));
			} else {
				Toast.makeText(context, "您已赞过", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void reviewReplyPost(CircleReplyFloorPost post) {
		isReviewReplyPost = true;
		replyPostId = post.getReplyPostId();
		replyPost = post;

		StringBuffer editStr = new StringBuffer();
		editStr.append("@");
		String username = post.getUserName();
		if (!TextUtils.isEmpty(username)) {
			editStr.append(username);
		} else {
			editStr.append(HelperUtility.conversePhoneNumber(post
					.getUserPhoneNumber()));
		}
		editStr.append(":");

		reviewLength = editStr.toString().length();
		SpannableString ss = new SpannableString(editStr.toString());
		ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, reviewLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new UnderlineSpan(), 0, reviewLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		editView.setText(ss);

		// Moves the cursor past the prefix so that typing adds the reply after it.
		CharSequence text = editView.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		editView.requestFocus();

		// 延迟显示键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editView, 0);
			}
		}, 200);
	}

	/**
	 * Posts the text in the edit box as a reply. In review mode the target is the stored reply and
	 * the whole text, prefix included, is sent; otherwise the target is the post. Without a login
	 * the login screen opens, and onActivityResult calls this again when it returns OK.
	 */
	private void submit() {
		if (!User.getUser(this).isLoggedIn()) {
			ActivityUtility.gotoRequestLoginActivity(this,
					ACTIVITY_REQCODE_LOGIN_FOR_SUBMIT);
		} else if (isValid()) {
			showDialog(DIALOG_SUBMITING);
			String userId = User.getUser(this).getUserId();
			final String edit = editView.getText().toString();
			final String replyToId = isReviewReplyPost ? replyPostId : postId;

			getScheduler().sendOperation(
					new RequestReplyCirclePostOperation(replyToId, 
												circleId, userId, edit,
							new WebOperation.WebOperationCallback() {
								@Override
								public void operationExecutedSuccess(
										WebOperation operation,
										WebOperation.WebOperationRequestResult data) {
									dismissDialog(DIALOG_SUBMITING);
									RequestReplyCirclePostOperation.ReplyCirclePostResult result = (RequestReplyCirclePostOperation.ReplyCirclePostResult) data
											.getResponseContent();
									
									// The server's message, when present, is shown before the
									// success or failure toast, so two toasts can appear.
									if(result != null && !TextUtils.isEmpty(result.message)){
										Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
									}
									
									if (result != null
											&& result.result
													.equals("1")) {
										Toast.makeText(context, "回帖成功",
												Toast.LENGTH_SHORT).show();
										// A reply to the post is added to the list locally by
										// updateReplyView. A reply to a reply raises that reply's
										// count, for example from "3" to "4", and reloads its
										// reviews.
										if (!isReviewReplyPost) {
											updateReplyView(edit,
													result.postId);
										} else {
											int replyNumber = Integer
													.parseInt(replyPost
															.getReplyNumber());
											replyPost
													.setReplyNumber(String
															.valueOf(replyNumber + 1));
											((BaseAdapter) (commonListView
													.getListView().getAdapter()))
													.notifyDataSetChanged();
											updateAllReplyView();
										}
										// The prefix is at least two characters long, so this full
										// replacement starts at index 0 and does not trip the
										// watcher; review mode is ended on the next line.
										editView.setText("");
										isReviewReplyPost = false;
									} else {
										Toast.makeText(context, "回帖失败",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void operationExecutedFailed(
										WebOperation operation,
										Exception exception) {
									dismissDialog(DIALOG_SUBMITING);
									Toast.makeText(context,
											R.string.default_network_error,
											Toast.LENGTH_SHORT).show();
								}
							}));
		}
	}

	/**
	 * Does what the all-review button does, but for replyPost, so the new review appears in its
	 * expanded list.
	 */
	private void updateAllReplyView() {
		for (int i = 0; i < replyPostList.size(); i++) {
			if (!replyPost.getReplyPostId().equals(
					replyPostList.get(i).getReplyPostId())) {
				replyPostList.get(i).setIsShowAllReview(false);
			}
		}
		getAllReviewReplyPost(replyPost);
		replyPost.setIsShowAllReview(true);
		// 1: reviews are loading
		replyPost.setLoadStatus(1);
		((BaseAdapter) (commonListView.getListView().getAdapter()))
				.notifyDataSetChanged();
	}

	/**
	 * Builds the new reply from the current user's profile and puts it first. The count shown is
	 * the thread's reply count from the detail plus this reply, whatever number of pages is loaded.
	 */
	private void updateReplyView(String content, String postId) {
		ArrayList<CircleReplyFloorPost> postList = new ArrayList<CircleReplyFloorPost>();
		// The post id from the server becomes this row's reply id, so likes and reviews on the new
		// row target it.
		CircleReplyFloorPost topReplyPost = new CircleReplyFloorPost();
		topReplyPost.setUserAvatar(User.getUser(this).getUserAvatar());
		topReplyPost.setUserId(User.getUser(this).getUserId());
		topReplyPost.setUserName(User.getUser(this).getNickname());
		topReplyPost.setUserPhoneNumber(User.getUser(this).getPhoneNum());
		topReplyPost.setContent(content);
		topReplyPost.setCreateTime(new Date());
		topReplyPost.setReplyPostId(postId);
		topReplyPost.setLikeNumber("0");
		topReplyPost.setReplyNumber("0");

		postList.add(topReplyPost);
		postList.addAll(replyPostList);

		// The header and its views exist only once the detail has loaded.
		if (isFloorViewInitial) {
			// An empty count is taken as 0: empty gives 1 and "12" gives 13.
			int replyCount = TextUtils.isEmpty(floorPost.getReplyCount()) ? 1
					: Integer.parseInt(floorPost.getReplyCount()) + 1;
			floorPost.setReplyCount(String.valueOf(replyCount));
			replyView.setVisibility(View.VISIBLE);
			replyCountView
					.setText(String.format("回帖（%d）", replyCount));
		}

		replyPostList = postList;
		// The adapter is refilled and set again so that the new first row is drawn.
		adapter.clear();
		adapter.addGroup("", replyPostList);
		commonListView.getListView().setAdapter(adapter);
		((BaseAdapter) (commonListView.getListView().getAdapter()))
				.notifyDataSetChanged();
		// Once a reply exists, the footer that signals there are no replies is hidden.
		if (isFloorViewInitial)
			noReplyView.setVisibility(View.GONE);
	}

	private boolean isValid() {
		boolean result = false;
		String editStr = editView.getText().toString().trim();
		String validEdit;
		if (isReviewReplyPost) {
			// Removes the "@name:" prefix so that only the typed reply is checked. The text has
			// already been trimmed, so if it is shorter than reviewLength, nothing is left to
			// check.
			validEdit = editStr.substring(Math.min(reviewLength, editStr.length()));
		} else {
			validEdit = editStr;
		}

		if (validEdit.length() == 0) {
			Toast.makeText(context, "请输入回复内容", Toast.LENGTH_SHORT).show();
		} else if (HelperUtility.getLenOfString(validEdit) < 4) {
			Toast.makeText(context, "请您至少回复2个字", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Loads replies in one of three modes. A first load or a refresh resets startNum and the list,
	 * then asks GetCirclePostDetailOperation for the post and its first page. A load-more asks
	 * GetAllReviewReplyPostOperation for the post's replies from startNum. Both responses are
	 * paged the same way, and each path ends in showListView or clears the loading flag itself.
	 */
	private void loadPostDetail(boolean isRefresh, boolean isLoadingMore) {
		if (!isFloorViewInitial) {
			showDialog(DIALOG_LOADING);
		}
		// This flag is the only re-entry guard. Every path must clear it, either in showListView
		// or in a failure callback, or the list stops loading for good. A success reply with a
		// result other than "1" clears it as well.
		if (adapter.isLoadingMore()) {
			return;
		}
		adapter.setLoadingMore(true);
		if (!isLoadingMore) {
			startNum = 0;
			if (replyPostList != null) {
				replyPostList.clear();
			}
			// A fresh load turns load-more back on, because an earlier short page may have turned
			// it off.
			commonListView.getListView().setLoadMoreEnabled(true);
			if (!isRefresh) {
				commonListView.setStatus(
						CommonListView.ListStatus.LOADING,
						R.string.pull_to_refresh_refreshing_label);
			} else {
				commonListView.setStatus(
						CommonListView.ListStatus.REFRESH,
						R.string.pull_to_refresh_refreshing_label);
			}
		}

		// 请求帖子数据
		// One extra item is requested to tell whether more pages exist
		String userId = User.getUser(context).getUserId();
		if (!isLoadingMore) {
			getScheduler().sendOperation(
					new GetCirclePostDetailOperation(postId, userId, startNum,
							REQUEST_LIMIT+1, new WebOperation.WebOperationCallback() {
								@Override
								public void operationExecutedSuccess(
										WebOperation operation,
										WebOperation.WebOperationRequestResult data) {
									if (!isFloorViewInitial) {
										dismissDialog(DIALOG_LOADING);
									}
									GetCirclePostDetailOperation.CirclePostDetailResult result = (GetCirclePostDetailOperation.CirclePostDetailResult) data
											.getResponseContent();
									if (result != null
											&& result.result
													.equals("1")) {
										// Example: 21 items back means startNum goes from 0 to 20
										// and the 21st item is removed, so 20 are shown; 15 items
										// back turns load-more off and all 15 are shown.
										if (result.detail.replyPostList.size() < REQUEST_LIMIT+1) {
											commonListView.getListView()
													.setLoadMoreEnabled(false);
										} else {
											startNum = startNum
													+ REQUEST_LIMIT;
											result.detail.replyPostList.remove(REQUEST_LIMIT);
										}

										// isLoadingMore is always false in this branch, so the
										// page replaces the list.
										if(!isLoadingMore){
											replyPostList = result.detail.replyPostList;
										}else{
											replyPostList.addAll(result.detail.replyPostList);
											commonListView.getListView().onLoadMoreComplete();
										}

										// The header and footer are built only once; later
										// refreshes leave the header as first built.
										if (!isFloorViewInitial) {
											createBasicView(result.detail);
											isFloorViewInitial = true;
										}

										showListView(isLoadingMore);

										if (isRefresh) {
											commonListView.getListView()
													.onRefreshComplete();
										}
									} else {
										adapter.setLoadingMore(false);
										commonListView.setStatus(
												CommonListView.ListStatus.ERROR,
												R.string.loading_fail);
										if (isRefresh) {
											commonListView.getListView()
													.onRefreshComplete();
										}
										Toast.makeText(context, "获取数据失败",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void operationExecutedFailed(
										WebOperation operation,
										Exception exception) {
									// Only the first load showed the loading dialog, so only then
									// is there one to dismiss.
									if (!isFloorViewInitial) {
										dismissDialog(DIALOG_LOADING);
									}
									adapter.setLoadingMore(false);
									if (!isLoadingMore) {
										commonListView
												.setStatus(
														CommonListView.ListStatus.ERROR,
														R.string.loading_fail);
									} else {
										Toast.makeText(
												context,
												R.string.default_network_error,
												Toast.LENGTH_SHORT).show();
										commonListView.getListView()
												.onLoadMoreComplete();
									}

									if (isRefresh) {
										commonListView.getListView()
												.onRefreshComplete();
									}
								}
							}));
		} else {
			// isLoadingMore is always true in this branch, and the post id with the current
			// startNum is sent for the next page.
			getScheduler().sendOperation(
					new GetAllReviewReplyPostOperation(postId, userId,
							startNum, REQUEST_LIMIT+1, new WebOperation.WebOperationCallback() {
								@Override
								public void operationExecutedSuccess(
										WebOperation operation,
										WebOperation.WebOperationRequestResult data) {
									GetAllReviewReplyPostOperation.AllReviewReplyPostResult result = (GetAllReviewReplyPostOperation.AllReviewReplyPostResult) data
											.getResponseContent();
									if (result != null
											&& result.result
													.equals("1")) {
										if (result.replyPostList.size() < REQUEST_LIMIT+1) {
											commonListView.getListView()
													.setLoadMoreEnabled(false);
										} else {
											startNum = startNum
													+ REQUEST_LIMIT;
											result.replyPostList.remove(REQUEST_LIMIT);
										}

										// Only the append arm runs here, and it also ends the
										// load-more spinner.
										if(!isLoadingMore){
											replyPostList = result.replyPostList;
										}else{
											replyPostList.addAll(result.replyPostList);
											commonListView.getListView().onLoadMoreComplete();
										}

										showListView(isLoadingMore);

										if (isRefresh) {
											commonListView.getListView()
													.onRefreshComplete();
										}
									} else {
										// A bad result during load-more keeps the list and the
										// status as they are and only ends the spinner.
										adapter.setLoadingMore(false);
										commonListView.getListView()
												.onLoadMoreComplete();
										Toast.makeText(context, "获取数据失败",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void operationExecutedFailed(
										WebOperation operation,
										Exception exception) {
									adapter.setLoadingMore(false);
									if (!isLoadingMore) {
										commonListView
												.setStatus(
														CommonListView.ListStatus.ERROR,
														R.string.loading_fail);
									} else {
										Toast.makeText(
												context,
												R.string.default_network_error,
												Toast.LENGTH_SHORT).show();
										commonListView.getListView()
												.onLoadMoreComplete();
									}

									if (isRefresh) {
										commonListView.getListView()
												.onRefreshComplete();
									}
								}
							}));
		}

	}

	/**
	 * Builds the header from the detail: avatar, name or converted phone number, relative time,
	 * title, reply count, and either a WebView for HTML posts or text with images. It then adds
	 * the header and the no-reply footer to the list, and records circleId and floorPost first,
	 * since other methods read them.
	 */
	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
	private void createBasicView(CirclePostDetail detail) {
		circleId = detail.getCircleId();
		floorPost = detail.getFloorPost();
		// The thumbnail fetch runs on its own thread while the header is built, reading the
		// floorPost set on the line above.
		loadBitmap();

		// 创建顶部ListView
		View headerView;
		// A non-empty HTML field chooses the layout that holds the WebView; otherwise the plain
		// layout with the text and image views is used.
		if (!TextUtils.isEmpty(detail.getFloorPost().getPostHtmlContent())) {
			headerView = LayoutInflater.from(context).inflate(
					R.layout.circle_post_web_detail_floor_view, null);
		} else {
			headerView = LayoutInflater.from(context).inflate(
					R.layout.circle_post_detail_floor_view, null);
		}
		WebImageView floorAvatarView = (WebImageView) headerView
				.findViewById(R.id.floor_avatar);
		// An empty avatar URL falls back to a default image chosen from the user id.
		if (TextUtils.isEmpty(detail.getFloorPost().getUserAvatar())) {
			floorAvatarView.setImageResource(HelperUtility
					.getDefaultAvatarId(detail.getFloorPost().getUserId()));
		} else {
			floorAvatarView.setNeedEncrypt(false);
			floorAvatarView.setIsCircular(true);

			floorAvatarView.setImageURL(detail.getFloorPost().getUserAvatar());

			ImageLoader.getInstance(context).showImage(floorAvatarView);
		}
		TextView floorNameView = (TextView) headerView
				.findViewById(R.id.floor_user_name);
		if (TextUtils.isEmpty(detail.getFloorPost().getUserName())) {
			floorNameView.setText(HelperUtility.conversePhoneNumber(detail
					.getFloorPost().getUserPhoneNumber()));
		} else {
			floorNameView.setText(detail.getFloorPost().getUserName());
		}
		TextView floorCreateTimeView = (TextView) headerView
				.findViewById(R.id.floor_create_time);
		floorCreateTimeView.setText(TimeUtility.getRelativeTimeRepresentation(
				context, detail.getFloorPost().getCreateTime()));
		TextView floorTitleView = (TextView) headerView
				.findViewById(R.id.floor_title);
		if (!TextUtils.isEmpty(detail.getFloorPost().getPostTitle())) {
			floorTitleView.setText(detail.getFloorPost().getPostTitle());
		}

		replyView = headerView.findViewById(R.id.reply_view);
		replyCountView = (TextView) headerView.findViewById(R.id.reply_count);

		// An empty count or "0" hides the reply row; updateReplyView shows it again when a reply
		// is added.
		if (!TextUtils.isEmpty(detail.getFloorPost().getReplyCount())
				&& !detail.getFloorPost().getReplyCount().equals("0")) {
			replyView.setVisibility(View.VISIBLE);
			replyCountView.setText(String.format("回帖（%s）", detail
					.getFloorPost().getReplyCount()));
		} else {
			replyView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(detail.getFloorPost().getPostHtmlContent())) {// HTML
			WebView webView = (WebView) headerView.findViewById(R.id.webview);
			webView.getSettings()
					.setUserAgentString(
							"Mozilla/5.0 (Linux; U; Android 2.3.7; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// 开启DOM storage API功能
			webView.getSettings().setDomStorageEnabled(true);
			// The HTML field is passed to loadUrl, so it is loaded as a URL and not as markup.
			webView.loadUrl(detail.getFloorPost().getPostHtmlContent());
		} else {
			TextView floorContentView = (TextView) headerView
					.findViewById(R.id.floor_content);
			if (!TextUtils.isEmpty(detail.getFloorPost().getPostContent())) {
				floorContentView
						.setText(detail.getFloorPost().getPostContent());
			}

			LinearLayout imageContainer = (LinearLayout) headerView
					.findViewById(R.id.image_container);
			if (detail.getFloorPost().getImageList() == null
					|| detail.getFloorPost().getImageList().size() == 0) {
				imageContainer.setVisibility(View.GONE);
			} else {
				imageContainer.setVisibility(View.VISIBLE);
				ArrayList<CirclePostImage> imageList = detail.getFloorPost()
						.getImageList();
				for (int i = 0; i < imageList.size(); i++) {
					View view = LayoutInflater.from(context).inflate(
							R.layout.circle_post_detail_floor_image_view, null);
					WebImageView imageView = (WebImageView) view
							.findViewById(R.id.image);
					imageView.setNeedEncrypt(false);
					CirclePostImage image = imageList.get(i);
					imageView.setImageURL(image.getImageUrl());

					int screenWidth = DeviceUtility.getInstance(this)
							.getScreenWidth();
					// A width of 0 skips sizing, so the image keeps its layout's params. Example:
					// height 600, width 400 and screen 1080 give 1620, under the cap of 2160;
					// height 1200 would give 3240 and is capped at 2160. Sizes that do not parse
					// throw into the catch and keep the default size.
					if (screenWidth != 0) {
						try {
							ViewGroup.LayoutParams lp = imageView.getLayoutParams();
							lp.width = screenWidth;
							MXingLog.log("width-height", image.getImageHeight()
									+ "+" + image.getImageWidth());
							// Scale to screen width, capped at twice the width
							int height = (int) ((Float.parseFloat(image
									.getImageHeight()) / Float.parseFloat(image
									.getImageWidth())) * screenWidth);
							if (height < 2 * screenWidth) {
								lp.height = height;
							} else {
								lp.height = 2 * screenWidth;
							}
							imageView.setLayoutParams(lp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					ImageLoader.getInstance(this).showImage(imageView);
					imageContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		}

		// The header goes in above the adapter rows and the footer below them; both stay for the
		// life of the activity.
		commonListView.getListView().addHeaderView(headerView);

		// 创建尾部ListView
		noReplyView = LayoutInflater.from(context).inflate(
				R.layout.circle_post_no_reply_view, null);
		commonListView.getListView().addFooterView(noReplyView);
	}

	/**
	 * Pushes replyPostList into the adapter and clears the loading flag that loadPostDetail set,
	 * so loading can start again. A fresh load sets the adapter again and scrolls to the top,
	 * while a load-more keeps the scroll position.
	 */
	private void showListView(boolean isLoadingMore) {
		adapter.clear();
		adapter.addGroup("", replyPostList);
		adapter.setLoadingMore(false);
		if (!isLoadingMore) {
			commonListView.getListView().setAdapter(adapter);
			commonListView.getListView().requestLayout();
			commonListView.getListView().setSelection(0);
		} else {
			commonListView.getListView().requestLayout();
		}

		// Both arms set IDLE; only a non-empty list hides the no-reply footer, and an empty one
		// leaves the footer as it was.
		if (replyPostList.size() > 0) {
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
			noReplyView.setVisibility(View.GONE);
		} else {
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		}
	}

	/**
	 * Sends the post to a Weixin chat as a web page: the share URL or a fixed fallback, the title,
	 * the content or a fixed description, and the thumbnail from loadBitmap.
	 */
	private void shareWeixin() {
		if (!isWXActive) {
			Toast.makeText(context, "您尚未安装微信",Toast.LENGTH_SHORT).show();
		} else {
			// 初始化一个WXWebPageObject对象
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = !TextUtils.isEmpty(floorPost.getShareUrl()) ? floorPost.getShareUrl() : "http://www.sharesite.example";
			
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webPage);
			msg.title = floorPost.getPostTitle();
			msg.description = TextUtils.isEmpty(floorPost.getPostContent()) ? "示例应用-国内首家专注性健康的生活社区" :floorPost.getPostContent(); // 这里替换为摘要
			msg.setThumbImage(bitmap);

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webPage" + String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;

			// 调用api接口发送数据到微信
			wxApi.sendReq(req);
		}
	}

	/**
	 * Sends the same message as shareWeixin, but to the timeline scene, and it also needs
	 * isWXCircleActive.
	 */
	public void shareWeixinFriendCircle() {
		if (!isWXActive) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
		} else if (!isWXCircleActive) {
			Toast.makeText(context, "微信版本过低", Toast.LENGTH_SHORT).show();
		} else {
			// 初始化一个WXWebPageObject对象
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = !TextUtils.isEmpty(floorPost.getShareUrl()) ? floorPost.getShareUrl() : "http://www.sharesite.example";
			
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webPage);
			msg.title = floorPost.getPostTitle();
			msg.description = TextUtils.isEmpty(floorPost.getPostContent()) == true ? "示例应用-国内首家专注性健康的生活社区" :floorPost.getPostContent(); // 这里替换为摘要
			msg.setThumbImage(bitmap);

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webPage" + String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

			// 调用api接口发送数据到微信
			wxApi.sendReq(req);
		}
	}

	/**
	 * Builds the QQ share bundle from floorPost; imageUrl is added only when a share icon URL is
	 * set, and the other keys always get a value, using fallbacks for an empty URL or empty
	 * content.
	 */
	public void shareQQ() {
		Bundle params = new Bundle();
		
		params.putString("title", floorPost.getPostTitle());
		if (!TextUtils.isEmpty(floorPost.getShareIconUrl())) {
			params.putString("imageUrl",floorPost.getShareIconUrl());
		}
		params.putString("targetUrl", !TextUtils.isEmpty(floorPost.getShareUrl()) ? floorPost.getShareUrl() : "http://www.sharesite.example");
		params.putString("summary", TextUtils.isEmpty(floorPost.getPostContent()) == true ? "示例应用-国内首家专注性健康的生活社区" :floorPost.getPostContent()); // 这里替换为摘要
		params.putString("appName", "示例应用");
		params.putInt("req_type", 1);
		doShareToQQ(params);
	}

	/**
	 * mTencent is created on the background thread in onCreate, and every outcome goes to
	 * qqShareListener.
	 */
	private void doShareToQQ(final Bundle params) {
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	// Weibo
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * The Weibo client sends share results back to this activity as a new intent, which is handed
	 * to the SDK here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Any other code shows no toast.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: ok, 1: cancelled, 2: failed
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

	private void sendMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo,
				hasVoice);
	}

	/**
	 * Builds a Weibo message from the chosen text, image and webpage parts and sends it with the
	 * stored access token, or an empty token when none is saved. When the SDK's auth completes,
	 * the parsed token is saved through AccessTokenKeeper and shown in a toast.
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}

		if (hasWebpage) {
			weiboMessage.mediaObject = getWebpageObj();
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException e) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
						Toast.makeText(
								getApplicationContext(),
								"onAuthorizeComplete token = "
										+ newToken.getToken(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// The text is the post title followed by a fixed line of text.
		textObject.text = floorPost.getPostTitle()+"@示例应用 真实医生回复大家的健康问题，#两性健康#、#心理健康#都可以来这里咨询";
		return textObject;
	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// Uses the bitmap from loadBitmap as the image.
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each webpage object gets a fresh GUID as its identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = floorPost.getPostTitle();
		try {
			// Empty content gets the fixed description directly. Content under 30 characters makes
			// substring throw, so the catch sets the same fixed text. Example: 12 characters of
			// content give the fallback, 50 give their first 30.
			mediaObject.description = TextUtils.isEmpty(floorPost.getPostContent()) ? "示例应用-国内首家专注性健康的生活社区": floorPost.getPostContent().substring(0,30); // 这里替换为摘要
		} catch (Exception e) {
			mediaObject.description ="示例应用-国内首家专注性健康的生活社区"; //替换为摘要
		}
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = !TextUtils.isEmpty(floorPost.getShareUrl()) ? floorPost.getShareUrl() : "http://www.sharesite.example";
		mediaObject.defaultText = floorPost.getPostTitle();
		return mediaObject;
	}

	/**
	 * Fetches the share icon into bitmap on a new thread and falls back to the app icon when the
	 * URL is empty or any step throws, such as a network error. It reads floorPost, so it has to
	 * run after createBasicView sets that field.
	 */
	private void loadBitmap() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (TextUtils.isEmpty(floorPost.getShareIconUrl())) {
						bitmap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.icon);
					} else {
						String imageUrl = floorPost.getShareIconUrl();
						HttpURLConnection conn = (HttpURLConnection) new URL(
								imageUrl).openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
				}

			}
		}).start();
	}

	/**
	 * Builds each managed dialog by id. Each platform button on the share dialog logs a Flurry
	 * event naming the platform, runs that share, then closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOADING:
			dialog = CustomDialog.show(this,
					getString(R.string.loading), true, null);
			break;
		case DIALOG_SUBMITING:
			dialog = CustomDialog.show(this,
					getString(R.string.submitting), true, null);
			break;
		case DIALOG_COPY_CONTEXT_TO_CLIPBOARD:
			dialog = CopyContextToClipboardDialog.show(this, strCopyedInClipboard,
					new CopyContextToClipboardDialog.OnCopyContentToClipboardClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick() {
							// Copies the text held in strCopyedInClipboard when the button is
							// tapped; any failure is ignored and the dialog closes either way.
							try {
								ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(strCopyedInClipboard);
							} catch (Exception ex) {
							}
							dismissDialog(DIALOG_COPY_CONTEXT_TO_CLIPBOARD);
						}
					});
			break;
		case DIALOG_SHARE:
			dialog = ShareCircleDialog.show(this, "title", "content_url",
					new ShareCircleDialog.OnCloseClickListener(){
						@Override
						public void onClick() {
							dismissDialog(DIALOG_SHARE);
						}					
					},
					new ShareCircleDialog.OnWeixinShareClickListener(){
						@Override
						public void onClick() {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("action", "Weixin");
							hashMap.put("article", "CirclePostDetail");
							FlurryAgent.logEvent("ShareClickAction",hashMap);
							
							shareWeixin();
							dismissDialog(DIALOG_SHARE);
						}						
					},
					new ShareCircleDialog.OnWeixinFriendShareClickListener(){
						@Override
						public void onClick() {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("action", "Weixin_Circle");
							hashMap.put("article", "CirclePostDetail");
							FlurryAgent.logEvent("ShareClickAction",hashMap);
							
							shareWeixinFriendCircle();
							dismissDialog(DIALOG_SHARE);
						}						
					},
					new ShareCircleDialog.OnSinaWeiboShareClickListener(){
						@Override
						public void onClick() {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("action", "Weibo");
							hashMap.put("article", "CirclePostDetail");
							FlurryAgent.logEvent("ShareClickAction",hashMap);
							
							// Older Weibo clients only accept a webpage object
							if (mWeiboShareAPI.getWeiboAppSupportAPI() < 10351) {
								sendMessage(false, false, true, false, false, false);
							} else {
								sendMessage(true, true, true, false, false, false);
							}
							dismissDialog(DIALOG_SHARE);
						}						
					},
					new ShareCircleDialog.OnQQShareClickListener(){
						@Override
						public void onClick() {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("action", "QQ");
							hashMap.put("article", "CirclePostDetail");
							FlurryAgent.logEvent("ShareClickAction",hashMap);
							
							shareQQ();
							dismissDialog(DIALOG_SHARE);
						}						
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;

	}

	/**
	 * When the login screen returns RESULT_OK, the action that needed the login is retried;
	 * likePost reuses the reply stored in the likePost field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQCODE_LOGIN_FOR_SUBMIT:
				submit();
				break;
			case ACTIVITY_REQCODE_LOGIN_FOR_PRAISE:
				likePost();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
