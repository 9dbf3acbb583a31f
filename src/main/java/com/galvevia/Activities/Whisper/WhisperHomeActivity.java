/*
 * The whisper home list, with pull-to-refresh and paged load-more. loadData asks
 * GetWhisperPostsOperation for REQUEST_LIMIT+1 posts from startNum and uses the extra item to
 * detect further pages. A successful result replaces postList (fresh load or refresh) or extends
 * it (load-more), and showListView rebuilds the adapter from it. The adapter's loading-more flag
 * also acts as the guard against overlapping requests. The navigation buttons open news or post
 * creation, going through login first when needed and resuming in onActivityResult. Back needs two
 * presses within two seconds to close the screen.
 */
package com.galvevia.Activities.Whisper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.WhisperPostListAdapter;
import com.galvevia.Model.WhisperPost;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetWhisperPostsOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;

public class WhisperHomeActivity extends MXingNetworkActivity {
    /**
     * Request codes passed to the login screen; onActivityResult matches them to resume the action
     * that triggered the login.
     */
    private static final int ACTIVITY_REQCODE_LOGIN_FOR_NEWS = 2;
    private static final int ACTIVITY_REQCODE_LOGIN_FOR_CREATE_POST = 1;
    /**
     * Page size; each request asks for one more item than this.
     */
    private static final int REQUEST_LIMIT = 20;

    private CommonRefreshableListView commonListView;
    private ArrayList<WhisperPost> postList;
    private WhisperPostListAdapter adapter;
    /**
     * Offset of the next page to fetch. It is reset to 0 on a fresh load and advanced only when
     * the extra item shows that more posts exist.
     */
    private int startNum;

