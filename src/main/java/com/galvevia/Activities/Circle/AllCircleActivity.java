/*
 * Lists every circle in a paged list, lets the user subscribe to or unsubscribe from each row, and
 * hands the subscribed circles back to the caller when Back is pressed. loadAllCircle sends a
 * GetAllCircleOperation through the inherited scheduler. Its callback replaces or extends
 * circleList, and showListView rebuilds the adapter from that list. Subscribing needs a logged-in
 * user and reads subsCircle. Unsubscribing first asks for confirmation in a dialog, then uses
 * beforeActionCircle. Both change the Circle object in place and redraw the list, and every
 * numbered dialog is built in onCreateDialog.
 */
package com.galvevia.Activities.Circle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.CircleListAdapter;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Dialog.CustomSelectDialog;
import com.galvevia.Model.Circle;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetAllCircleOperation;
import com.galvevia.Network.WebOperations.RequestDisSubscribeCircleOperation;
import com.galvevia.Network.WebOperations.RequestSubscribeCircleOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;

/**
* 全部版块
 */
public class AllCircleActivity extends MXingNetworkActivity {
	/**
	 * Request code for the login screen; a RESULT_OK reply triggers a full reload of the list.
	 */
	private static final int ACTIVITY_REQCODE_LOGIN = 1;
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_SUBSCRIBE = 2;
	private static final int DIALOG_DISSUBSCRIBE = 3;
	private static final int DIALOG_CHECK_DISSUBSCRIBE = 4;
	/**
	 * Page size; each request asks for one more than this to tell whether another page exists.
	 */
	private static final int REQUEST_LIMIT = 200;

	private View contentView;
	private CommonRefreshableListView circleListView;
	private CircleListAdapter circleAdapter;

	private ArrayList<Circle> circleList;
	/**
	 * Circle awaiting the unsubscribe confirmation, read by that dialog's confirm button.
	 */
	private Circle beforeActionCircle;
	/**
	 * Circle being subscribed; it must be set before subscribeCircle runs, because that method
	 * reads it.
	 */
	private Circle subsCircle;
	/**
	 * Offset of the next page, reset to 0 on a fresh load and advanced only when a full page
	 * arrives.
	 */
	private int startNum;

