/*
 * Full paginated list of recommended articles with pull-to-refresh and load-more. loadData asks
 * for one article more than a page from offset startNum. If the extra article arrives, it is
 * dropped and the offset advances; a short reply turns load-more off. The adapter's loading-more
 * flag serves as a busy guard. It is set before each request and cleared in showListView or on
 * failure, so a request made while another is pending is rejected. Fresh loads and refreshes reset
 * the offset and replace the list, while load-more appends to it.
 */
package com.galvevia.Activities.SelfCheck;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.RecommendedArticleList2Adapter;
import com.galvevia.Model.RecommendedArticle;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetRecommendedArticleOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;

public class RecommendedArticleListActivity extends MXingNetworkActivity {

    private CommonRefreshableListView commonListView;

    private RecommendedArticleList2Adapter adapter;

    private ArrayList<RecommendedArticle> articleList;

    /**
     * Offset of the next page to request. It is 0 for fresh loads and advances only when the
     * server returned more than a page.
     */
    private int startNum = 0;

    /**
     * Page size shown per request; the request itself asks for one more.
     */
    private static final int REQUEST_LIMIT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommended_article_list_view);

        navigationBar.setTitle("推荐阅读");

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
        adapter = new RecommendedArticleList2Adapter(this);
        commonListView.getListView().setAdapter(adapter);
        // Both gestures are enabled here; load-more is switched off once a reply comes back
        // shorter than a page plus one.
        commonListView.getListView().setRefreshEnabled(true);
        commonListView.getListView().setLoadMoreEnabled(true);
        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list's header view takes position 0
                Object item = adapter.getItem(position - 1);
                if (item instanceof RecommendedArticle) {
                    RecommendedArticle rc = (RecommendedArticle) item;
                    ActivityUtility.gotoArticleDetailActivity(context, rc.id, rc.title, rc.content, rc.imageUrl);
                }
            }
        });
        // Initial fresh load, showing the loading status rather than the refresh indicator.
        loadData(false, false);
    }

    private void loadData(final boolean isRefreshing, final boolean isLoadMore) {

        // Rejects the call while a request is pending. A rejected pull-to-refresh still closes its
        // indicator so that it does not stay spinning.
        if (adapter.isLoadingMore()) {
            if (isRefreshing) {
                commonListView.getListView().onRefreshComplete();
            }
            return;
        }

        adapter.setLoadingMore(true);

        // A fresh load or refresh restarts at offset 0, empties the shown list and re-enables
        // load-more that an earlier short page turned off.
        if (!isLoadMore) {
            startNum = 0;
            if (articleList != null) {
                articleList.clear();
            }

            commonListView.getListView().setLoadMoreEnabled(true);

            if (!isRefreshing) {
                commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
            } else {
                commonListView.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
            }
        }

        String userId = User.getUser(context).getUserId();

        // one extra item is requested to tell whether another page exists
        this.getScheduler().sendOperation(
                new GetRecommendedArticleOperation(userId, startNum, REQUEST_LIMIT + 1,
                        new WebOperation.WebOperationCallback() {
                            @Override
                            public void operationExecutedSuccess(WebOperation op,
                                    WebOperation.WebOperationRequestResult requestResult) {
                                GetRecommendedArticleOperation.RecommendedArticleResult result = (GetRecommendedArticleOperation.RecommendedArticleResult) requestResult
                                        .getResponseContent();
                                if (result == null) {
                                    operationExecutedFailed(op, null);
                                } else {

                                    if (!TextUtils.isEmpty(result.message)) {

                                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                                    }

                                    // With 21 articles returned, startNum goes from 0 to 20 and
                                    // the 21st (index 20) is removed, leaving 20. With 15
                                    // returned, load-more is disabled and startNum is unchanged.
                                    if (result.articleList.size() < REQUEST_LIMIT + 1) {
                                        commonListView.getListView().setLoadMoreEnabled(false);
                                    } else {
                                        startNum += REQUEST_LIMIT;
                                        result.articleList.remove(REQUEST_LIMIT);
                                    }

                                    // A fresh load or refresh takes the reply as the new list,
                                    // while load-more appends to the existing one and ends the
                                    // load-more indicator.
                                    if (!isLoadMore) {
                                        articleList = result.articleList;
                                    } else {
                                        articleList.addAll(result.articleList);

                                        commonListView.getListView().onLoadMoreComplete();
                                    }
                                    showListView(isLoadMore);

                                    if (isRefreshing) {
                                        commonListView.getListView().onRefreshComplete();
                                    }
                                }
                            }

                            // Clears the busy flag so that later requests can run. A failed fresh
                            // load shows the error status, from which the retry listener reloads.
                            // A failed load-more keeps the current rows and shows a network-error
                            // toast.
                            @Override
                            public void operationExecutedFailed(WebOperation op, Exception exception) {
                                adapter.setLoadingMore(false);
                                if (!isLoadMore) {
                                    commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
                                } else {
                                    Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();

                                    commonListView.getListView().onLoadMoreComplete();
                                    commonListView.getListView().requestLayout();
                                }

                                if (isLoadMore) {
                                    commonListView.getListView().onLoadMoreComplete();
                                }

                                if (isRefreshing) {
                                    commonListView.getListView().onRefreshComplete();
                                }
                            }
                        }));
    }

    /**
     * Re-renders the whole accumulated list. Fresh loads re-attach the adapter and jump to the
     * top, while load-more only relayouts so that the scroll position is kept.
     */
    private void showListView(boolean isLoadMore) {

        adapter.clear();
        adapter.addGroup("", articleList);
        adapter.setLoadingMore(false);

        if (!isLoadMore) {
            commonListView.getListView().setAdapter(adapter);

            commonListView.getListView().requestLayout();

            commonListView.getListView().setSelection(0);
        } else {
            commonListView.getListView().requestLayout();
        }

        // An empty result on a fresh load shows the no-content status instead of a blank list.
        if (articleList.size() > 0) {
            commonListView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }
    }
}
