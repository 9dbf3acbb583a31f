/*
 * Shows three tabs of the user's own circle activity, each a swipeable, pull-to-refresh list with
 * its own post list and adapter at the same index. onCreate builds the views and listeners for
 * every tab. It then calls showTab, which picks the active tab, sets postType and loads that tab
 * if its list is still empty. loadCircleNews fetches pages from the server in batches. Swiping a
 * row reveals a delete action handled by deleteNews, which removes the row locally before it sends
 * the delete request. The current tab is shared state: deleteNews reads tabPosition, and every
 * request sends whatever postType the last showTab set.
 */
package com.galvevia.Activities.Circle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.CircleReplyPostListAdapter;
import com.galvevia.Model.CircleReplyPost;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetMyCircleNewsOperation;
import com.galvevia.Network.WebOperations.RequestDeleteCirclePostOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableSwipeListView;
import com.galvevia.View.RefreshableSwipeListView;
import com.galvevia.View.SwipeListView.BaseSwipeListViewListener;

import java.util.ArrayList;

public class CircleNewsActivity extends MXingNetworkActivity {
	/**
	 * Number of tabs; each parallel list below holds one entry per tab, indexed 0 to TAB_SIZE - 1.
	 */
	private static final int TAB_SIZE = 3;
	/**
	 * Page size; each request asks for one item more than this.
	 */
	private static final int BATCH_SIZE = 20;

	private static final int DIALOG_LONG_CLICK = 1;

	/**
	 * Posts per tab, kept index-aligned with adapterList, listViewList, panelList and the two
	 * navigation lists.
	 */
	private ArrayList<ArrayList<CircleReplyPost>> postsList = new ArrayList<ArrayList<CircleReplyPost>>();

	private ArrayList<View> naviViewList = new ArrayList<View>();
	private ArrayList<CommonRefreshableSwipeListView> listViewList = new ArrayList<CommonRefreshableSwipeListView>();
	private ArrayList<CircleReplyPostListAdapter> adapterList = new ArrayList<CircleReplyPostListAdapter>();
	private ArrayList<View> panelList = new ArrayList<View>();
	private ArrayList<TextView> naviTitleViewList = new ArrayList<TextView>();

	public static final String ACTION_FROMALERT = "com.meixing.app.Activities.Circle.CircleNewsActivity.FROMALERT";

	public static final String EXTRAS_TAB_POSITION = "tab_position";

	/**
	 * Index of the visible tab, set by showTab and read by deleteNews to pick the list, the id and
	 * the delete type.
	 */
	private int tabPosition;

	/**
	 * Server-side type of the visible tab: 1, 2 or 3 for tabs 0, 1 and 2. It is set in showTab and
	 * sent by every loadCircleNews call.
	 */
	private int postType = 1;

	/**
	 * Offset of the latest request: 0 for a reload, or the tab's current list size when loading
	 * more; it is also used to place the scroll position after load-more.
	 */
	private int startNum;

