/*
 * Shows a whisper post with its replies in a refreshable, pageable list, and lets the user like
 * the post or a reply, reply to the post, or reply to a reply. loadPostDetail fetches the post and
 * the first page of replies, builds the header once, and fetches later pages through a separate
 * reply-list request. Every page lands in replyPostList, which showListView pushes into the
 * adapter. Adapter callbacks send likes to likePost, reply-to-reply taps to reviewReplyPost, and
 * expand taps to getAllReviewReplyPost. Liking and submitting need a logged-in user; otherwise a
 * login screen opens and onActivityResult repeats the action after a successful login.
 */
package com.galvevia.Activities.Whisper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.CircleReplyFloorPostListAdapter;
import com.galvevia.Adapters.CircleReplyFloorPostListAdapter.OnAllReviewClickListener;
import com.galvevia.Adapters.CircleReplyFloorPostListAdapter.OnContentLongClickListener;
import com.galvevia.Adapters.CircleReplyFloorPostListAdapter.OnLikeClickListener;
import com.galvevia.Adapters.CircleReplyFloorPostListAdapter.OnReviewClickListener;
import com.galvevia.Dialog.CopyContextToClipboardDialog;
import com.galvevia.Dialog.CopyContextToClipboardDialog.OnCopyContentToClipboardClickListener;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.MXingLog;
import com.galvevia.Model.CirclePost;
import com.galvevia.Model.CirclePostDetail;
import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperation.WebOperationCallback;
import com.galvevia.Network.WebOperation.WebOperationRequestResult;
import com.galvevia.Network.WebOperations.GetAllReviewReplyPostOperation.AllReviewReplyPostResult;
import com.galvevia.Network.WebOperations.GetAllReviewReplyWhisperPostOperation;
import com.galvevia.Network.WebOperations.GetCirclePostDetailOperation.CirclePostDetailResult;
import com.galvevia.Network.WebOperations.GetWhisperPostDetailOperation;
import com.galvevia.Network.WebOperations.RequestLikePostOperation.LikePostResult;
import com.galvevia.Network.WebOperations.RequestLikeWhisperPostOperation;
import com.galvevia.Network.WebOperations.RequestReplyCirclePostOperation.ReplyCirclePostResult;
import com.galvevia.Network.WebOperations.RequestReplyWhisperPostOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.TimeUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonListView.ListStatus;
import com.galvevia.View.CommonListView.OnRetryLoadingListListener;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WhisperPostDetailActivity extends MXingNetworkActivity {
	/**
	 * Ids for the managed dialogs built in onCreateDialog; each must be distinct so showDialog and
	 * dismissDialog pick the right one.
	 */
	private static final int DIALOG_LOADING = 0x01;
	private static final int DIALOG_SUBMITING = 0x02;
    private static final int DIALOG_COPY_CONTEXT_TO_CLIPBOARD = 0x03;
    
    /**
     * Request codes for the login screen; onActivityResult uses them to decide whether to resume a
     * submit or a like once login succeeds.
     */
    private static final int ACTIVITY_REQCODE_LOGIN_FOR_SUBMIT = 0x01;
    private static final int ACTIVITY_REQCODE_LOGIN_FOR_PRAISE = 0x02;
	
	public static final String EXTRAS_POST_ID = "post_id";
	
	/**
	 * Page size for reply lists; requests ask for one extra item so the code can tell whether a
	 * further page exists.
	 */
	private static final int REQUEST_LIMIT = 20;
	
	/**
	 * Offset of the next page to request; reset to 0 on a full load and advanced by REQUEST_LIMIT
	 * only when a page came back full.
	 */
	private int startNum;
	private boolean isReviewReplyPost = false;
	/**
	 * Set once the header and footer have been added; it stops them being added again and stops
	 * later loads from showing the loading dialog.
	 */
	private boolean isFloorViewInitial = false;

	private View submitView;
	private EditText editView;
	private View noReplyView;
	private CommonRefreshableListView commonListView;
	private CircleReplyFloorPostListAdapter adapter;
	
	private String postId;
	/**
	 * The top post from the detail response; it is read only when building the header.
	 */
	private CirclePost floorPost;
	/**
	 * Target of the next likePost call; kept as a field so onActivityResult can retry the like
	 * after login.
	 */
	private CircleReplyFloorPost likePost;
	/**
	 * Reply being answered in review mode; after a successful submit, its reply count is raised
	 * and its nested replies are reloaded.
	 */
	private CircleReplyFloorPost replyPost;
	/**
	 * Backing list for the adapter; a full load replaces it, load-more appends to it, and a local
	 * top-level reply is prepended to it.
	 */
	private ArrayList<CircleReplyFloorPost> replyPostList;
	
	private int reviewLength;
	private InputMethodManager inputManager;
	private String replyPostId;

	/**
	 * Text from the last long-pressed reply, read by the copy dialog.
	 */
	private String strCopyedInClipboard;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whisper_post_detail_view);

        navigationBar.setTitle("悄悄话详情");
        
        Bundle extras = getIntent().getExtras();
        // A missing extra leaves postId empty instead of null; createBasicView later parses it as
        // an integer.
        if(extras != null && extras.containsKey(EXTRAS_POST_ID)) {
        	postId = extras.getString(EXTRAS_POST_ID);
        } else {
        	postId = "";
        }
        
        inputManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        
        editView = (EditText)findViewById(R.id.edit);
        submitView = findViewById(R.id.bottom_submit);
    
        // Retry, pull-to-refresh and load-more all go through loadPostDetail; only the two flags
        // differ.
        commonListView = new CommonRefreshableListView(this, new OnRetryLoadingListListener() {
			@Override
			public void retryLoadingList() {
				loadPostDetail(false, false);				
			}
		}, new OnRefreshListener() {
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
        adapter.setIsWhisper(true);
        commonListView.getListView().setAdapter(adapter);
        replyPostList = new ArrayList<CircleReplyFloorPost>();
        
        // First full load; the loading dialog stays up until the header has been built from its
        // result.
        loadPostDetail(false,false);
        
        commonListView.getListView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// getCurrentFocus can return null when nothing has focus, so the call may
					// throw; the exception is swallowed and the keyboard is simply left alone.
					inputManager.hideSoftInputFromWindow(WhisperPostDetailActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					//focus is not availiable
				}
				// Returning false lets the list still scroll and handle taps after the keyboard is
				// hidden.
				return false;
			}
        });
        
        adapter.setOnLikeClickListener(new OnLikeClickListener() {
			@Override
			public void onClick(CircleReplyFloorPost post) {
				// Saved in a field, not passed as an argument, so the like can be replayed from
				// onActivityResult after a login.
				WhisperPostDetailActivity.this.likePost = post;
				likePost();
			}
        });
        
        adapter.setOnReviewClickListener(new OnReviewClickListener() {
			@Override
			public void onClick(CircleReplyFloorPost post) {
				reviewReplyPost(post);
			}
        });
        
        adapter.setOnAllReviewClickListener(new OnAllReviewClickListener() {
			@Override
			public void onClick(CircleReplyFloorPost post) {
				// Expanding one reply collapses every other reply, so at most one shows its full
				// nested list. Collapsing only changes the flag, so no request is sent.
				if(!post.getIsShowAllReview()) {
					for(int i = 0;i < replyPostList.size();i++) {
						if(!post.getReplyPostId().equals(replyPostList.get(i).getReplyPostId())) {
							replyPostList.get(i).setIsShowAllReview(false);
						}
					}
					// The request runs asynchronously; the flag and the loading status set just
					// below are what the adapter draws until the callback replaces them.
					getAllReviewReplyPost(post);
					post.setIsShowAllReview(true);
					// 1: loading
					post.setLoadStatus(1);
					
					((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
				} else {
					post.setIsShowAllReview(false);
					((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
				}
				
			}
		});
        
        adapter.setOnContentLongClickListener(new OnContentLongClickListener() {
			@Override
			public void onClick(String content) {
				// Stored before showDialog because onCreateDialog reads the field rather than
				// taking an argument.
				strCopyedInClipboard = content;
            	showDialog(DIALOG_COPY_CONTEXT_TO_CLIPBOARD);
			}
		});
        
        submitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
        
        editView.addTextChangedListener(new TextWatcher(){
        	@Override
        	public void afterTextChanged(Editable s) { }
        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        		MXingLog.log("reviewLength-start-after", (reviewLength + "-" + start + "-" + after));
        		// An edit starting at the last prefix character, such as deleting the colon, drops
        		// the whole prefix. Example: "@Tom:" gives reviewLength 5, and deleting index 4
        		// clears the box. The flag is cleared before setText so the nested watcher call
        		// caused by setText does not enter this branch again.
        		if(isReviewReplyPost && start == reviewLength - 1) {
        			isReviewReplyPost = false;
        			editView.setText("");
        		}
        	}
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) {     
        	}
        }); 
        
    }
    
    /**
     * Loads up to 100 nested replies of one reply from offset 0 and stores them on that reply
     * object. The adapter then shows them as loaded (status 2), or collapses them again if the
     * load fails.
     */
    private void getAllReviewReplyPost(final CircleReplyFloorPost post) {
    	String userId=User.getUser(context).getUserId();
    	getScheduler().sendOperation(new GetAllReviewReplyWhisperPostOperation(post.getReplyPostId(), userId, 0, 100, new WebOperationCallback() {

			@Override
			public void operationExecutedSuccess(WebOperation source,
					WebOperationRequestResult result) {
				AllReviewReplyPostResult resultValue = (AllReviewReplyPostResult) result.getResponseContent();
				// The server signals success with result "1"; anything else is treated as a failed
				// load.
				if (resultValue != null && resultValue.result.equals("1")) {
					post.setIsShowAllReview(true);
					// 2: loaded
					post.setLoadStatus(2);
					post.setReviewReplyPost(resultValue.replyPostList);
					((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
				} else {
					post.setIsShowAllReview(false);
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
					((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
				}
			}

			@Override
			public void operationExecutedFailed(WebOperation source,
					Exception exception) {
				post.setIsShowAllReview(false);
				Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
				((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
			}
    	}));
    }
    
	// like the selected post
	private void likePost() {
		// When not logged in, the like is deferred; likePost is called again from onActivityResult
		// with the same likePost field.
		if(!User.getUser(context).isLoggedIn()) {
			ActivityUtility.gotoRequestLoginActivity(WhisperPostDetailActivity.this, ACTIVITY_REQCODE_LOGIN_FOR_PRAISE);
		} else
		if (likePost != null) {
			// The already-liked check uses local state only, so no request is sent for a reply
			// shown as liked.
			if (!likePost.getIsLiked()) {
				String userId=User.getUser(context).getUserId();
				getScheduler().sendOperation(new RequestLikeWhisperPostOperation(likePost.getReplyPostId(), userId, new WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(WebOperation source, WebOperationRequestResult result) {
						LikePostResult resultValue = (LikePostResult) result.getResponseContent();
						if (resultValue != null && resultValue.result.equals("1")) {
							// The like count is kept as a string, so it is parsed, incremented and
							// written back; a count of "7" becomes "8".
							int likeNum = Integer.parseInt(likePost.getLikeNumber());
							likePost.setLikeNumber(String.valueOf(likeNum + 1));
							likePost.setIsLiked(true);
							((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
						} else if (resultValue != null && resultValue.result.equals("2")) {
							likePost.setIsLiked(true);
							((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
							Toast.makeText(context, "您已赞过", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void operationExecutedFailed(WebOperation source, Exception exception) {
						Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
					}
				}));
			} else {
				Toast.makeText(context, "您已赞过", Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    private void reviewReplyPost(CircleReplyFloorPost post) {
    	// Switches submit into reply-to-reply mode and records which reply it targets; submit and
    	// the text watcher both rely on these fields.
    	isReviewReplyPost = true;
    	replyPostId = post.getReplyPostId();
    	
    	replyPost = post;
    	StringBuffer editStr = new StringBuffer();
    	editStr.append("@");
    	String username = post.getUserName();
        // Uses the user name when present, otherwise the phone number as formatted by
        // HelperUtility.conversePhoneNumber.
        if(!TextUtils.isEmpty(username)) {
        	editStr.append(username);
        } else {
        	editStr.append(HelperUtility.conversePhoneNumber(post.getUserPhoneNumber()));
        }
        editStr.append(":");
        // Measured after the colon is appended, so it covers "@", the name and ":"; "@Tom:" gives
        // 5.
        reviewLength = editStr.toString().length();
        SpannableString ss = new SpannableString(editStr.toString());
        // Colours and underlines only the prefix; SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed after
        // it unstyled.
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, reviewLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), 0, reviewLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editView.setText(ss);
        
        CharSequence text = editView.getText();    
        if (text instanceof Spannable) {    
            Spannable spanText = (Spannable)text;    
            // Moves the cursor after the prefix so typing starts in the reply body.
            Selection.setSelection(spanText, text.length());    
        }
        
        editView.requestFocus();
        // The soft keyboard is requested 200 ms later from a Timer task, after requestFocus has
        // taken effect.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
            	InputMethodManager inputManager = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editView, 0);
            }
        }, 200);
    }
	
    private void submit() {
    	if(!User.getUser(this).isLoggedIn()) {
    		ActivityUtility.gotoRequestLoginActivity(WhisperPostDetailActivity.this, ACTIVITY_REQCODE_LOGIN_FOR_SUBMIT);
    	} else
    	if(isValid()) {
            // The submitting dialog is dismissed in both the success and the failure callbacks.
            showDialog(DIALOG_SUBMITING);
            
        	String userId=User.getUser(this).getUserId();
        	final String edit=editView.getText().toString();
        	String targetId;
        	if(isReviewReplyPost)
        		targetId = replyPostId;
        	else
        		targetId = postId;
        		
            getScheduler().sendOperation(new RequestReplyWhisperPostOperation(targetId, userId, edit, new WebOperationCallback() {

    			@Override
    			public void operationExecutedSuccess(WebOperation source, WebOperationRequestResult result) {
    				dismissDialog(DIALOG_SUBMITING);
    				ReplyCirclePostResult resultValue = (ReplyCirclePostResult) result.getResponseContent();
    				// A server message, when present, is shown first, before the success or
    				// failure toast.
    				if(resultValue != null && !TextUtils.isEmpty(resultValue.message)) {
    					Toast.makeText(context, resultValue.message, Toast.LENGTH_SHORT).show();
    				}
    				if (resultValue != null && resultValue.result.equals("1")) {
    					Toast.makeText(context, "回帖成功", Toast.LENGTH_SHORT).show();
    					// A reply to the post is inserted locally without reloading. A reply to a
    					// reply raises that reply's count and reloads its nested list instead.
    					if(!isReviewReplyPost) {
    	    				updateReplyView(edit, resultValue.postId);
    					} else {
    						int replyNumber = Integer.parseInt(replyPost.getReplyNumber());
    						replyPost.setReplyNumber(String.valueOf(replyNumber + 1));
    						((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
    						updateAllReplyView();
    					}
    					
    					// Clearing happens while isReviewReplyPost is still true, but the watcher
    					// only clears at index reviewLength - 1, and reviewLength is at least 2
    					// ("@:"), so it does not fire here.
    					editView.setText("");
    					isReviewReplyPost = false;
    				} else {
    					Toast.makeText(context, "回帖失败", Toast.LENGTH_SHORT).show();
    				}
    			}

    			@Override
    			public void operationExecutedFailed(WebOperation source, Exception exception) {
    				dismissDialog(DIALOG_SUBMITING);
    				Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
    			}
            }));
    	}
    }
    
	/**
	 * Does the same as expanding replyPost by hand: collapses the others, starts the nested reload
	 * and marks replyPost as loading, so the new reply appears in its list.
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
		// 1: loading
		replyPost.setLoadStatus(1);

		((BaseAdapter) commonListView.getListView().getAdapter())
				.notifyDataSetChanged();
	}
    
    /**
     * Builds the new reply locally from the logged-in user's avatar, whisper name and phone, and
     * the id returned by the server. It puts the reply first, then rebuilds the adapter from the
     * new list.
     */
    private void updateReplyView(String content, String postId) {
		ArrayList<CircleReplyFloorPost> postList = new ArrayList<CircleReplyFloorPost>();
		CircleReplyFloorPost topReplyPost = new CircleReplyFloorPost();
		topReplyPost.setUserAvatar(User.getUser(this).getUserAvatar());
		topReplyPost.setUserId(User.getUser(this).getUserId());
		topReplyPost.setUserName(User.getUser(this).getWhisperName());
		topReplyPost.setUserPhoneNumber(User.getUser(this).getPhoneNum());
		topReplyPost.setContent(content);
		topReplyPost.setCreateTime(new Date());
		topReplyPost.setReplyPostId(postId);
		// A fresh reply starts with no likes or replies; both counts are strings because likePost
		// and submit parse them.
		topReplyPost.setLikeNumber("0");
		topReplyPost.setReplyNumber("0");

		postList.add(topReplyPost);
		postList.addAll(replyPostList);
		replyPostList = postList;
		adapter.clear();
		adapter.addGroup("", replyPostList);
		commonListView.getListView().setAdapter(adapter);

		((BaseAdapter) commonListView.getListView().getAdapter())
				.notifyDataSetChanged();
		
		// noReplyView is null until the header is built, hence the check; with one reply now
		// present, the empty footer is hidden.
		if(noReplyView != null)
			noReplyView.setVisibility(View.GONE);
	}

	/**
	 * Rejects empty or short replies, showing a toast for each case. In review mode, the first
	 * reviewLength characters are cut off before checking.
	 */
	private boolean isValid() {
		String editStr = editView.getText().toString().trim();
		String validEdit = "";
		boolean valid = false;
		
		// Math.min avoids an out-of-range substring when the trimmed text is shorter than the
		// prefix. For example, "@Tom:hi" with reviewLength 5 leaves "hi".
		if(isReviewReplyPost)
			validEdit = editStr.substring(Math.min(reviewLength, editStr.length()));
		else 
			validEdit = editStr;
		
		// Empty text and text whose HelperUtility.getLenOfString length is below 4 are refused;
		// anything else passes.
		if(validEdit.length() == 0)
			Toast.makeText(context, "请输入回复内容", Toast.LENGTH_SHORT).show();
		else if(HelperUtility.getLenOfString(validEdit) < 4)
			Toast.makeText(context, "请您至少回复2个字", Toast.LENGTH_SHORT).show();
		else
			valid = true;
		return valid;
	}
    
    /**
     * refresh=false and loadMore=false is the first load or a retry; refresh=true is
     * pull-to-refresh; loadMore=true fetches the next page from startNum.
     */
    private void loadPostDetail(boolean refresh, boolean loadMore) {
    	if(!isFloorViewInitial)
    		showDialog(DIALOG_LOADING);
    	
    	// The adapter's loading flag marks a request in flight, so a second call made while a load
    	// runs sends nothing. showListView or the failure paths clear the flag.
    	if(!adapter.isLoadingMore()) {
    		adapter.setLoadingMore(true);
    		
    		// A full load restarts paging: offset 0, empty list, load-more switched back on.
    		if(!loadMore) {
    			startNum=0;
    			if(replyPostList != null)
    				replyPostList.clear();
    			
    			commonListView.getListView().setLoadMoreEnabled(true);
    			
    			if(!refresh) {
    				commonListView.setStatus(ListStatus.LOADING,R.string.pull_to_refresh_refreshing_label);
    			} else {
    				commonListView.setStatus(ListStatus.REFRESH,R.string.pull_to_refresh_refreshing_label);
    			}
    		}
        	String userId=User.getUser(context).getUserId();
			if(!loadMore) {
	    		// A full load uses the detail request, which also carries the top post needed for
	    		// the header.
	    		getScheduler().sendOperation(new GetWhisperPostDetailOperation(postId,userId,startNum,(REQUEST_LIMIT+1), new WebOperationCallback() {
	    			@Override
	    			public void operationExecutedSuccess(WebOperation source, WebOperationRequestResult result) {
	    				if(!isFloorViewInitial)
	    					dismissDialog(DIALOG_LOADING);
	    				CirclePostDetailResult resultValue = (CirclePostDetailResult)result.getResponseContent();
	    				if(resultValue != null && resultValue.result.equals("1")) {
							// A short page is the last one, so load-more is switched off. A full
							// page of 21 has its 21st item dropped and the offset raised by 20, so
							// that item is the first one of the next page.
							if (resultValue.detail.replyPostList.size() < REQUEST_LIMIT + 1) {
								commonListView.getListView().setLoadMoreEnabled(false);
							} else {
								WhisperPostDetailActivity.this.startNum += REQUEST_LIMIT;
								resultValue.detail.replyPostList.remove(REQUEST_LIMIT);
							}
	    					
	    					if(!loadMore)
	    						replyPostList = resultValue.detail.replyPostList;
	    					else {
	    						replyPostList.addAll(resultValue.detail.replyPostList);
	    						commonListView.getListView().onLoadMoreComplete();
	    					}
	    					
	    					// The header and footer are built from the first successful response
	    					// only; later refreshes update just the list.
	    					if(!isFloorViewInitial) {
		    					createBasicView(resultValue.detail);
		    					isFloorViewInitial = true;
	    					}
	    					showListView(loadMore);
	    					if(refresh) {
	    						commonListView.getListView().onRefreshComplete();
	    					}
	    				} else {
	    					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
	    					adapter.setLoadingMore(false);
	    					commonListView.setStatus(ListStatus.ERROR,R.string.loading_fail);
	    					if(refresh) {
	    						commonListView.getListView().onRefreshComplete();
	    					}
	    				}
	    			}
	    			@Override
	    			public void operationExecutedFailed(WebOperation source, Exception exception) {
	    				if(!isFloorViewInitial)
	    					dismissDialog(DIALOG_LOADING);
	    				adapter.setLoadingMore(false);
	    				if(!loadMore) {
	    					commonListView.setStatus(ListStatus.ERROR,R.string.loading_fail);
	    				} else {
	    					Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
	    					commonListView.getListView().onLoadMoreComplete();
	    				}
	    				if(refresh) {
	    					commonListView.getListView().onRefreshComplete();
	    				}
	    			}
	    		}));
			} else {
				// Later pages come from the reply-list request for the post, starting at startNum
				// and using the same 21-item page check.
				getScheduler().sendOperation(new GetAllReviewReplyWhisperPostOperation(postId, userId, startNum, (REQUEST_LIMIT+1),  new WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(WebOperation source, WebOperationRequestResult result) {
						AllReviewReplyPostResult resultValue = (AllReviewReplyPostResult)result.getResponseContent();
						if(resultValue != null && resultValue.result.equals("1")) {
							if (resultValue.replyPostList.size() < REQUEST_LIMIT + 1) {
								commonListView.getListView().setLoadMoreEnabled(false);
							} else {
								WhisperPostDetailActivity.this.startNum += REQUEST_LIMIT;
								resultValue.replyPostList.remove(REQUEST_LIMIT);
							}
	    					
	    					if(!loadMore)
	    						replyPostList = resultValue.replyPostList;
	    					else {
	    						replyPostList.addAll(resultValue.replyPostList);
	    						commonListView.getListView().onLoadMoreComplete();
	    					}
							
	    					showListView(loadMore);
	    					if(refresh) {
	    						commonListView.getListView().onRefreshComplete();
	    					}
	    				} else {
	    					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
	    					adapter.setLoadingMore(false);
	    					// On a failed result code the load-more spinner is stopped and the
	    					// flag cleared, so the user can try load-more again.
	    					commonListView.getListView().onLoadMoreComplete();
	    				}
					}

					@Override
					public void operationExecutedFailed(WebOperation source, Exception exception) {
						adapter.setLoadingMore(false);
						if(!loadMore) {
							commonListView.setStatus(ListStatus.ERROR,R.string.loading_fail);
	    				} else {
	    					Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
	    					commonListView.getListView().onLoadMoreComplete();
	    				}
	    				if(refresh) {
	    					commonListView.getListView().onRefreshComplete();
	    				}
					}
				}));
		}
    	}
    }
    
    @SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
    private void createBasicView(CirclePostDetail postDetail) {
    	floorPost = postDetail.getFloorPost();
		View headerView = LayoutInflater.from(context).inflate(R.layout.whisper_post_detail_floor_view,null);

		((TextView) headerView.findViewById(R.id.content)).setText(floorPost.getPostContent());
		((TextView) headerView.findViewById(R.id.time)).setText(TimeUtility.getRelativeTimeRepresentation(context, floorPost.getCreateTime()));
		
		TextView nameLogoView = ((TextView) headerView.findViewById(R.id.name_logo));
		// The badge shows the first character of the poster's name.
		nameLogoView.setText(floorPost.getUserName().substring(0, 1));
		((TextView) headerView.findViewById(R.id.name)).setText(floorPost.getUserName());
		// The badge background is picked from the post id modulo 4; id 10 gives 2. postId must be
		// numeric here, and a negative id gives a negative remainder, so it falls to the default
		// case.
		int id = Integer.parseInt(postId);
		switch (id % 4) {
		case 0:
			nameLogoView.setBackgroundResource(R.drawable.self_check_symptom_icon);
			break;
		case 1:
			nameLogoView.setBackgroundResource(R.drawable.self_check_disease_icon);
			break;
		case 2:
			nameLogoView.setBackgroundResource(R.drawable.self_check_male_icon);
			break;
		case 3:
			nameLogoView.setBackgroundResource(R.drawable.self_check_female_icon);
			break;
		default:
			nameLogoView.setBackgroundResource(R.drawable.self_check_symptom_icon);
		}
		View hotView = headerView.findViewById(R.id.hot_view);
		TextView hotNumView = (TextView) headerView.findViewById(R.id.hot_num);
		// The hot badge is hidden when the value is empty or "0". INVISIBLE keeps its space in the
		// layout.
		if(TextUtils.isEmpty(floorPost.getHotNum()) || floorPost.getHotNum().equals("0")) {
			hotView.setVisibility(View.INVISIBLE);
		} else {
			hotView.setVisibility(View.VISIBLE);
			hotNumView.setText(floorPost.getHotNum());
		}
		

		// Only focuses the edit box and opens the keyboard; it adds no prefix and leaves
		// isReviewReplyPost unchanged.
		headerView.findViewById(R.id.review).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editView.requestFocus();
		        Timer timer = new Timer();
		        
		        timer.schedule(new TimerTask() {
		            public void run() {
		            	InputMethodManager inputManager = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		                inputManager.showSoftInput(editView, 0);
		            }
		        }, 200);
			}
		});
		
		final ImageView likeView = (ImageView) headerView.findViewById(R.id.like);
		if(floorPost.isLiked()) {
			likeView.setImageResource(R.drawable.btn_praise_highlight);
		}
		
		headerView.findViewById(R.id.like).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps the top post's id in a temporary reply object so likePost can send the
				// like. Its count "0" is only the base for the local increment.
				CircleReplyFloorPost post = new CircleReplyFloorPost();
				post.setReplyPostId(postId);
				post.setLikeNumber("0");
				WhisperPostDetailActivity.this.likePost = post;
				likePost();
				// The icon is highlighted as soon as the click is handled, before any response
				// arrives.
				likeView.setImageResource(R.drawable.btn_praise_highlight);
			}
		});
		
		commonListView.getListView().addHeaderView(headerView);
		
		// Footer shown while there are no replies; showListView and updateReplyView hide it once
		// replies exist.
		noReplyView = LayoutInflater.from(context).inflate(R.layout.circle_post_no_reply_view,null);
		commonListView.getListView().addFooterView(noReplyView);
    }
    
    /**
     * Rebuilds the adapter from replyPostList and clears its loading flag. A full load re-sets the
     * adapter and scrolls to the top; load-more keeps the scroll position.
     */
    private void showListView(boolean loadMore) {
		adapter.clear();
		adapter.addGroup("", replyPostList);
		adapter.setLoadingMore(false);
		
		if(!loadMore) {
			commonListView.getListView().setAdapter(adapter);
			commonListView.getListView().requestLayout();
			commonListView.getListView().setSelection(0);
		} else {
			commonListView.getListView().requestLayout();
		}

		// The empty footer is only ever hidden here, never shown again; the list returns to idle
		// in both branches.
		if(replyPostList.size() > 0) {
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
			noReplyView.setVisibility(View.GONE);
		} else {
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		}
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id) {
		case DIALOG_LOADING:
				dialog = CustomDialog.show(this, getString(R.string.loading), true, null);
				break;
		case DIALOG_SUBMITING:
				dialog = CustomDialog.show(this, getString(R.string.submitting), true, null);
				break;
		case DIALOG_COPY_CONTEXT_TO_CLIPBOARD:
			dialog = CopyContextToClipboardDialog.show(this, strCopyedInClipboard, new OnCopyContentToClipboardClickListener(){
				@SuppressLint("NewApi")
				@Override
				public void onClick() {
					try {
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(strCopyedInClipboard);
					} catch(Exception e) {
						
					}
					dismissDialog(DIALOG_COPY_CONTEXT_TO_CLIPBOARD);
				}
			});
			break;
		default:dialog=super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login resumes the pending submit or like; cancelling leaves the action
		// undone. super is called only on this path.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case ACTIVITY_REQCODE_LOGIN_FOR_SUBMIT:
				submit();
				break;
			case ACTIVITY_REQCODE_LOGIN_FOR_PRAISE:
				likePost();
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
