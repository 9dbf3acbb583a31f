package com.galvevia.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevia.R;

/**
 * ListView with pull to refresh and load more at the end. It always holds one leading header row
 * (the pull header, no height while idle), so list positions are one higher than adapter
 * positions, and a trailing footer row that shows "loading more" while load more is enabled.
 * getAdapter returns the adapter given to setAdapter, not the header wrapper.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = false;
	private boolean isLoadingMore = false;
	private int state = STATE_NORMAL;
	private float lastY = -1;
	private float pullHeight;
	private boolean isPulling = false;

	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerText;
	// height of the header once it is fully pulled out; pulling past it releases to refresh
	private int headerHeight;

	private View footerContent;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The header content sits in a container whose height follows the pull; 0 while idle.
		LinearLayout headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.BOTTOM);
		headerContent = LayoutInflater.from(context).inflate(R.layout.refreshable_list_header, null);
		headerArrow = (ImageView) headerContent.findViewById(R.id.refreshable_list_arrow);
		headerProgress = (ProgressBar) headerContent.findViewById(R.id.refreshable_list_progress);
		headerText = (TextView) headerContent.findViewById(R.id.refreshable_list_text);
		headerContent.measure(0, 0);
		headerHeight = headerContent.getMeasuredHeight();
		headerView.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		resetHeader();
		addHeaderView(headerView, null, false);

		// The footer content is GONE while load more is disabled, so the row takes no height.
		LinearLayout footerView = new LinearLayout(context);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(padding, padding, padding, padding);
		footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView footerText = new TextView(context);
		footerText.setText(R.string.loading_more);
		footerText.setPadding(padding, 0, 0, 0);
		footer.addView(footerText);
		footerView.addView(footer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent = footer;
		footerContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// the footer row is in sight: the end of the list is reached
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					startLoadMore();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		isLoadingMore = false;
		footerContent.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Folds the header away once the refresh is done; does nothing when no refresh is running.
	 */
	public void onRefreshComplete() {
		if (state == STATE_REFRESHING) {
			resetHeader();
		}
	}

	/**
	 * Lets the next arrival at the end of the list load more again.
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
	}

	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	private void startLoadMore() {
		ListAdapter adapter = getAdapter();
		if (loadMoreEnabled && !isLoadingMore && state != STATE_REFRESHING
				&& onRefreshListener != null && adapter != null && adapter.getCount() > 0) {
			isLoadingMore = true;
			onRefreshListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// no refresh starts while more is loading, as no load-more starts while refreshing
			if (refreshEnabled && !isLoadingMore && state != STATE_REFRESHING && getFirstVisiblePosition() == 0
					&& (pullHeight > 0 || deltaY > 0)) {
				if (!isPulling) {
					// the list lets go of the gesture, so no row click or long press follows
					isPulling = true;
					cancelListTouch(ev);
				}
				// the header follows half the finger's way
				pullHeight = Math.max(0, pullHeight + deltaY / 2);
				setVisibleHeaderHeight((int) pullHeight);
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (isPulling) {
				isPulling = false;
				if (state == STATE_RELEASE) {
					startRefresh();
				} else if (state == STATE_PULL) {
					resetHeader();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void startRefresh() {
		state = STATE_REFRESHING;
		setHeaderContentHeight(headerHeight);
		headerArrow.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	private void resetHeader() {
		state = STATE_NORMAL;
		pullHeight = 0;
		setHeaderContentHeight(0);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setRotation(0);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
	}

	/**
	 * Sets the pulled height and switches between "pull" and "release" once it passes the full
	 * header height.
	 */
	private void setVisibleHeaderHeight(int height) {
		setHeaderContentHeight(height);
		if (height == 0) {
			state = STATE_NORMAL;
		} else if (height >= headerHeight) {
			if (state != STATE_RELEASE) {
				state = STATE_RELEASE;
				headerArrow.setRotation(180);
				headerText.setText(R.string.pull_to_refresh_release_label);
			}
		} else if (state != STATE_PULL) {
			state = STATE_PULL;
			headerArrow.setRotation(0);
			headerText.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	private void setHeaderContentHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
	}
}