    /**
     * Time of the back press that last showed the exit hint. Starting at 0 means the first press
     * always shows the hint.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whisper_home_view);

        navigationBar.setTitle("悄悄话");

        navigationBar.setLeftBackViewVisibility(View.GONE);
        navigationBar.setLeftButton(R.drawable.icon_navi_topbar_whisper_msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoWhisperNews();
            }
        });
        navigationBar.setRightButton("发帖", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCreatePost();
            }
        });


        // Retry runs a plain load with the full LOADING status, pull-down runs a refresh, and
        // reaching the list end runs a load-more.
        commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadData(false, false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true, false);
            }

            @Override
            public void onLoadMore() {
                loadData(false, true);
            }
        });
        commonListView.getListView().setDividerHeight(0);
        commonListView.getListView().setLoadMoreEnabled(true);
        commonListView.getListView().setRefreshEnabled(true);
        adapter = new WhisperPostListAdapter(this);
        commonListView.getListView().setAdapter(adapter);
        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The click position is shifted down by one before the adapter lookup; the
                // instanceof check ignores rows that are not posts.
                Object obj = adapter.getItem(index - 1);
                if (obj instanceof WhisperPost) {
                    WhisperPost post = (WhisperPost) obj;
                    ActivityUtility.gotoWhisperPostDetailActivity(context, post.postId);
                }
            }
        });

        loadData(false, false);

        // ===== 设置花名主要代码
        User user = User.getUser(context);
        // Only logged-in users with no cached alias get the prompt. It is checked once per
        // onCreate, so it does not react to an alias set later while this screen stays alive.
        if (user.isLoggedIn() && TextUtils.isEmpty(User.getUser(context).getWhisperName())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("美杏儿小助手");
            builder.setMessage("这里是匿名的哦。发八卦、爆料、吐槽只显示花名，没人知道你的身份，可安全啦！");
            builder.setPositiveButton("设置花名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityUtility.gotoSetWhisperNameActivity(context);
                }
            });
            builder.show();
        }
        // ===== 设置花名主要代码
    }

    private void gotoCreatePost() {
        User user = User.getUser(context);
        if (user.isLoggedIn()) {
            ActivityUtility.gotoCreateWhisperActivity(context);
        } else {
            // If login returns RESULT_OK, onActivityResult calls gotoCreatePost again, which then
            // finds the user logged in.
            ActivityUtility.gotoRequestLoginActivity(WhisperHomeActivity.this, ACTIVITY_REQCODE_LOGIN_FOR_CREATE_POST);
        }
    }

    private void gotoWhisperNews() {
        User user = User.getUser(context);
        if (user.isLoggedIn()) {
            ActivityUtility.gotoWhisperNewsActivity(context);
        } else {
            ActivityUtility.gotoRequestLoginActivity(WhisperHomeActivity.this, ACTIVITY_REQCODE_LOGIN_FOR_NEWS);
        }
    }

    private void loadData(final boolean isRefresh, final boolean isLoadingMore) {
        // The flag is set before sending and cleared in the failure callback or in showListView,
        // so at most one request runs at a time. Calls made while a request is in flight are
        // dropped.
        if (adapter.isLoadingMore()) {
            return;
        }
        adapter.setLoadingMore(true);
        // A fresh load or refresh starts over from offset 0, empties the old list and turns
        // load-more back on, in case the previous last page had turned it off.
        if (!isLoadingMore) {
            // load list
            startNum = 0;
            if (postList != null) {
                postList.clear();
            }
            commonListView.getListView().setLoadMoreEnabled(true);
            if (!isRefresh) {
                commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
            } else {
                commonListView.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
            }
        }
        String uId = User.getUser(context).getUserId();
        // one extra item is requested to tell whether more pages exist
        getScheduler().sendOperation(new GetWhisperPostsOperation(uId, startNum, REQUEST_LIMIT+1, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                GetWhisperPostsOperation.WhisperPostsResult r = (GetWhisperPostsOperation.WhisperPostsResult) result.getResponseContent();
                if (r == null) {
                    operationExecutedFailed(op, null);
                } else {
                    // Example: with REQUEST_LIMIT 20, a reply of 21 posts means more exist, so
                    // startNum goes from 0 to 20 and the 21st post (index 20) is dropped. A reply
                    // of 7 marks the last page: load-more is disabled and startNum is unchanged.
                    if (r.postList.size() < REQUEST_LIMIT+1) {
                        commonListView.getListView().setLoadMoreEnabled(false);
                    } else {
                        startNum += REQUEST_LIMIT;
                        r.postList.remove(REQUEST_LIMIT);
                    }
                    // A fresh load or refresh takes the returned list as postList; load-more
                    // appends to the existing list and ends the footer spinner.
                    if (!isLoadingMore) {
                        postList = r.postList;
                    } else {
                        postList.addAll(r.postList);
                        commonListView.getListView().onLoadMoreComplete();
                    }
                    showListView(isLoadingMore);
                    if (isRefresh) {
                        commonListView.getListView().onRefreshComplete();
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception e) {
                // Clearing the guard lets retry, refresh or load-more send a new request.
                adapter.setLoadingMore(false);
                if (!isLoadingMore) {
                    commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
                } else {
                    Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                    commonListView.getListView().onLoadMoreComplete();
                }
                if (isRefresh) {
                    commonListView.getListView().onRefreshComplete();
                }
            }
        }));
    }

    private void showListView(boolean isLoadingMore) {
        // The adapter is rebuilt each time from the whole postList as one group with an empty
        // title, and the in-flight guard is released.
        adapter.clear();
        adapter.addGroup("", postList);
        adapter.setLoadingMore(false);
        if (!isLoadingMore) { // load list
            // After a fresh load, resetting the adapter and selecting row 0 returns to the top;
            // load-more only relayouts, so the scroll position stays.
            commonListView.getListView().setAdapter(adapter);
            commonListView.getListView().requestLayout();
            // keep position at top
            commonListView.getListView().setSelection(0);
        } else { // load more
            commonListView.getListView().requestLayout();
        }
        // set status
        if (postList.size() > 0) {
            // An empty result shows the EMPTY status with the no-content text instead of a blank
            // list.
            commonListView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on, and the super call is inside this check, so
        // cancelled results never reach it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQCODE_LOGIN_FOR_CREATE_POST:
                    gotoCreatePost();
                    break;
                case ACTIVITY_REQCODE_LOGIN_FOR_NEWS:
                    gotoWhisperNews();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: presses at 10000 ms and 11500 ms are 1500 ms apart, which is not over 2000, so
        // the screen finishes. A second press at 12500 ms (2500 ms apart) shows the hint again and
        // resets the timestamp.
        if ((currentTime - lastBackTime) > 2 * 1000) {
            Toast.makeText(this, R.string.backpressed_info, Toast.LENGTH_SHORT).show();
            lastBackTime = currentTime;
        } else {
            finish();
        }
    }
}
