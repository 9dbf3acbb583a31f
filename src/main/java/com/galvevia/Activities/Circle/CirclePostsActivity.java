/*
 * Lists the posts of one circle, whose id and name come from the launch extras, in a
 * pull-to-refresh list paged REQUEST_LIMIT at a time. loadCirclePostsData handles the first load,
 * refresh, retry and load-more. The adapter's loading flag acts as a guard, so a call made while a
 * request is pending is dropped, and startNum tracks the next offset. The post button goes to post
 * creation, through login first when the user is logged out, and a successful creation reloads
 * from the start. Each resume logs a timed analytics event tagged with the circle id.
 */
package com.galvevia.Activities.Circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.CirclePostListAdapter;
import com.galvevia.Model.CirclePost;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetCirclePostsOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class CirclePostsActivity extends MXingNetworkActivity {


	private CommonRefreshableListView commonListView;
	
	/**
	 * Page size; each request asks for one item more than this.
	 */
	private static final int REQUEST_LIMIT = 20;
	
	/**
	 * Offset of the next request. It is reset to 0 on reload and advanced by REQUEST_LIMIT only
	 * when a full page plus the extra item came back.
	 */
	private int startNum;

	private CirclePostListAdapter adapter;

	/**
	 * Current posts: null until the first successful load, then replaced on reload and appended to
	 * on load-more.
	 */
	private ArrayList<CirclePost> postList;

	private static final int ACTIVITY_REQCODE_LOGIN_FOR_CREATE_POST = 1;

	private static final int ACTIVITY_REQCODE_CREATE_POST = 2;

	public static final String EXTRAS_CIRCLE_NAME = "circle_name";

	public static final String EXTRAS_CIRCLE_ID = "circle_id";

	private String circleName;
	
	private String circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_posts_view);
		navigationBar.setTitle("圈子社区");
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRAS_CIRCLE_ID)) {
			circleId = bundle.getString(EXTRAS_CIRCLE_ID);
		}
		if (bundle != null && bundle.containsKey(EXTRAS_CIRCLE_NAME)) {
			circleName = bundle.getString(EXTRAS_CIRCLE_NAME);
		}
		
		// A circle name, when given, replaces the default title.
		if (!TextUtils.isEmpty(circleName))
			navigationBar.setTitle(circleName);
		
		this.navigationBar.setRightButton("发帖", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCreatePost();
			}
		});

		commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {
			@Override
			public void retryLoadingList() {
				loadCirclePostsData(false, false);
			}
		}, new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadCirclePostsData(true, false);
			}

			@Override
			public void onLoadMore() {
				loadCirclePostsData(false, true);
			}
		});

		commonListView.getListView().setDividerHeight(0);
		commonListView.getListView().setLoadMoreEnabled(true);
		commonListView.getListView().setRefreshEnabled(true);
		adapter = new CirclePostListAdapter(this);
		commonListView.getListView().setAdapter(adapter);

		commonListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list position is one higher than the adapter index; both post types
						// open the same detail screen.
						Object temp = adapter.getItem(position - 1);

						if (temp instanceof CirclePost) {
							CirclePost selectedPost = (CirclePost) temp;
							if (selectedPost.getType() == 1) {
								ActivityUtility.gotoCirclePostDetailActivity(
										context, selectedPost.getPostId());
							} else {
								ActivityUtility.gotoCirclePostDetailActivity(
										context, selectedPost.getPostId());
							}
						}
					}
				});
		
		loadCirclePostsData(false, false);
	}

	private void gotoCreatePost() {
		// A logged-out user goes to login first; onActivityResult calls this again once login
		// returns OK.
		if (User.getUser(context).isLoggedIn()) {
			ActivityUtility.gotoCreateCirclePostActivity(this, circleId, circleName, ACTIVITY_REQCODE_CREATE_POST);
		} else {
			ActivityUtility.gotoRequestLoginActivity(this,
					ACTIVITY_REQCODE_LOGIN_FOR_CREATE_POST);
		}
	}

	/**
	 * isRefresh marks a pull-to-refresh, which shows the REFRESH status instead of LOADING;
	 * isLoadingMore appends from startNum instead of starting over.
	 */
	private void loadCirclePostsData(final boolean isRefresh, final boolean isLoadingMore) {
		if (adapter.isLoadingMore())
			return;

		adapter.setLoadingMore(true);
		// Any load that is not load-more restarts from offset 0 and empties the current posts.
		if (!isLoadingMore) {
			startNum = 0;
			if (postList != null)
				postList.clear();

			commonListView.getListView().setLoadMoreEnabled(true);
			if (!isRefresh)
				commonListView.setStatus(CommonListView.ListStatus.LOADING,
						R.string.pull_to_refresh_refreshing_label);
			else
				commonListView.setStatus(CommonListView.ListStatus.REFRESH,
						R.string.pull_to_refresh_refreshing_label);
		}

		// one extra item is requested to tell whether more pages exist
		getScheduler().sendOperation(new GetCirclePostsOperation(circleId, startNum, REQUEST_LIMIT + 1, new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation webRequest, WebOperation.WebOperationRequestResult requestResult) {
				GetCirclePostsOperation.CirclePostsResult result = (GetCirclePostsOperation.CirclePostsResult) requestResult.getResponseContent();
				if(result == null) {
					operationExecutedFailed(webRequest, null);
				} else {
					// For example, 21 items advance startNum by 20 and the extra item is removed;
					// 12 items turn load-more off and leave startNum unchanged.
					if (result.postList.size() < (REQUEST_LIMIT + 1)) {
						commonListView.getListView().setLoadMoreEnabled(false);
					}
					else {
						startNum += REQUEST_LIMIT;
						result.postList.remove(REQUEST_LIMIT);
					}
					
					// A reload takes the response's own list object as postList.
					if(!isLoadingMore) {
						postList = result.postList;
					} else {
						postList.addAll(result.postList);
						commonListView.getListView().onLoadMoreComplete();
					}
					
					showListView(isLoadingMore);
					
					if (isRefresh)
						commonListView.getListView().onRefreshComplete();
				}
			}

			@Override
			public void operationExecutedFailed(WebOperation webRequest, Exception e) {
				// Failure clears the guard. A first load or refresh shows the error state, while
				// load-more shows a toast and keeps the rows.
				adapter.setLoadingMore(false);
				if (!isLoadingMore) {
					commonListView.setStatus(CommonListView.ListStatus.ERROR,
							R.string.loading_fail);
				} else {
					Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
					commonListView.getListView().onLoadMoreComplete();
				}
				if (isRefresh)
					commonListView.getListView().onRefreshComplete();
			}
		}));
	}

	
	/**
	 * Rebuilds the adapter from postList and clears the loading guard. A full load reattaches the
	 * adapter and scrolls to the top, while load-more only re-lays out, keeping the scroll
	 * position.
	 */
	private void showListView(boolean isLoadingMore) {
		adapter.clear();
		adapter.addGroup("", postList);
		adapter.setLoadingMore(false);
		if (!isLoadingMore) {
			commonListView.getListView().setAdapter(adapter);
			commonListView.getListView().requestLayout();
			commonListView.getListView().setSelection(0);
		} else {
			commonListView.getListView().requestLayout();
		}
		
		if (postList.size() > 0)
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		else
			commonListView.setStatus(CommonListView.ListStatus.EMPTY,
					R.string.no_content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled.
		if (resultCode == Activity.RESULT_OK)	{
			switch (requestCode) {
			case ACTIVITY_REQCODE_LOGIN_FOR_CREATE_POST:
				gotoCreatePost();
				break;
			case ACTIVITY_REQCODE_CREATE_POST:
				// Post creation may return a circle id and name, which replace the current ones
				// before the list reloads.
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey(EXTRAS_CIRCLE_ID)) {
					circleId = bundle.getString(EXTRAS_CIRCLE_ID);
				}
				if (bundle != null && bundle.containsKey(EXTRAS_CIRCLE_NAME)) {
					circleName = bundle.getString(EXTRAS_CIRCLE_NAME);
					navigationBar.setTitle(circleName);
				}
				loadCirclePostsData(false, false);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With true as the third argument, Flurry starts a timed event, tagged with the circle id.
		HashMap<String, String> businessData = new HashMap<String, String>();
		businessData.put("circleId", circleId);
		FlurryAgent.logEvent("CirclePostListTimeAnalysis", businessData, true);
	}
	
}
