/*
 * Shows the signed-in user's consultation history as a refreshable list that loads one page at a
 * time from the server. loadProblemHistory sends GetProblemHistoryOperation asking for one row
 * more than a page. Its callback uses that extra row to decide whether more pages exist, keeps the
 * rows in problemHistoryList and hands them to showListView, which rebuilds the adapter. The
 * adapter's loading flag is set before each request and cleared by showListView or by the failure
 * callback, so only one request is pending at a time. Opening a row starts the detail screen, and
 * an OK result from it reloads from the first page.
 */
package com.galvevia.Activities.Problem;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.ProblemHistoryListAdapter;
import com.galvevia.Model.ProblemHistory;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetProblemHistoryOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.List;

public class ProblemHistoryActivity extends MXingNetworkActivity{

    /**
     * Intent action marking a launch from an alert; it clears the user's new-answer flag and makes
     * Back go to the tab host.
     */
    public static final String ACTION_FROMALERT ="com.meixing.app.Activities.Problem.ProblemHistoryActivity.FROMALERT";
    private static final int ACTIVITY_REQCODE_DELETE_PROBLEM = 1;

    private CommonRefreshableListView commonListView;
    private List<ProblemHistory> problemHistoryList;
    private ProblemHistoryListAdapter adapter;
    private static final int REQUEST_LIMIT = 20;
    /**
     * Offset of the next page to request; every first load or refresh resets it to 0, and it
     * advances by REQUEST_LIMIT only when a full page arrived.
     */
    private int startNum ;
    private String userId;
    private boolean fromPull;

    public ProblemHistoryActivity() {
        startNum = 0;
        fromPull = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem_history_view);

        navigationBar.setTitle("咨询历史");
        if (ProblemHistoryActivity.ACTION_FROMALERT.equals(getIntent().getAction())) {
            User.getUser(context).setHasNewAnswer(false);
            fromPull = true;
        }

