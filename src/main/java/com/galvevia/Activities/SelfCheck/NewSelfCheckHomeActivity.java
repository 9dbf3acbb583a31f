/*
 * Self-check home screen. It has tiles for symptoms, diseases, male and female health articles and
 * the full recommended list, above a short list of up to five recommended articles. On creation
 * the list is first drawn from a JSON cache kept in shared preferences. A network request for the
 * first five articles then replaces it and rewrites that cache. The list is stretched to its full
 * content height so that it scrolls with the surrounding ScrollView. A footer link appears only
 * when a full five-article page is shown. Leaving by Back takes two presses within two seconds.
 */
package com.galvevia.Activities.SelfCheck;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.RecommendedArticleListAdapter;
import com.galvevia.Model.RecommendedArticle;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetRecommendedArticleOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.SharedPreUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSelfCheckHomeActivity extends MXingNetworkActivity {

    /**
     * Outer scroller that holds the tiles and the article list; onResume scrolls it back to a
     * fixed offset.
     */
    private ScrollView scrollView;

    private CommonRefreshableListView commonListView;

    private RecommendedArticleListAdapter adapter;

    /**
     * Articles currently shown, from either the cache or the server; showListView renders whatever
     * this holds.
     */
    private ArrayList<RecommendedArticle> articleList;

    /**
     * Number of articles requested, and also the count at which the footer link becomes visible.
     */
    private static final int REQUEST_LIMIT = 5;

    private View footerView;

    /**
     * Time of the previous Back press in milliseconds; at 0 the first press is always more than
     * two seconds later, so it only shows the toast.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_self_check_home_view);

        navigationBar.setTitle(getResources().getString(R.string.navi_self_check));

        navigationBar.setLeftBackViewVisibility(View.GONE);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        // The footer stays hidden until showListView sees a full page.
        footerView = findViewById(R.id.hot_circle_list_footer_view);
        footerView.setVisibility(View.GONE);

        // Refresh and load-more are disabled just below; all three callbacks end in loadData,
        // whose flags do not change the request.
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
        commonListView.getListView().setVerticalScrollBarEnabled(false);
        commonListView.getListView().setLoadMoreEnabled(false);
        commonListView.getListView().setRefreshEnabled(false);
        // The list starts in the empty state with a loading message until articles are rendered.
        commonListView.setStatus(CommonListView.ListStatus.EMPTY, "正在加载数据...");
        adapter = new RecommendedArticleListAdapter(this);
        commonListView.getListView().setAdapter(adapter);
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

        // On a fresh instance articleList is still null, so the cached articles are drawn before
        // the network reply arrives; an empty or unreadable cache shows the no-content state.
        if (articleList == null || articleList.size() == 0) {
            ArrayList<RecommendedArticle> rc = parseLocalRecommendedArticleCacheData();
            createRecommendedArticleView(rc);
        }
        loadData(false, false);

        findViewById(R.id.symptom_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Analytics event recording which tile was tapped and whether the user is logged
                // in, sent before navigating.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "ClickSymptomView");
                map.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                FlurryAgent.logEvent("NewSelfCheckHomeClickAction", map);

                ActivityUtility.gotoSymptomListActivity(context);
            }
        });

        findViewById(R.id.disease_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "ClickDiseaseView");
                map.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                FlurryAgent.logEvent("NewSelfCheckHomeClickAction", map);

                ActivityUtility.gotoAllDiseaseListActivity(context);
            }
        });
        findViewById(R.id.male_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The male and female tiles open the same list screen and differ only in the
                // integer argument.
                ActivityUtility.gotoSexHealthArticleListActivity(context, 1);
            }
        });
        findViewById(R.id.female_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtility.gotoSexHealthArticleListActivity(context, 2);
            }
        });

        // The footer and the all-recommended header both open the full paginated list.
        findViewById(R.id.hot_circle_list_footer_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtility.gotoRecommendedArticleListActivity(context);
            }
        });

        findViewById(R.id.all_recommended_article_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ActivityUtility.gotoRecommendedArticleListActivity(context);
            }
        });
    }

    /**
     * Every call requests the first REQUEST_LIMIT articles from offset 0 for the current user; the
     * flags do not affect the request.
     */
    private void loadData(boolean isRefreshing, boolean isLoadMore) {

        String userId = User.getUser(context).getUserId();

        this.getScheduler().sendOperation(
                new GetRecommendedArticleOperation(userId, 0, REQUEST_LIMIT,
                        new WebOperation.WebOperationCallback() {

                            @Override
                            public void operationExecutedSuccess(WebOperation op,
                                    WebOperation.WebOperationRequestResult requestResult) {
                                GetRecommendedArticleOperation.RecommendedArticleResult result = (GetRecommendedArticleOperation.RecommendedArticleResult) requestResult
                                        .getResponseContent();

                                // A null payload goes to the failure callback, which does nothing,
                                // so the cached or previous list stays on screen.
                                if (result == null) {
                                    operationExecutedFailed(op, null);
                                } else {

                                    // A non-empty server message is shown as a toast even on
                                    // success.
                                    if (!TextUtils.isEmpty(result.message)) {
                                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                                    }

                                    articleList = result.articleList;

                                    // Persisting the reply means the next launch starts from this
                                    // result instead of an empty list.
                                    updateLocalRecommendedArticleCacheData(result.articleList);

                                    showListView();
                                }
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation op, Exception exception) {

                            }

                        }));
    }

    /**
     * Installs the cached list as the current articles and renders it.
     */
    private void createRecommendedArticleView(ArrayList<RecommendedArticle> rc) {

        articleList = rc;
        showListView();
    }

    /**
     * Serializes each article under the keys imageurl, id, title, content and readcount, which
     * must match the keys parseLocalRecommendedArticleCacheData reads. If any put throws, the
     * method returns before writing, and the previously stored cache is kept.
     */
    private void updateLocalRecommendedArticleCacheData(ArrayList<RecommendedArticle> rcList) {

        JSONArray jsonArray = new JSONArray();

        try {

            for (int i = 0; i < rcList.size(); i++) {
                JSONObject jsonObject = new JSONObject();

                RecommendedArticle rc = rcList.get(i);

                jsonObject.put("imageurl", rc.imageUrl);
                jsonObject.put("id", rc.id);
                jsonObject.put("title", rc.title);
                jsonObject.put("content", rc.content);
                jsonObject.put("readcount", rc.readCount);

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            return;
        }
        SharedPreUtility.getInstance(context).setRecommendedArticleCache(jsonArray.toString());
    }

    /**
     * Rebuilds articles from the cached JSON. Only title is optional; a missing imageurl, id,
     * content or readcount throws. The articles parsed before the throw are returned, so if the
     * third object lacks content, the first two come back.
     */
    private ArrayList<RecommendedArticle> parseLocalRecommendedArticleCacheData() {
        ArrayList<RecommendedArticle> rcList = new ArrayList<RecommendedArticle>();

        String recommendedArticles = SharedPreUtility.getInstance(context).getRecommendedArticleCache();

        try {
            JSONArray jsonArray = new JSONArray(recommendedArticles);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RecommendedArticle rc = new RecommendedArticle();
                rc.imageUrl = jsonObject.getString("imageurl");
                rc.id = jsonObject.getString("id");

                if (jsonObject.has("title")) {
                    rc.title = jsonObject.getString("title");
                }

                rc.content = jsonObject.getString("content");
                rc.readCount = jsonObject.getString("readcount");

                rcList.add(rc);
            }
            return rcList;

        } catch (JSONException e) {
            return rcList;
        }

    }

    /**
     * Rebuilds the adapter from articleList. A non-empty list switches to the idle status and
     * resizes the list view. An empty list shows the no-content status.
     */
    private void showListView() {

        adapter.clear();
        adapter.addGroup("", articleList);
        adapter.setLoadingMore(false);

        commonListView.getListView().requestLayout();

        if (articleList.size() > 0) {
            commonListView.setStatus(CommonListView.ListStatus.IDLE);
            // The list sits inside a ScrollView, so it is given an explicit height covering all
            // rows instead of scrolling on its own.
            setListViewHeight(commonListView.getListView());
        } else {
            commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
        }

        // With five articles the footer is shown; with four or fewer it is hidden.
        if (articleList.size() < REQUEST_LIMIT) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen resumes, the outer scroller moves to this fixed vertical offset.
        scrollView.smoothScrollTo(0, 20);
    }

    /**
     * Measures every adapter row unconstrained (measure(0, 0) passes unspecified specs), sums
     * their heights and adds one divider between each pair of list rows. For example, three 100px
     * rows with a 2px divider and a list count of 4 give 300 + 2 × 3 = 306.
     */
    private void setListViewHeight(ListView listView) {
        int totalHeight = 0;
        int len = adapter.getCount();

        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (totalHeight + listView.getDividerHeight() * (listView.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();

        // A press at 10000 ms shows the toast; a second press at 11500 ms finishes the activity; a
        // press at 12500 ms instead would be 2500 ms later and show the toast again.
        if (currentTime - lastBackTime > 2000) {
            Toast.makeText(this, R.string.backpressed_info, Toast.LENGTH_SHORT).show();
            lastBackTime = currentTime;
        } else {
            finish();
        }
    }
}
