/*
 * Shows the current user's whisper news in three tabs. Each tab keeps its post list, adapter,
 * navigation view, title and panel at the same index across parallel lists. onCreate builds those
 * lists, wires each tab's retry, refresh and load-more callbacks to loadCircleNews and its swipe
 * clicks to the detail screen or deleteNews, then calls showTab. showTab sets tabPosition and
 * postType, and loadCircleNews sends that postType in its request. Pages of 20 are fetched by
 * asking for 21 and using the extra item only as a has-more signal.
 */
package com.galvevia.Activities.Whisper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.CircleReplyPostListAdapter;
import com.galvevia.Model.CircleReplyPost;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetMyCircleNewsOperation;
import com.galvevia.Network.WebOperations.GetMyWhisperNewsOperation;
import com.galvevia.Network.WebOperations.RequestDeleteCirclePostOperation;
import com.galvevia.Network.WebOperations.RequestDeleteWhisperPostOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableSwipeListView;
import com.galvevia.View.RefreshableSwipeListView;
import com.galvevia.View.SwipeListView.BaseSwipeListViewListener;

import java.util.ArrayList;

public class WhisperNewsActivity extends MXingNetworkActivity {
	public static final String EXTRAS_TAB_POSITION = "tab_position";
	public static final String ACTION_FROMALERT = "com.meixing.app.Activities.Whisper.WhisperNewsActivity.FROMALERT";

	private static final int BATCH_SIZE = 20;
	private static final int TAB_SIZE = 3;
	private static final int DIALOG_LONG_CLICK = 1;

	/**
	 * One post list per tab, indexed by tab position; the adapters and list views below use the
	 * same indices.
	 */
	private ArrayList<ArrayList<CircleReplyPost>> postsList = new ArrayList<ArrayList<CircleReplyPost>>();
	private ArrayList<View> naviViewList = new ArrayList<View>();
	private ArrayList<CommonRefreshableSwipeListView> listViewList = new ArrayList<CommonRefreshableSwipeListView>();
	private ArrayList<CircleReplyPostListAdapter> adapterList = new ArrayList<CircleReplyPostListAdapter>();
	private ArrayList<View> panelList = new ArrayList<View>();
	private ArrayList<TextView> naviTitleViewList = new ArrayList<TextView>();

