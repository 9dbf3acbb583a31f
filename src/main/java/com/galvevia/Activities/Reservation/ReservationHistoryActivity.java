/*
 * Shows the signed-in user's reservation history as a paged list with pull-to-refresh and
 * load-more. Each load asks for REQUEST_LIMIT + 1 rows starting at startNum. If the extra row
 * comes back, another page exists, so that row is dropped and startNum advances; otherwise
 * load-more is turned off. The adapter's loading-more flag stops requests from overlapping: it is
 * set before sending and cleared when the list is redrawn or the request fails. A first load or a
 * refresh starts again at 0 and replaces the list, while load-more appends to it.
 */
package com.galvevia.Activities.Reservation;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.ReservationHistoryListAdapter;
import com.galvevia.Model.ReservationHistory;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetReservationHistoryOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.List;

/**
 * 预约历史
 */
public class ReservationHistoryActivity extends MXingNetworkActivity {

	/**
	 * Page size; each request asks for one row more than this.
	 */
	private final static int REQUEST_LIMIT = 20;
	private List<ReservationHistory> reservationHistoryList;

	private CommonRefreshableListView commonListView;
	private ReservationHistoryListAdapter adapter;
	private String userId;

	/**
	 * Offset of the next page, advanced only when a full page plus the extra row came back.
	 */
	private int startNum = 0;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_history_view);
		
		navigationBar.setTitle("预约历史");

		commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {

			public void retryLoadingList() {

				loadReservationHistory(false, false);
			}
		}, new RefreshableListView.OnRefreshListener() {
			
			public void onRefresh() {
				
				loadReservationHistory(true, false);
			}

			public void onLoadMore() {
				loadReservationHistory(false, true);

			}
		});

		adapter = new ReservationHistoryListAdapter(this);

		commonListView.getListView().setAdapter(adapter);
		commonListView.getListView().setDividerHeight(0);

		commonListView.getListView().setRefreshEnabled(true);
		commonListView.getListView().setLoadMoreEnabled(true);

		loadReservationHistory(false, false);

	}

	/**
	 * 获取预约历史列表
	 */
	private void loadReservationHistory(final boolean isRefreshing, final boolean isLoadingMore) {
		
		userId = User.getUser(context).getUserId();
		
		// Without a user id the user is marked logged out and no request is sent.
		if(TextUtils.isEmpty(userId)){
			
			Toast.makeText(this, "网络错误,请重新登录.", Toast.LENGTH_SHORT).show();
			User.getUser(this).setIsLoggedIn(false);
			return;
		}
		
		// A request is already running, so this call is ignored; the flag stays set until
		// showListView or the failure callback clears it.
		if(adapter.isLoadingMore()){
			return;
		}
		
		adapter.setLoadingMore(true);
		

		// A first load or a refresh resets the offset, clears the old rows and re-enables
		// load-more before sending.
		if (!isLoadingMore) {
			startNum = 0;

			if (reservationHistoryList != null) {
				reservationHistoryList.clear();
			}

			commonListView.getListView().setLoadMoreEnabled(true);

			if (!isRefreshing) {
				commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
			} else {
				commonListView.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
			}

		}


		// 多请求一条，用于判断是否还有更多数据
		getScheduler().sendOperation(
				new GetReservationHistoryOperation(userId, startNum, REQUEST_LIMIT + 1, new WebOperation.WebOperationCallback() {

					public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {

						

						GetReservationHistoryOperation.ReservationHistoryResult result = (GetReservationHistoryOperation.ReservationHistoryResult) data.getResponseContent();

						if (result == null) {
							operationExecutedFailed(operation, null);
						} else {
							if (!TextUtils.isEmpty(result.message)) {
								Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
							}


							// With a limit of 20, a reply of 21 rows keeps 20 and moves startNum
							// from 0 to 20; a reply of 7 rows keeps all 7 and disables load-more.
							if (result.reservationHistoryList.size() < REQUEST_LIMIT + 1) {
								commonListView.getListView().setLoadMoreEnabled(false);
							} else {

								startNum += REQUEST_LIMIT;
								// remove(int) removes by index, here the 21st row, which served
								// only as the more-data marker.
								result.reservationHistoryList.remove(REQUEST_LIMIT);
							}

							if (!isLoadingMore) {
								// Takes the reply's list as the backing list; later load-more
								// pages are appended to it.
								reservationHistoryList = result.reservationHistoryList;
							} else {
								reservationHistoryList.addAll(result.reservationHistoryList);
								commonListView.getListView().onLoadMoreComplete();
							}
							showListView(isLoadingMore);

							if (isRefreshing) {
								commonListView.getListView().onRefreshComplete();

							}

						}
					}

					public void operationExecutedFailed(WebOperation operation, Exception exception) {
						
						adapter.setLoadingMore(false);
						
						// A failed first load or refresh shows the error status, whose retry
						// starts a fresh load; a failed load-more only shows a toast.
						if (!isLoadingMore) {
							commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
						} else {
							Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
							commonListView.getListView().onLoadMoreComplete();
							commonListView.getListView().requestLayout();

						}
						if (isLoadingMore) {

							commonListView.getListView().onLoadMoreComplete();

						}

						if (isRefreshing) {
							commonListView.getListView().onRefreshComplete();

						}


					}
				}));

	}

	private void showListView(final boolean isLoadingMore) {

		// Rebuilds the adapter from the whole list each time, and clearing the loading flag allows
		// the next request.
		adapter.clear();
		adapter.addGroup("", reservationHistoryList);
		adapter.setLoadingMore(false);

		// A first load or refresh rebinds the adapter and jumps to the top, while load-more keeps
		// the scroll position.
		if (!isLoadingMore) {
			commonListView.getListView().setAdapter(adapter);
			commonListView.getListView().requestLayout();
			commonListView.getListView().setSelection(0);
		}else{
			commonListView.getListView().requestLayout();

		}

		// An empty list after a load shows the no-content status instead of the list.
		if (reservationHistoryList.size() > 0) {
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		} else {
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
		}
	}

}