	/**
	 * True when launched through the alert action; onBackPressed then opens the tab host instead
	 * of finishing normally.
	 */
	private boolean fromPull = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_news_view);
		navigationBar.setTitle("杏圈消息");

		Intent intent = getIntent();
		// Opening from the alert clears the user's new-reply flag.
		if (ACTION_FROMALERT.equals(intent.getAction())) {
			User.getUser(context).setHasNewReply(false);
			fromPull = true;

		}

		// Missing extras or a missing key fall back to the first tab.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRAS_TAB_POSITION))
			tabPosition = bundle.getInt(EXTRAS_TAB_POSITION);
		else
			tabPosition = 0;

		// The per-tab lists and adapters must exist before the loop below wires listeners that
		// index into them.
		for (int i = 0; i < TAB_SIZE; i++) {
			postsList.add(new ArrayList<CircleReplyPost>());
			adapterList.add(new CircleReplyPostListAdapter(this));
		}

		naviViewList.add(findViewById(R.id.navi_my_post));
		naviViewList.add(findViewById(R.id.navi_my_reply));
		naviViewList.add(findViewById(R.id.navi_reply_me));
		naviTitleViewList.add((TextView) findViewById(R.id.navi_my_post_title));
		naviTitleViewList
				.add((TextView) findViewById(R.id.navi_my_reply_title));
		naviTitleViewList
				.add((TextView) findViewById(R.id.navi_reply_me_title));
		panelList.add(findViewById(R.id.my_post_list_view));
		panelList.add(findViewById(R.id.my_reply_list_view));
		panelList.add(findViewById(R.id.reply_me_list_view));

		for (int i = 0; i < TAB_SIZE; i++) {
			// Final copy so each anonymous listener keeps this tab's index.
			final int index = i;
			naviViewList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});

			// Retry and pull-to-refresh both reload from offset 0; load-more appends to the tab.
			listViewList.add(new CommonRefreshableSwipeListView(panelList
					.get(index),
					new CommonListView.OnRetryLoadingListListener() {
						@Override
						public void retryLoadingList() {
							loadCircleNews(false, index);
						}
					},
					new RefreshableSwipeListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							loadCircleNews(false, index);
						}

						@Override
						public void onLoadMore() {
							loadCircleNews(true, index);
						}
					}));

			listViewList.get(index).getListView()
					.setAdapter(adapterList.get(index));
			listViewList.get(index).getListView().setDividerHeight(0);

			// The swipe offset is the screen width minus the delete-button width in pixels, e.g.
			// 1080 - 200 = 880.
			float offsetLeft = DeviceUtility.getInstance(context)
					.getScreenWidth()
					- getResources().getDimension(R.dimen.item_delete_width);
			listViewList.get(index).getListView().setOffsetLeft(offsetLeft);
			listViewList.get(index).getListView()
					.setSwipeListViewListener(new BaseSwipeListViewListener() {

						@Override
						public void onClickFrontView(int position) {
							// The list position is one higher than the adapter index, so 1 is
							// subtracted. An item that is not a post leads back instead.
							Object temp = adapterList.get(index).getItem(
									position - 1);
							if (temp instanceof CircleReplyPost) {
								CircleReplyPost selectedPost = (CircleReplyPost) temp;
								ActivityUtility.gotoCirclePostDetailActivity(
										context, selectedPost.getPostId());
							} else {
								onBackPressed();
							}
						}

						@Override
						public void onDismiss(int[] reverseSortedPositions) {
						}

						@Override
						public void onClickBackView(int position) {
							// The toast and the local removal happen before the server answers.
							Toast.makeText(context, "已删除帖子", Toast.LENGTH_SHORT)
									.show();

							deleteNews(position);
						}
					});
		}

		showTab(tabPosition);
	}

	/**
	 * Maps list position to index position - 1 in the current tab's posts. It removes that post,
	 * rebuilds the adapter from the remaining list, closes the swiped item, then sends the delete
	 * request; the server's answer leaves the list as it is.
	 */
	private void deleteNews(int position) {
		CircleReplyPost selectedPost = postsList.get(tabPosition).get(
				position - 1);
		
		postsList.get(tabPosition).remove(position - 1);
		adapterList.get(tabPosition).clear();
		adapterList.get(tabPosition).addGroup("", postsList.get(tabPosition));
		adapterList.get(tabPosition).notifyDataSetChanged();

		listViewList.get(tabPosition).getListView().closeOpenedItems();

		// Tab 0 deletes by post id with type 1; the other two tabs delete by reply id with type 2.
		String post_id = null;
		int delete_type = 1;
		if (tabPosition == 0) {
			delete_type = 1;
		} else {
			delete_type = 2;
		}

		if (tabPosition == 0) {
			post_id = selectedPost.getPostId();
		} else {
			post_id = selectedPost.getReplyId();
		}

		getScheduler().sendOperation(
				new RequestDeleteCirclePostOperation(post_id, delete_type,
						new WebOperation.WebOperationCallback() {
							@Override
							public void operationExecutedSuccess(
									WebOperation webRequest,
									WebOperation.WebOperationRequestResult requestResult) {
								RequestDeleteCirclePostOperation.DeleteCirclePostResult result = (RequestDeleteCirclePostOperation.DeleteCirclePostResult) requestResult
										.getResponseContent();
								if (result != null) {
									if (result.result.equals("1")) {
									} else {

									}
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation webRequest, Exception e) {
							}
						}));
	}

	/**
	 * Selects the given tab's navigation, recolours its title and shows its panel while hiding the
	 * others. A tab is loaded only while its list is empty, so returning to a loaded tab sends no
	 * request.
	 */
	private void showTab(int position) {
		tabPosition = position;

		if (position == 0) {
			postType = 1;
		} else if (position == 1) {
			postType = 2;
		} else {
			postType = 3;
		}

		for (int i = 0; i < naviViewList.size(); i++) {
			if (position == i) {
				naviViewList.get(i).setSelected(true);
				naviTitleViewList.get(i).setTextColor(
						getResources().getColor(R.color.text_white));
				panelList.get(i).setVisibility(View.VISIBLE);
				if (postsList.get(i).size() == 0) {
					loadCircleNews(false, i);
				}
			} else {
				naviTitleViewList.get(i).setTextColor(
						getResources().getColor(R.color.text_home_item_content));
				naviViewList.get(i).setSelected(false);
				panelList.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * loadingMore appends from the current list size; otherwise the tab reloads
	 * from offset 0 and shows the loading state.
	 */
	private void loadCircleNews(final boolean loadingMore, final int position) {
		// The tab's list is not touched here; it is cleared only when a successful reload response
		// arrives, so a failed reload leaves the old rows in place.
		startNum = 0;
		if (loadingMore) {
			startNum = postsList.get(position).size();
		} else {
			listViewList.get(position).setStatus(CommonListView.ListStatus.LOADING,
					R.string.pull_to_refresh_refreshing_label);
			listViewList.get(position).getListView().setLoadMoreEnabled(true);
		}

		String userId = User.getUser(this).getUserId();
		// one extra item is requested to tell whether more pages exist
		getScheduler().sendOperation(
				new GetMyCircleNewsOperation(userId, postType, startNum,
						BATCH_SIZE + 1, new WebOperation.WebOperationCallback() {
							@Override
							public void operationExecutedSuccess(
									WebOperation webRequest,
									WebOperation.WebOperationRequestResult requestResult) {
								GetMyCircleNewsOperation.MyCircleNewsResult result = (GetMyCircleNewsOperation.MyCircleNewsResult) requestResult
										.getResponseContent();
								if (result == null) {
									operationExecutedFailed(webRequest, null);
								} else {

									// A reload replaces the tab's contents only at this point,
									// after the response has arrived.
									if (!loadingMore) {
										postsList.get(position).clear();
									}

									// Fewer than BATCH_SIZE + 1 items, e.g. 15, means this is the
									// last page. A full 21 means more exist, and the extra item at
									// index 20 is dropped so that 20 are kept.
									if (result.postList.size() < (BATCH_SIZE + 1)) {
										adapterList.get(position).setHasMore(
												false);
										listViewList.get(position)
												.getListView()
												.setLoadMoreEnabled(false);
									} else {
										result.postList.remove(BATCH_SIZE);
										adapterList.get(position).setHasMore(
												true);
										listViewList.get(position)
												.getListView()
												.setLoadMoreEnabled(true);
									}

									postsList.get(position).addAll(
											result.postList);

									// The adapter is rebuilt from the whole tab list and
									// reattached, which puts the list back at its start.
									if (postsList.get(position).size() > 0) {
										listViewList.get(position).setStatus(
												CommonListView.ListStatus.IDLE);

										adapterList.get(position).clear();
										adapterList.get(position).addGroup("",
												postsList.get(position));
										listViewList.get(position)
												.getListView()
												.setAdapter(
														adapterList
																.get(position));

										// After load-more the view scrolls back near the old end:
										// with startNum 20 the selection is 18.
										if (loadingMore) {
											listViewList
													.get(position)
													.getListView()
													.setSelection(
															startNum - 2);
										}

									} else {
										listViewList
												.get(position)
												.setStatus(
														CommonListView.ListStatus.EMPTY,
														R.string.no_content);
									}

									// Both the refresh and load-more indicators are ended,
									// whichever one started the request.
									adapterList.get(position)
											.setLoadingMore(false);
									listViewList.get(position).getListView()
											.onRefreshComplete();
									listViewList.get(position).getListView()
											.onLoadMoreComplete();
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation webRequest, Exception e) {
								// A failed load-more keeps the existing rows and status; only a
								// reload switches to the error state.
								if (!loadingMore) {
									listViewList.get(position).setStatus(
											CommonListView.ListStatus.ERROR,
											R.string.loading_fail);
								}
								adapterList.get(position).setLoadingMore(false);
								listViewList.get(position).getListView()
										.onRefreshComplete();
								listViewList.get(position).getListView()
										.onLoadMoreComplete();
							}
						}));

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		return super.onCreateDialog(id);
	}

	@Override
	public void onBackPressed() {
		// A launch from the alert may have no screen beneath it, so back opens the tab host at its
		// Circle tab.
		if (fromPull) {
			ActivityUtility.gotoTabHostActivity(this, 2);
		} else {
			super.onBackPressed();
		}
	}

}
