/*
 * Applies the same ListStatus state machine as CommonRefreshableListView to a
 * RefreshableSwipeListView, and accepts that list's own OnRefreshListener type. Views are found by
 * id in an Activity or in a container view. setStatus switches the list, placeholder, spinner and
 * tip, and the stored status gates the placeholder's retry-on-tap, which fires only in ERROR and
 * only when a retry listener was given.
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
import com.galvevia.View.RefreshableSwipeListView.OnRefreshListener;

public class CommonRefreshableSwipeListView {

	/**
	 * Shared between setStatus, getStatus and the placeholder's click handler; starts as IDLE.
	 */
	private ListStatus status = ListStatus.IDLE;
	private RefreshableSwipeListView listView;
	private View emptyView;
	private ProgressBar progressBar;
	private TextView tipView;

	private OnRetryLoadingListListener listener;

	public CommonRefreshableSwipeListView(Activity activity, OnRetryLoadingListListener listener) {
		this(activity, listener, null);
	}

	/**
	 * The cast on list_view requires that id to be a RefreshableSwipeListView in this layout,
	 * otherwise a ClassCastException is thrown.
	 */
	public CommonRefreshableSwipeListView(Activity activity, OnRetryLoadingListListener listener,
			OnRefreshListener onRefreshListener) {
		listView = (RefreshableSwipeListView) activity.findViewById(R.id.list_view);
		listView.setOnRefreshListener(onRefreshListener);
		emptyView = activity.findViewById(R.id.empty_view);
		progressBar = (ProgressBar) activity.findViewById(R.id.loading_progress);
		tipView = (TextView) activity.findViewById(R.id.loading_tip);
		this.listener = listener;
		// A null retry listener is allowed; taps in ERROR are then ignored.
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == ListStatus.ERROR && CommonRefreshableSwipeListView.this.listener != null) {
					CommonRefreshableSwipeListView.this.listener.retryLoadingList();
				}
			}
		});
	}

	public CommonRefreshableSwipeListView(View emptyView, OnRetryLoadingListListener listener) {
		this(emptyView, listener, null);
	}

	/**
	 * The parameter emptyView names the container searched for all ids, while this.emptyView
	 * becomes its empty_view child.
	 */
	public CommonRefreshableSwipeListView(View emptyView, OnRetryLoadingListListener listener,
			OnRefreshListener onRefreshListener) {
		listView = (RefreshableSwipeListView) emptyView.findViewById(R.id.list_view);
		listView.setOnRefreshListener(onRefreshListener);
		this.emptyView = emptyView.findViewById(R.id.empty_view);
		this.progressBar = (ProgressBar) emptyView.findViewById(R.id.loading_progress);
		this.tipView = (TextView) emptyView.findViewById(R.id.loading_tip);
		this.listener = listener;
		this.emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == ListStatus.ERROR && CommonRefreshableSwipeListView.this.listener != null) {
					CommonRefreshableSwipeListView.this.listener.retryLoadingList();
				}
			}
		});
	}

	public ListStatus getStatus() {
		return status;
	}

	/**
	 * Looks up the string with the list view's context and forwards it to the String overload.
	 */
	public void setStatus(ListStatus status, int resId) {
		setStatus(status, listView.getContext().getString(resId));
	}

	/**
	 * Passes a null tip, which clears the tip text in every state except IDLE.
	 */
	public void setStatus(ListStatus status) {
		setStatus(status, null);
	}

	/**
	 * REFRESH keeps the list visible and the placeholder hidden while switching the progress bar
	 * on and updating the tip.
	 */
	public void setStatus(ListStatus status, String tip) {
		this.status = status;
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

	/**
	 * Returns the list found at construction; its status display is still controlled here through
	 * setStatus.
	 */
	public RefreshableSwipeListView getListView() {
		return listView;
	}
}
