/*
 * Wraps an IndexableListView together with a placeholder panel (empty_view, which holds a progress
 * bar and a tip text) and switches between them according to a ListStatus. The views are looked up
 * by fixed ids, either in an Activity or inside a given container view, so the layout must contain
 * list_view, empty_view, loading_progress and loading_tip. The current status is kept in a field
 * that setStatus writes and that the placeholder's click handler reads, so tapping the placeholder
 * asks the listener to retry only while the status is ERROR.
 */
package com.galvevia.View;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevia.R;

public class CommonListView {

	/**
	 * REFRESH differs from LOADING in that the list stays visible while the progress bar is shown.
	 */
	public enum ListStatus {
		IDLE, LOADING, ERROR, EMPTY, REFRESH
	};

	public interface OnRetryLoadingListListener {
		public void retryLoadingList();
	}

	/**
	 * Starts as IDLE, so a tap on the placeholder before any setStatus call does nothing.
	 */
	private ListStatus status = ListStatus.IDLE;
	private IndexableListView listView;
	private View emptyView;
	private ProgressBar progressBar;
	private TextView tipView;

	private OnRetryLoadingListListener listener;

	public CommonListView(Activity activity,
			OnRetryLoadingListListener listener) {
		listView = (IndexableListView) activity.findViewById(R.id.list_view);
		listView.setIndexableEnabled(false);
		emptyView = activity.findViewById(R.id.empty_view);
		progressBar = (ProgressBar) activity.findViewById(R.id.loading_progress);
		tipView = (TextView) activity.findViewById(R.id.loading_tip);
		this.listener = listener;
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == ListStatus.ERROR && CommonListView.this.listener != null) {
					CommonListView.this.listener.retryLoadingList();
				}
			}
		});
	}

	/**
	 * Here the argument is the container searched for all four ids, not the placeholder itself;
	 * the placeholder is its empty_view child.
	 */
	public CommonListView(View emptyView,
			OnRetryLoadingListListener listener) {
		listView = (IndexableListView) emptyView.findViewById(R.id.list_view);
		listView.setIndexableEnabled(false);
		this.emptyView = emptyView.findViewById(R.id.empty_view);
		this.progressBar = (ProgressBar) emptyView.findViewById(R.id.loading_progress);
		this.tipView = (TextView) emptyView.findViewById(R.id.loading_tip);
		this.listener = listener;
		this.emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == ListStatus.ERROR && CommonListView.this.listener != null) {
					CommonListView.this.listener.retryLoadingList();
				}
			}
		});
	}

	/**
	 * Resolves the tip through the list view's context, so resId must name a string resource.
	 */
	public void setStatus(ListStatus status, int resId) {
		setStatus(status, listView.getContext().getString(resId));
	}

	/**
	 * Passes a null tip, which clears the tip text in the states that set it.
	 */
	public void setStatus(ListStatus status) {
		setStatus(status, null);
	}

	/**
	 * Shows or hides the list and the placeholder together without changing status; a later
	 * setStatus call reapplies the per-state visibility.
	 */
	public void setVisibility(boolean isShow) {
		if (isShow) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	public void setStatus(ListStatus status, String tip) {
		this.status = status;
		// IDLE touches neither the progress bar nor the tip, so they keep whatever the previous
		// state left.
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

	public IndexableListView getListView() {
		return listView;
	}
}