	/**
	 * The tab now shown; deleteNews also uses it to pick which list and adapter to change.
	 */
	private int tabPosition;
	private int postType = 1;
	/**
	 * Offset of the most recent request, read again by that request's success callback to place
	 * the selection after loading more.
	 */
	private int startNum;
	/**
	 * Set only when the activity is started with the alert action; onBackPressed then goes to the
	 * tab host instead of finishing normally.
	 */
	private boolean fromPull = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.circle_news_view);
		navigationBar.setTitle("悄悄话消息");

		// Opening from the alert clears the user's new-reply flag.
		if (ACTION_FROMALERT.equals(getIntent().getAction())) {
			User.getUser(context).setHasNewReply(false);
			fromPull = true;
		}

		Bundle extras = getIntent().getExtras();

		// With no extras or no tab key, the first tab is shown.
		if (extras != null && extras.containsKey(EXTRAS_TAB_POSITION)) {
			tabPosition = extras.getInt(EXTRAS_TAB_POSITION);
		} else {
			tabPosition = 0;
		}

		// Every tab gets an empty list and adapter before any view is wired, because showTab and
		// the callbacks index straight into these lists.
		for (int i = 0; i < TAB_SIZE; ++i) {
			postsList.add(new ArrayList<CircleReplyPost>());
			adapterList.add(new CircleReplyPostListAdapter(this));
		}
		// The three views, titles and panels must be added in the same order (my post, my reply,
		// reply me) so index i refers to one tab in all lists.
		naviViewList.add((View) findViewById(R.id.navi_my_post));
		naviViewList.add((View) findViewById(R.id.navi_my_reply));
		naviViewList.add((View) findViewById(R.id.navi_reply_me));

		naviTitleViewList.add((TextView) findViewById(R.id.navi_my_post_title));
		naviTitleViewList.add((TextView) findViewById(R.id.navi_my_reply_title));
		naviTitleViewList.add((TextView) findViewById(R.id.navi_reply_me_title));

		panelList.add((View) findViewById(R.id.my_post_list_view));
		panelList.add((View) findViewById(R.id.my_reply_list_view));
		panelList.add((View) findViewById(R.id.reply_me_list_view));

		for (int i = 0; i < TAB_SIZE; ++i) {
			// Copied to a final local so the anonymous listeners capture this tab's index.
			final int index = i;
			naviViewList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			// Retry and pull-to-refresh both reload from offset 0, and only load-more appends to
			// the tab's list.
			listViewList.add(new CommonRefreshableSwipeListView(
					panelList.get(i), new CommonListView.OnRetryLoadingListListener() {
						@Override
						public void retryLoadingList() {
							loadCircleNews(false, index);
						}
					}, new RefreshableSwipeListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							loadCircleNews(false, index);
						}

						@Override
						public void onLoadMore() {
							loadCircleNews(true, index);
						}
					}));
			
			listViewList.get(i).getListView().setAdapter(adapterList.get(index));
			listViewList.get(i).getListView().setDividerHeight(0);
			// The swipe offset is the screen width less the delete item width, e.g. 1080 − 180 =
			// 900 px.
			float offsetLeft = DeviceUtility.getInstance(context).getScreenWidth() - getResources().getDimension(R.dimen.item_delete_width);
			listViewList.get(i).getListView().setOffsetLeft(offsetLeft);
			listViewList.get(i).getListView().setSwipeListViewListener(new BaseSwipeListViewListener() {
				@Override
				public void onClickFrontView(int position) {
					// The swipe list's position is one ahead of the adapter index, so position - 1
					// is looked up. An item that is not a post leads to onBackPressed.
					Object item = (Object) ((CircleReplyPostListAdapter) adapterList.get(index)).getItem(position - 1);
					if (item instanceof CircleReplyPost) {
						CircleReplyPost post = (CircleReplyPost) item;

						ActivityUtility.gotoWhisperPostDetailActivity(context, post.getPostId());
					} else {
						onBackPressed();
					}
				}

				@Override
				public void onClickBackView(int position) {
					Toast.makeText(context, "已删除帖子", Toast.LENGTH_SHORT).show();
					deleteNews(position);
				}

				@Override
				public void onDismiss(int[] reverseSortedPositions) {

				}
			});
		}

		showTab(tabPosition);
	}

	private void deleteNews(int position) {
		// The same position - 1 shift applies here. The row is removed from the local list and the
		// adapter is rebuilt from it before the delete request is sent.
		CircleReplyPost post = postsList.get(tabPosition).get(position - 1);
		postsList.get(tabPosition).remove(position - 1);

		adapterList.get(tabPosition).clear();
		adapterList.get(tabPosition).addGroup("", postsList.get(tabPosition));
		adapterList.get(tabPosition).notifyDataSetChanged();
		listViewList.get(tabPosition).getListView().closeOpenedItems();

		// The first tab deletes by post id with type 1. The other two tabs delete by reply id with
		// type 2.
		int type = tabPosition == 0 ? 1 : 2;
		String postId = "";
		if (tabPosition == 0) {
			postId = post.getPostId();
		} else {
			postId = post.getReplyId();
		}

		getScheduler().sendOperation(new RequestDeleteWhisperPostOperation(postId, type, new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult requestResult) {
				RequestDeleteCirclePostOperation.DeleteCirclePostResult result = 
					(RequestDeleteCirclePostOperation.DeleteCirclePostResult) requestResult.getResponseContent();
				if (result != null) {
					result.result.equals("1");
				}
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
			}
		}));
	}

	/**
	 * Positions 0, 1 and 2 map to postType 1, 2 and 3. Any other value also gets 3.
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
				naviTitleViewList.get(i).setTextColor(getResources().getColor(R.color.text_white));
				panelList.get(i).setVisibility(View.VISIBLE);

				// A tab loads only while its list is empty, so returning to a filled tab keeps its
				// rows. A tab whose last load came back empty reloads each time it is shown.
				if (postsList.get(i).size() == 0) {
					loadCircleNews(false, i);
				}
			} else {
				naviTitleViewList.get(i).setTextColor(getResources().getColor(R.color.text_home_item_content));
				naviViewList.get(i).setSelected(false);
				panelList.get(i).setVisibility(View.GONE);
			}
		}
	}

	private void loadCircleNews(final boolean loadingMore, final int position) {
		// A fresh load starts at 0, shows the loading status and re-enables load-more. Load-more
		// starts at the current size, e.g. 20 rows give startNum 20.
		startNum = 0;

		if (loadingMore) {
			startNum = postsList.get(position).size();
		} else {
			listViewList.get(position)
					.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
			listViewList.get(position).getListView().setLoadMoreEnabled(true);
		}

		String userId = User.getUser(this).getUserId();
		// one extra item is requested to detect whether more pages exist
		getScheduler().sendOperation(new GetMyWhisperNewsOperation(userId, postType, startNum, BATCH_SIZE + 1,
				new WebOperation.WebOperationCallback() {
					@Override
					public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult requestResult) {
						GetMyCircleNewsOperation.MyCircleNewsResult result = (GetMyCircleNewsOperation.MyCircleNewsResult) requestResult
								.getResponseContent();

						if (result != null) {
							// A fresh load clears the list only once a response arrives, so the
							// old rows stay visible while the request is pending.
							if (!loadingMore) {
								postsList.get(position).clear();
							}

							// Fewer than 21 items means this is the last page. Exactly 21 drops
							// the item at index 20, keeping 20, and leaves load-more on.
							if (result.postList.size() < BATCH_SIZE + 1) {
								adapterList.get(position).setHasMore(false);
								listViewList.get(position).getListView().setLoadMoreEnabled(false);
							} else {
								result.postList.remove(BATCH_SIZE);
								adapterList.get(position).setHasMore(true);
								listViewList.get(position).getListView().setLoadMoreEnabled(true);
							}

							postsList.get(position).addAll(result.postList);
							if (postsList.get(position).size() > 0) {
								listViewList.get(position)
										.setStatus(CommonListView.ListStatus.IDLE);
								// The adapter is refilled from the whole accumulated list and set
								// on the list view again.
								adapterList.get(position).clear();
								adapterList.get(position).addGroup("", postsList.get(position));
								listViewList.get(position).getListView()
										.setAdapter(adapterList.get(position));
								// After loading more, the selection moves two rows above the old
								// end, e.g. startNum 20 selects row 18.
								if (loadingMore) {
									listViewList.get(position).getListView()
											.setSelection(startNum - 2);
								}
							} else {
								listViewList.get(position).setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
							}

							adapterList.get(position).setLoadingMore(false);
							listViewList.get(position).getListView().onRefreshComplete();
							listViewList.get(position).getListView().onLoadMoreComplete();
						} else {
							// A null response is handled like a failed request.
							operationExecutedFailed(operation, null);
						}
					}

					@Override
					public void operationExecutedFailed(WebOperation operation, Exception exception) {
						// A failed load-more leaves the list's status unchanged. Both paths end
						// the refresh and load-more indicators.
						if (!loadingMore) {
							listViewList.get(position)
									.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
						}
						adapterList.get(position).setLoadingMore(false);
						listViewList.get(position).getListView().onRefreshComplete();
						listViewList.get(position).getListView().onLoadMoreComplete();
					}
				}
		));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	/**
	 * From an alert there may be no screen below, so back goes to the tab host's whisper tab.
	 */
	@Override
	public void onBackPressed() {
		if (fromPull) {
			ActivityUtility.gotoTabHostActivity(this, 3);
		} else {
			super.onBackPressed();
		}
	}
}