	private CircleListAdapter.OnSubscribeCircleClickListener onSubscribeCircleClickListener = new CircleListAdapter.OnSubscribeCircleClickListener() {
		@Override
		public void onSubscribe(Circle circle) {
			if (circle.isSubscribe()) {
				// The confirmation dialog reads beforeActionCircle only when its confirm button is
				// pressed, which comes after this assignment.
				showDialog(DIALOG_CHECK_DISSUBSCRIBE);
				beforeActionCircle = circle;
			} else {
				subsCircle = circle;
				subscribeCircle();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_circle_view);
		navigationBar.setTitle("全部杏圈");

		contentView = findViewById(R.id.content_view);

		circleListView = new CommonRefreshableListView(this,
				new CommonListView.OnRetryLoadingListListener() {
					@Override
					public void retryLoadingList() {
						loadAllCircle(false, false);
					}
				}, new RefreshableListView.OnRefreshListener() {
					@Override
					public void onRefresh() {

					}

					@Override
					public void onLoadMore() {
						loadAllCircle(false, true);
					}
				});

		circleAdapter = new CircleListAdapter(this);
		circleAdapter.setOnSubscribeCircleClickListener(onSubscribeCircleClickListener);
		circleListView.getListView().setAdapter(circleAdapter);
		circleListView.getListView().setRefreshEnabled(false);
		circleListView.getListView().setLoadMoreEnabled(true);
		circleListView.getListView().setVerticalScrollBarEnabled(false);

		circleListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						// The adapter is indexed at position minus one, so the first adapter item
						// sits at list position 1.
						Object item = circleAdapter
								.getItem(position - 1);
						// Rows that are not Circle objects are ignored.
						if (item instanceof Circle) {
							Circle circle = (Circle) item;
							ActivityUtility.gotoCirclePostsView(context,
									circle.getCircleId(),
									circle.getCircleName());
						}
					}
				});

		loadAllCircle(false, false);
	}

	/**
	 * 取消订阅版块
	 */
	private void disSubscribeCircle(final Circle circle) {
		// Takes the circle as a parameter rather than reading beforeActionCircle directly.
		showDialog(DIALOG_DISSUBSCRIBE);

		final String userId = User.getUser(AllCircleActivity.this).getUserId();
		getScheduler().sendOperation(
				new RequestDisSubscribeCircleOperation(userId, circle.getCircleId(),
						new WebOperation.WebOperationCallback() {
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperation.WebOperationRequestResult data) {
								dismissDialog(DIALOG_DISSUBSCRIBE);
								RequestDisSubscribeCircleOperation.DisSubscribeCircleResult result = (RequestDisSubscribeCircleOperation.DisSubscribeCircleResult) data
										.getResponseContent();
								// A missing response body goes through operationExecutedFailed, so
								// the network-error toast appears and then the unsubscribe-failure
								// toast.
								if (result == null) {// 失败的情况
									operationExecutedFailed(operation, null);
									Toast.makeText(context,
											"取消订阅失败", Toast.LENGTH_SHORT)
											.show();
								} else {
									// The server string "1" means success; any other value is
									// reported as a failure.
									if (result.result.equals("1")) {
										Toast.makeText(
												context, "取消订阅成功",
												Toast.LENGTH_SHORT).show();

										circle.setIsSubscribe(false);
										// The subscriber count is stored as text that parseInt
										// must read as a number; for example "12" becomes "11". An
										// empty count is left unchanged.
										if (!TextUtils.isEmpty(circle.getSubscribeNumber())) {
											int subsNumber = Integer.parseInt(circle.getSubscribeNumber());
											circle.setSubscribeNumber(String.valueOf(subsNumber - 1));
										}
										((BaseAdapter) circleListView.getListView()
												.getAdapter())
												.notifyDataSetChanged();
									} else {
										Toast.makeText(
												context,
												"取消订阅失败",
												Toast.LENGTH_SHORT)
												.show();
									}
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation, Exception exception) {
								dismissDialog(DIALOG_DISSUBSCRIBE);
								Toast.makeText(context,
										R.string.default_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}));
	}

	/**
	 * 订阅版块
	 */
	private void subscribeCircle(){
		// Logged-out users go to the login screen instead. On RESULT_OK, onActivityResult reloads
		// the list rather than repeating this subscribe.
		if (!User.getUser(context).isLoggedIn()) {
			ActivityUtility.gotoRequestLoginActivity(this, ACTIVITY_REQCODE_LOGIN);
			return;
		}
		
		showDialog(DIALOG_SUBSCRIBE);

		final String userId = User.getUser(AllCircleActivity.this).getUserId();
		getScheduler().sendOperation(
				new RequestSubscribeCircleOperation(userId, subsCircle.getCircleId(),
						new WebOperation.WebOperationCallback() {
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperation.WebOperationRequestResult data) {
								dismissDialog(DIALOG_SUBSCRIBE);
								RequestSubscribeCircleOperation.SubscribeCircleResult result = (RequestSubscribeCircleOperation.SubscribeCircleResult) data
										.getResponseContent();
								if (result == null) {// 失败的情况
									operationExecutedFailed(operation, null);
									Toast.makeText(context, "订阅失败",
											Toast.LENGTH_SHORT).show();
								} else {
									// As with unsubscribing, only "1" counts as success.
									if (result.result.equals("1")) {
										Toast.makeText(context, "订阅成功",
												Toast.LENGTH_SHORT).show();
										subsCircle.setIsSubscribe(true);
										// Same in-place count update in the other direction; for
										// example "12" becomes "13".
										if (!TextUtils.isEmpty(subsCircle.getSubscribeNumber())) {
											int subsNumber = Integer.parseInt(subsCircle.getSubscribeNumber());
											subsCircle.setSubscribeNumber(String.valueOf(subsNumber + 1));
										}
										((BaseAdapter) circleListView
												.getListView().getAdapter())
												.notifyDataSetChanged();
									} else {
										Toast.makeText(context, "订阅失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation, Exception exception) {
								dismissDialog(DIALOG_SUBSCRIBE);
								Toast.makeText(context,
										R.string.default_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}));
	}

	private void loadAllCircle(final boolean isRefresh, final boolean isLoadingMore) {
		showDialog(DIALOG_LOADING);
		contentView.setVisibility(View.GONE);

		// The adapter's loading flag blocks overlapping requests. It is cleared in showListView on
		// success or in operationExecutedFailed.
		if (circleAdapter.isLoadingMore()) {// 加载中
			return;
		}
		circleAdapter.setLoadingMore(true);

		// A fresh load starts over: offset 0, old items cleared, load-more re-enabled, and a
		// loading or refresh status shown.
		if (!isLoadingMore) {
			startNum = 0;
			if (circleList != null)
				circleList.clear();

			circleListView.getListView().setLoadMoreEnabled(true);
			if (!isRefresh)
				circleListView.setStatus(CommonListView.ListStatus.LOADING,
						R.string.pull_to_refresh_refreshing_label);
			else
				circleListView.setStatus(CommonListView.ListStatus.REFRESH,
						R.string.pull_to_refresh_refreshing_label);
		}

		// 多请求一个，用来判断是否还有更多
		String userId = User.getUser(context).getUserId();
		// The callbacks capture isRefresh and isLoadingMore to decide whether to replace or append
		// and which list state to restore.
		getScheduler().sendOperation(
				new GetAllCircleOperation(userId, startNum, REQUEST_LIMIT + 1,
						new WebOperation.WebOperationCallback() {
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperation.WebOperationRequestResult data) {
								GetAllCircleOperation.AllCircleResult result = (GetAllCircleOperation.AllCircleResult) data
										.getResponseContent();
								dismissDialog(DIALOG_LOADING);
								contentView.setVisibility(View.VISIBLE);

								// A missing response body is handled exactly like a network
								// failure.
								if (result == null) {
									operationExecutedFailed(operation, null);
								} else {
									// With a limit of 200, 201 are requested. If 201 arrive, the
									// item at index 200 is dropped and startNum moves from 0 to
									// 200 for the next page. If only 150 arrive, there is nothing
									// more, so load-more is switched off.
									if (result.circleList.size() < REQUEST_LIMIT + 1) {
										circleListView.getListView()
												.setLoadMoreEnabled(false);
									} else {
										startNum += REQUEST_LIMIT;
										result.circleList.remove(REQUEST_LIMIT);// 去掉最后一个
									}

									if (!isLoadingMore) {
										// A fresh load takes the response's list as the new
										// circleList.
										AllCircleActivity.this.circleList = result.circleList;
									} else {
										AllCircleActivity.this.circleList
												.addAll(result.circleList);
										// 如果是加载更多，请求后删除底部
										circleListView.getListView()
												.onLoadMoreComplete();
									}

									// Rebuilds the adapter and clears the loading flag, so a later
									// request can start.
									showListView(isLoadingMore);

									if (isRefresh)
										circleListView.getListView()
												.onRefreshComplete();
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation, Exception exception) {
								dismissDialog(DIALOG_LOADING);
								contentView.setVisibility(View.VISIBLE);
								// Clearing the flag here lets the retry or load-more path send a
								// new request.
								circleAdapter.setLoadingMore(false);

								// A failed fresh load shows the error status, whose retry calls
								// loadAllCircle(false, false). A failed load-more only shows a
								// toast and keeps the rows already loaded.
								if (!isLoadingMore) {
									circleListView.setStatus(CommonListView.ListStatus.ERROR,
											R.string.loading_fail);
								} else {
									Toast.makeText(context,
											R.string.default_network_error,
											Toast.LENGTH_SHORT).show();
									circleListView.getListView().onLoadMoreComplete();
								}
								if (isRefresh)
									circleListView.getListView()
											.onRefreshComplete();
							}
						}));
	}

	private void showListView(boolean isLoadingMore) {
		// Each time, the adapter is rebuilt from the whole of circleList as one group with an
		// empty title, not just the new page.
		circleAdapter.clear();
		circleAdapter.addGroup("", circleList);

		circleAdapter.setLoadingMore(false);

		// Only a fresh load reattaches the adapter and scrolls to the top, so load-more keeps the
		// scroll position.
		if (!isLoadingMore) {
			circleListView.getListView().setAdapter(circleAdapter);
			circleListView.getListView().setSelection(0);
		}
		circleListView.getListView().requestLayout();

		// With no circles, the list shows the empty-content status instead of idle.
		if (circleList.size() > 0)
			circleListView.setStatus(CommonListView.ListStatus.IDLE);
		else
			circleListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled, and super.onActivityResult is called only in that
		// case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQCODE_LOGIN:
				loadAllCircle(false, false);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOADING:
			dialog = CustomDialog.show(this, getString(R.string.loading), true,
					null);
			break;
		case DIALOG_SUBSCRIBE:
			dialog = CustomDialog.show(this, getString(R.string.submitting), true,
					null);
			break;
		case DIALOG_DISSUBSCRIBE:
			dialog = CustomDialog.show(this, getString(R.string.dis_subscribing),
					true, null);
			break;
		// Confirming runs disSubscribeCircle on beforeActionCircle and then closes the dialog.
		// Cancel or the negative button only close it.
		case DIALOG_CHECK_DISSUBSCRIBE:
			dialog = CustomSelectDialog.show(this, getString(R.string.dis_subscribing_info),
					getString(R.string.dis_subscribing_sub_info), true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dismissDialog(DIALOG_CHECK_DISSUBSCRIBE);
						}
					}, new CustomSelectDialog.OnPositiveButtonClickListener() {
						@Override
						public void onClick() {
							disSubscribeCircle(beforeActionCircle);
							dismissDialog(DIALOG_CHECK_DISSUBSCRIBE);
						}
					}, new CustomSelectDialog.OnNegativeButtonClickListener() {
						@Override
						public void onClick() {
							dismissDialog(DIALOG_CHECK_DISSUBSCRIBE);
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Collects the circles currently marked subscribed, including changes made on this screen, or
	 * returns an empty list when nothing has loaded.
	 */
	private ArrayList<Circle> getMyCircles() {
		ArrayList<Circle> myCircles = new ArrayList<Circle>();
		for (int i = 0; circleList != null && i < circleList.size(); i++) {
			if (circleList.get(i).isSubscribe()) {
				myCircles.add(circleList.get(i));
			}
		}
		
		return myCircles;
	}

	@Override
	public void onBackPressed() {
		ArrayList<Circle> myCircles = getMyCircles();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("my_circles", myCircles);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}
