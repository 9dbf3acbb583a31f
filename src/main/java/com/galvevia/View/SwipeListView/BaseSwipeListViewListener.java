package com.galvevia.View.SwipeListView;

/**
 * Callbacks of RefreshableSwipeListView; every method does nothing unless overridden. Positions are
 * list positions, so they include the list's leading header row.
 */
public class BaseSwipeListViewListener {

	/**
	 * The front (content) view of the row at position was tapped.
	 */
	public void onClickFrontView(int position) {
	}

	/**
	 * The back (delete) view of the row at position was tapped.
	 */
	public void onClickBackView(int position) {
	}

	/**
	 * Rows were dismissed; positions sorted from high to low. RefreshableSwipeListView removes no
	 * rows itself, so it does not call this.
	 */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
