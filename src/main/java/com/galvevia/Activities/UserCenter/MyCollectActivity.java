/*
 * Shows the signed-in user's collected doctors as a paged list with pull-to-refresh and load-more,
 * and opens a doctor's detail screen when a row is tapped. onCreate wires the list's retry,
 * refresh and load-more callbacks into loadMyCollect with different flag pairs, then starts the
 * first load. loadMyCollect guards against overlapping requests through the adapter's loading
 * flag, resets paging unless it is loading more, and sends a GetMyCollectsOperation through the
 * scheduler. Its callback trims the page, replaces or extends doctorList and advances startNum,
 * then showListView rebuilds the adapter and sets the idle or empty status.
 */
package com.galvevia.Activities.UserCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.DoctorListAdapter;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperation.WebOperationCallback;
import com.galvevia.Network.WebOperation.WebOperationRequestResult;
import com.galvevia.Network.WebOperations.GetMyCollectsOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView.ListStatus;
import com.galvevia.View.CommonListView.OnRetryLoadingListListener;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView.OnRefreshListener;

import java.util.List;

public class MyCollectActivity extends MXingNetworkActivity  {
	/**
	 * Re-read from User at the start of every load, so a changed login is picked up on the next
	 * request.
	 */
	private String userId;
	private CommonRefreshableListView commonListView;
	private static final int REQUEST_LIMIT = 20;
	private DoctorListAdapter adapter;
	/**
	 * Offset of the next page; any load other than load-more sets it to 0, and it only advances
	 * when a full page plus the extra item came back.
	 */
	private int startNum = 0;
	/**
	 * Null until the first successful response; a first page replaces it with the response list,
	 * and load-more appends to it.
	 */
	private List<DoctorDetail> doctorList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_collect_view);
		navigationBar.setTitle("我的收藏");

		commonListView = new CommonRefreshableListView(
				MyCollectActivity.this, new OnRetryLoadingListListener() {
					@Override
					public void retryLoadingList() {
						// Retry uses the same flags as the first load, so it restarts from offset
						// 0 with the LOADING status.
						loadMyCollect(false, false);
					}
				}, new OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadMyCollect(true, false);
					}

					@Override
					public void onLoadMore() {
						loadMyCollect(false, true);
					}
				});

		adapter = new DoctorListAdapter(MyCollectActivity.this);
		commonListView.getListView().setAdapter(adapter);
		commonListView.getListView().setDividerHeight(0);
		commonListView.getListView().setRefreshEnabled(true);
		commonListView.getListView().setLoadMoreEnabled(true);

		commonListView.getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list header takes the first position
				int itemPosition = position - 1;
				// Example: tapping the first doctor row gives position 1, which reads adapter item
				// 0.
				Object item = adapter.getItem(itemPosition);

				// Only DoctorDetail items open a detail screen; any other item the adapter returns
				// is ignored.
				if (item instanceof DoctorDetail) {
					DoctorDetail doctor = (DoctorDetail) item;
					ActivityUtility.gotoNewDoctorDetailActivity(context, doctor.getDoctorId());
				}
			}

		});

		loadMyCollect(false, false);
	}

	private void loadMyCollect(final boolean isRefreshing,
			final boolean isLoadingMore) {
		userId = User.getUser(context).getUserId();
		
		if (TextUtils.isEmpty(userId)) {
			Toast.makeText(MyCollectActivity.this, "网络错误,请重新登录.", Toast.LENGTH_SHORT).show();
			User.getUser(MyCollectActivity.this).setIsLoggedIn(false);
			return;
		}

		// The adapter's loading flag is also the in-flight guard: it is set before sending and
		// cleared in showListView or on failure, so a refresh or load-more made while a request is
		// pending is dropped.
		if (adapter.isLoadingMore()) {
			return;
		}
		
		adapter.setLoadingMore(true);

		// Any load other than load-more restarts from offset 0 and turns load-more back on,
		// because an earlier short page may have turned it off.
		if (!isLoadingMore) {
			startNum = 0;

			if (doctorList != null)
				doctorList.clear();

			commonListView.getListView().setLoadMoreEnabled(true);

			if (!isRefreshing) {
				commonListView.setStatus(ListStatus.LOADING,
						R.string.pull_to_refresh_refreshing_label);
			} else {
				commonListView.setStatus(ListStatus.REFRESH,
						R.string.pull_to_refresh_refreshing_label);
			}
		}

		// one extra item is requested to tell whether another page exists
		WebOperation webOperation = new GetMyCollectsOperation(userId, startNum,
				REQUEST_LIMIT + 1, new WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(
							WebOperation operation, WebOperationRequestResult data) {

						GetMyCollectsOperation.MyCollectResult result = (GetMyCollectsOperation.MyCollectResult) data.getResponseContent();
						if (result == null) {
							// A missing response body goes down the failure path with a null
							// exception.
							this.operationExecutedFailed(operation, null);
							return;
						}
						if (!TextUtils.isEmpty(result.message)) {
							Toast.makeText(context, result.message,
									Toast.LENGTH_SHORT).show();
						}
						// Example: with REQUEST_LIMIT 20, 21 items are requested; if 21 arrive,
						// the item at index 20 is dropped and startNum moves from 0 to 20; if 15
						// arrive, this is the last page and load-more is disabled.
						if (result.doctorList.size() < REQUEST_LIMIT + 1) {
							commonListView.getListView().setLoadMoreEnabled(
									false);
						} else {
							startNum = startNum + 20;

							result.doctorList.remove(20);
						}
						if (!isLoadingMore) {
							doctorList = result.doctorList;
						} else {
							doctorList.addAll(result.doctorList);
							commonListView.getListView().onLoadMoreComplete();
						}

						showListView(isLoadingMore);

						if (isRefreshing) {
							commonListView.getListView().onRefreshComplete();
						}
					}

					@Override
					public void operationExecutedFailed(WebOperation operation,
							Exception exception) {
						// Clearing the guard here lets the user retry or load more after a failed
						// request.
						adapter.setLoadingMore(false);
						// A failed first page replaces the list with the error status, while a
						// failed load-more only shows a toast and keeps the items already shown.
						if (!isLoadingMore) {
							commonListView.setStatus(ListStatus.ERROR,
									R.string.loading_fail);
						} else {
							Toast.makeText(context,
									R.string.default_network_error,
									Toast.LENGTH_SHORT).show();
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
				});

		getScheduler().sendOperation(webOperation);
	}

	private void showListView(boolean isLoadingMore) {
		// The adapter is rebuilt from the whole doctorList each time, as a single group with an
		// empty title.
		adapter.clear();
		adapter.addGroup("", doctorList);
		adapter.setLoadingMore(false);
		// A first page reattaches the adapter and scrolls to the top; load-more only relays out,
		// so the current scroll position stays where it is.
		if (!isLoadingMore) {
			commonListView.getListView().setAdapter(adapter);
			commonListView.getListView().requestLayout();
			commonListView.getListView().setSelection(0);
		} else {
			commonListView.getListView().requestLayout();
		}

		// An empty result shows the no-content status instead of an empty list.
		if (doctorList.size() > 0) {
			commonListView.setStatus(ListStatus.IDLE);
		} else {
			commonListView.setStatus(ListStatus.EMPTY, R.string.no_content);
		}
	}
}