        // Retry from the error state repeats a first load, pull-down refreshes from offset 0, and
        // reaching the end appends the next page.
        commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {
            @Override
            public void retryLoadingList() {
                loadProblemHistory(false,false);
            }
        }, new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProblemHistory(true,false);
            }

            @Override
            public void onLoadMore() {
                loadProblemHistory(false, true);
            }
        });

        adapter = new ProblemHistoryListAdapter(this);
        commonListView.getListView().setAdapter(adapter);
        commonListView.getListView().setDividerHeight(0);
        commonListView.getListView().setRefreshEnabled(true);
        commonListView.getListView().setLoadMoreEnabled(true);
        loadProblemHistory(false,false);

        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is indexed one lower than the list position, which counts a leading
                // row. Its group holds the same items as problemHistoryList, which a refresh
                // empties while the adapter still shows them.
                Object obj = adapter.getItem(position - 1);
                if (obj instanceof ProblemHistory) {
                    ProblemHistory problemForList = (ProblemHistory) obj;
                    // Marks the row viewed and redraws the list, so the change shows before the
                    // detail screen opens.
                    problemForList.setIsViewed(true);
                    ((BaseAdapter)commonListView.getListView().getAdapter()).notifyDataSetChanged();
                    // The request code lets onActivityResult reload the history when the detail
                    // screen returns RESULT_OK.
                    ActivityUtility.gotoProblemDetailActivity(ProblemHistoryActivity.this, String.valueOf(problemForList.getProblemId()), problemForList.getStatus(), ProblemHistoryActivity.ACTIVITY_REQCODE_DELETE_PROBLEM);
                }
            }
        });
    }

    /**
     * isRefreshing picks the pull-to-refresh status over the full loading status; isLoadingMore
     * keeps the current rows and offset and appends the next page.
     */
    private void loadProblemHistory(final boolean isRefreshing, final boolean isLoadingMore){
        userId = User.getUser(this).getUserId();
        // An empty user id ends the call early and marks the user logged out; this happens before
        // the loading flag is set, so later calls are not blocked.
        if(TextUtils.isEmpty(userId)){
            Toast.makeText(this,"网络错误,请重新登录.",Toast.LENGTH_SHORT).show();
            User.getUser(this).setIsLoggedIn(false);
            return;
        }

        // A request is already pending; dropping this call keeps two responses from both writing
        // to problemHistoryList and startNum.
        if(adapter.isLoadingMore()){
            return;
        }

        adapter.setLoadingMore(true);

        if(!isLoadingMore){
            // Restarting at offset 0 also re-enables load more, which an earlier short page may
            // have switched off.
            startNum = 0;
            if (problemHistoryList != null) {
                problemHistoryList.clear();
            }

            commonListView.getListView().setLoadMoreEnabled(true);

            if(!isRefreshing) {
                commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
            }
            else{
                commonListView.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
            }
        }

        // Asks for REQUEST_LIMIT + 1 rows, 21, from startNum; the 21st row only signals that
        // another page exists.
        getScheduler().sendOperation(new GetProblemHistoryOperation(userId, String.valueOf(startNum), String.valueOf(ProblemHistoryActivity.REQUEST_LIMIT + 1),
                new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                        GetProblemHistoryOperation.ProblemHistoryResult result = (GetProblemHistoryOperation.ProblemHistoryResult)data.getResponseContent();
                        // A null result goes through the failure path, so the loading flag is
                        // cleared and the error status is shown.
                        if (result == null) {
                            operationExecutedFailed(operation,null);
                        }
                        else{
                            if (!TextUtils.isEmpty(result.message)) {
                                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                            }

                            // Fewer than 21 rows means this is the last page: all of them are kept
                            // and load more is switched off. With 21 rows, startNum grows from 0
                            // to 20 and the 21st row is dropped. The next load more then asks from
                            // offset 20, so that row comes back as the first of the next page.
                            if (result.problemHistoryList.size() < REQUEST_LIMIT + 1) {
                                commonListView.getListView().setLoadMoreEnabled(false);
                            }
                            else {
                                startNum += REQUEST_LIMIT;
                                result.problemHistoryList.remove(REQUEST_LIMIT);
                            }

                            if (!isLoadingMore) {
                                // A first load or refresh replaces the list; load more appends to
                                // the list set by an earlier successful load.
                                problemHistoryList = result.problemHistoryList;
                            } else {
                                problemHistoryList.addAll(result.problemHistoryList);
                                commonListView.getListView().onLoadMoreComplete();
                            }

                            ProblemHistoryActivity.this.showListView(isLoadingMore);
                            if(isRefreshing) {
                                commonListView.getListView().onRefreshComplete();
                            }
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        // Clearing the flag first lets the retry, refresh or load more that
                        // follows start a new request.
                        adapter.setLoadingMore(false);
                        // With no rows to keep, a failed first load or refresh switches the whole
                        // list to the error status; a failed load more only shows a toast and
                        // keeps the rows already shown.
                        if(!isLoadingMore) {
                            commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
                        }
                        else {
                            Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                            commonListView.getListView().onLoadMoreComplete();
                            commonListView.getListView().requestLayout();
                        }

                        if (isLoadingMore){
                            commonListView.getListView().onLoadMoreComplete();
                        }
                        if (isRefreshing){
                            commonListView.getListView().onRefreshComplete();
                        }
                    }
                }));
    }

    /**
     * Rebuilds the adapter as one untitled group holding all of problemHistoryList, then clears
     * the loading flag.
     */
    private void showListView(boolean isLoadingMore){

        adapter.clear();
        adapter.addGroup("", problemHistoryList);
        adapter.setLoadingMore(false);
        // Only a first page resets the adapter and scrolls to the top; an appended page keeps the
        // scroll position.
        if(!isLoadingMore){
            commonListView.getListView().setAdapter(adapter);
            commonListView.getListView().requestLayout();
            commonListView.getListView().setSelection(0);
        }
        else{
            commonListView.getListView().requestLayout();
        }

        // An empty result shows the no-content status instead of a blank list.
        if(problemHistoryList.size()>0){
            commonListView.setStatus(CommonListView.ListStatus.IDLE);
        }
        else{
            commonListView.setStatus(CommonListView.ListStatus.EMPTY,R.string.no_content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQCODE_DELETE_PROBLEM:
                    loadProblemHistory(false,false);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Launched from an alert, Back calls ActivityUtility.gotoTabHostActivity with 1 in place
        // of the normal Back handling.
        if(fromPull){
            ActivityUtility.gotoTabHostActivity(this,1);
        }
        else{
            super.onBackPressed();
        }
    }
}
