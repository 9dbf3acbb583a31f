/*
 * Does the same status-driven switching between list and placeholder as CommonListView, applied to
 * a RefreshableListView, and reuses that class's ListStatus and retry listener. Each constructor
 * pair looks up list_view, empty_view, loading_progress and loading_tip by id, either in an
 * Activity or inside a container view, and also hands an optional refresh listener to the list.
 * setStatus records the status and sets visibility; the placeholder's click handler reads that
 * status and calls retryLoadingList only in ERROR, and getStatus lets callers query it.
 */
package com.galvevia.View;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevia.R;
import com.galvevia.View.CommonListView.ListStatus;
import com.galvevia.View.CommonListView.OnRetryLoadingListListener;
import com.galvevia.View.RefreshableListView.OnRefreshListener;

public class CommonRefreshableListView {

	private ListStatus status = ListStatus.IDLE;
	private RefreshableListView listView;
	private View emptyView;
	private ProgressBar progressBar;
	private TextView tipView;

	private OnRetryLoadingListListener listener;

	/**
	 * Delegates with a null refresh listener, which is passed straight to setOnRefreshListener.
	 */
	public CommonRefreshableListView(Activity activity, OnRetryLoadingListListener listener) {
		this(activity, listener, null);
	}

	public CommonRefreshableListView(Activity activity, OnRetryLoadingListListener listener,
			OnRefreshListener onRefreshListener) {
		listView = (RefreshableListView) activity.findViewById(R.id.list_view);
		listView.setOnRefreshListener(onRefreshListener);
		emptyView = activity.findViewById(R.id.empty_view);
		progressBar = (ProgressBar) activity.findViewById(R.id.loading_progress);
		tipView = (TextView) activity.findViewById(R.id.loading_tip);
		this.listener = listener;
		// The handler reads status at click time, so it follows later setStatus calls rather than
		// the state at construction.
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == ListStatus.ERROR && CommonRefreshableListView.this.listener != null) {
					CommonRefreshableListView.this.listener.retryLoadingList();
				}
			}
		});
	}

	public CommonRefreshableListView(View emptyView, OnRetryLoadingListListener listener) {
		this(emptyView, listener, null);
	}

	/**
	 * The first argument is the container searched for every id; the field emptyView is its
	 * empty_view child.
	 */
	public CommonRefreshableListView(View emptyView, OnRetryLoadingListListener listener,
			OnRefreshListener onRefreshListener) {
		listView = (RefreshableListView) emptyView.findViewById(R.id.list_view);
		listView.setOnRefreshListener(onRefreshListener);
		this.emptyView = emptyView.findViewById(R.id.empty_view);
		this.progressBar = (ProgressBar) emptyView.findViewById(R.id.loading_progress);
		this.tipView = (TextView) emptyView.findViewById(R.id.loading_tip);
		this.listener = listener;
		this.emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == ListStatus.ERROR && CommonRefreshableListView.this.listener != null) {
					CommonRefreshableListView.this.listener.retryLoadingList();
				}
			}
		});
	}

	public ListStatus getStatus() {
		return status;
	}

	/**
	 * The resource is turned into text with the list view's context before the String overload
	 * runs.
	 */
	public void setStatus(ListStatus status, int resId) {
		setStatus(status, listView.getContext().getString(resId));
	}

	public void setStatus(ListStatus status) {
		setStatus(status, null);
	}

	/**
	 * Example: after setStatus(ERROR, "Network error") the list is GONE and the placeholder shows
	 * the text without a spinner, and a tap triggers retryLoadingList; switching to LOADING keeps
	 * the placeholder but shows the spinner and stops taps from retrying.
	 */
	public void setStatus(ListStatus status, String tip) {
		this.status = status;
		// IDLE leaves the progress bar and the tip untouched.
		if (status == ListStatus.IDLE) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else if (status == ListStatus.EMPTY) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipView.setText(tip);
		} else if (status == ListStatus.LOADING) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tipView.setText(tip);
		} else if (status == ListStatus.ERROR) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipView.setText(tip);
		} else if (status == ListStatus.REFRESH) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipView.setText(tip);
		}
	}

	public RefreshableListView getListView() {
		return listView;
	}
}
