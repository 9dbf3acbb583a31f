/*
 * Shows a paged, pull-to-refresh list of course articles for the course type passed in the intent.
 * Initial load, retry, pull-to-refresh and load-more all go through loadData. loadData sends a
 * GetCourseListOperation, and its success callback trims and merges the page into articleList
 * before showListView rebuilds the adapter. The adapter's loading-more flag acts as a lock against
 * overlapping requests. It is set before each request and cleared only in showListView or in the
 * failure callback. Tapping an article opens its detail screen.
 */
package com.galvevia.Activities.Home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.SexHealthArticleListAdapter;
import com.galvevia.Model.SexHealthArticle;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetCourseListOperation;
import com.galvevia.Network.WebOperations.GetSexHealthArticleListOperation;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;

public class CrouseListActivity extends MXingNetworkActivity
{
    /**
     * Extras key for the course type string sent with every list request.
     */
    public static final String EXTRAS_COURSE_TYPE = "course_type";
    /**
     * Page size. Each request asks for one more than this.
     */
    private static final int REQUEST_LIMIT = 20;

    private String courseType;
    /**
     * Offset of the next page. It is reset to 0 on a fresh load and advances only when a full page
     * plus the extra item came back.
     */
    private int startNum;
    private CommonRefreshableListView commonListView;
    private SexHealthArticleListAdapter adapter;
    /**
     * Accumulated articles. It is null until the first successful load, replaced on a fresh load
     * and appended to on load-more.
     */
    private ArrayList<SexHealthArticle> articleList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_list_view);

        navigationBar.setTitle("课程列表");
        this.courseType = getIntent().getExtras().getString(CrouseListActivity.EXTRAS_COURSE_TYPE);

        this.commonListView = new CommonRefreshableListView(this,
                new CommonListView.OnRetryLoadingListListener() {
                    @Override
                    public void retryLoadingList() {
                        // Retry repeats a full first-page load with the loading status shown.
                        loadData(false, false);
                    }
                }, new RefreshableListView.OnRefreshListener(){
            @Override
            public void onRefresh()
            {
                loadData(true, false);
            }

            @Override
            public void onLoadMore()
            {
                loadData(false, true);
            }
        });

        this.commonListView.getListView().setLoadMoreEnabled(true);
        this.commonListView.getListView().setRefreshEnabled(true);

        this.adapter = new SexHealthArticleListAdapter(this);
        this.commonListView.getListView().setAdapter(this.adapter);
        this.commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter index is taken as the click position minus one.
                Object item = adapter.getItem(position - 1);
                // Items that are not articles are ignored.
                if (item instanceof SexHealthArticle)
                {
                    SexHealthArticle article = (SexHealthArticle)item;
                    ActivityUtility.gotoCourseDetailActivity(context, article.id);
                }
            }
        });

        this.loadData(false, false);
    }

    private void loadData(final boolean isRefreshing, final boolean isLoadingMore)
    {
        // A request already in flight makes this call a no-op, so repeated refresh or load-more
        // triggers are dropped.
        if (!this.adapter.isLoadingMore())
        {
            this.adapter.setLoadingMore(true);
            if (!isLoadingMore)
            {
                // A fresh load starts again at offset 0 and re-enables load-more, which an earlier
                // short page may have turned off.
                this.startNum = 0;
                if (this.articleList != null)
                {
                    this.articleList.clear();
                }
                this.commonListView.getListView().setLoadMoreEnabled(true);
                // A first load or retry shows the LOADING status, while a pull-to-refresh shows
                // REFRESH.
                if (!isRefreshing)
                {
                    this.commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
                }
                else
                {
                    this.commonListView.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
                }
            }
            // One extra item is requested to find out whether another page exists
            this.getScheduler().sendOperation(new GetCourseListOperation(this.courseType, this.startNum, CrouseListActivity.REQUEST_LIMIT + 1, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data)
                {
                    GetSexHealthArticleListOperation.SexHealthArticleResult result = (GetSexHealthArticleListOperation.SexHealthArticleResult)data.getResponseContent();
                    if (result == null)
                    {
                        // A null result goes down the failure path, which also releases the
                        // loading lock.
                        operationExecutedFailed(operation, null);
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(result.message))
                        {
                            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                        }
                        // With REQUEST_LIMIT 20, 21 items are requested. If 21 arrive, item 20 is
                        // dropped and startNum grows by 20. If 15 arrive, this is the last page,
                        // so load-more is disabled and startNum stays put.
                        if (result.articleList.size() < CrouseListActivity.REQUEST_LIMIT + 1)
                        {
                            commonListView.getListView().setLoadMoreEnabled(false);
                        }
                        else
                        {
                            startNum += CrouseListActivity.REQUEST_LIMIT;
                            result.articleList.remove(CrouseListActivity.REQUEST_LIMIT);
                        }

                        if (!isLoadingMore)
                        {
                            // On a fresh load the received list replaces the old one outright.
                            articleList = result.articleList;
                        }
                        else
                        {
                            // Load-more appends to the list from an earlier fresh load, so
                            // articleList must already be non-null here.
                            articleList.addAll(result.articleList);
                            commonListView.getListView().onLoadMoreComplete();
                        }

                        showListView(isLoadingMore);
                        if (isRefreshing)
                        {
                            commonListView.getListView().onRefreshComplete();
                        }
                    }
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception)
                {
                    // Releasing the lock lets the next retry, refresh or load-more request go out.
                    adapter.setLoadingMore(false);
                    // A failed fresh load shows the error status with its retry. A failed
                    // load-more keeps the current items and only shows a toast.
                    if (!isLoadingMore)
                    {
                        commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
                    }
                    else
                    {
                        Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                        commonListView.getListView().onLoadMoreComplete();
                        commonListView.getListView().requestLayout();
                    }
                    if (isLoadingMore) {
                        commonListView.getListView().onLoadMoreComplete();
                    }
                    if (isRefreshing) {
                        commonListView.getListView().onRefreshComplete();
                    }
                }
            }));
        }
    }

    private void showListView(final boolean isLoadingMore)
    {
        // The adapter is rebuilt from the whole accumulated list as a single group with an empty
        // title.
        this.adapter.clear();
        this.adapter.addGroup("", this.articleList);
        // Clears the lock that loadData set before sending the request.
        this.adapter.setLoadingMore(false);
        // Fresh loads reattach the adapter and scroll to the top, while load-more keeps the
        // current scroll position.
        if (!isLoadingMore)  {
            this.commonListView.getListView().setAdapter(this.adapter);
            this.commonListView.getListView().requestLayout();
            this.commonListView.getListView().setSelection(0);
        }
        else {
            this.commonListView.getListView().requestLayout();
        }
        // An empty result switches the list to the EMPTY status with a message instead of showing
        // a blank list.
        if (this.articleList.size() > 0) {
            this.commonListView.setStatus(CommonListView.ListStatus.IDLE);
        }
        else {
            this.commonListView.setStatus(CommonListView.ListStatus.EMPTY, "没有找到适合的内容");
        }
    }
}
