/*
 * Drives the circle home screen, which has three sections: an auto-scrolling banner of up to five
 * posts, the user's subscribed circles, and a list of hot circles with a subscribe toggle on each
 * row. Each section is first drawn from JSON cached in shared preferences and then replaced by a
 * network result, which is written back to that cache. Actions that need a logged-in user send
 * them to a login screen with a request code, and onActivityResult uses that code to resume the
 * action. Subscribing or unsubscribing updates the hot row in place and rebuilds myCircleList
 * through updateMyCircleView, so both lists stay in step.
 */
package com.galvevia.Activities.Circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.CircleListAdapter;
import com.galvevia.Adapters.MyCircleListAdapter;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.Circle;
import com.galvevia.Model.CirclePost;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetHotCircleOperation;
import com.galvevia.Network.WebOperations.GetMyCircleOperation;
import com.galvevia.Network.WebOperations.GetTopBannerCirclePostOperation;
import com.galvevia.Network.WebOperations.RequestDisSubscribeCircleOperation;
import com.galvevia.Network.WebOperations.RequestSubscribeCircleOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.SharedPreUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleHomeActivity extends MXingNetworkActivity {

    /**
     * Ids handed to showDialog and resolved in onCreateDialog. They are separate from the request
     * codes below, so reusing the value 1 causes no clash.
     */
    private static final int DIALOG_DISSUBSCRIBE = 2;
    private static final int DIALOG_SUBSCRIBE = 1;
    /**
     * Request codes passed to the navigation helpers and switched on in onActivityResult.
     * ALLCIRCLE brings back the updated subscribed list; the three LOGIN codes name the action to
     * replay once login succeeds.
     */
    private static final int ACTIVITY_REQCODE_ALLCIRCLE = 1;
    private static final int ACTIVITY_REQCODE_LOGIN_FOR_ALLCIRCLE = 2;
    private static final int ACTIVITY_REQCODE_LOGIN_FOR_NEWS = 3;
    private static final int ACTIVITY_REQCODE_LOGIN_FOR_SUBSCRIBE = 4;
    private static final int CIRCLE_IMAGE_LIST = 5;

    /**
     * Time in ms of the last back press that showed the exit hint. Starting at 0 means the first
     * press is always outside the two-second window.
     */
    private long lastBackTime = 0;

    private AutoScrollViewPager bannerViewPager;
    private List<WebImageView> topBannerImageViews;
    /**
     * Last scroll state reported by MyPageChangeListener. onPageScrolled may set it back to idle
     * while a drag is still on the last page.
     */
    private int isViewPagerDragStatus = ViewPager.SCROLL_STATE_IDLE;

    //各圈子列表
    private ArrayList<Circle> myCircleList;
    /**
     * Wraps the subscribed-circles container. updateMyCircleView fills it and sizes it to its
     * rows.
     */
    private CommonListView myCircleListView;
    private MyCircleListAdapter myCircleAdapter;
    /**
     * Hot circle list. Refresh and load-more are turned off, so only createHotCircleView changes
     * its contents.
     */
    private CommonRefreshableListView hotCircleListView;
    private CircleListAdapter hotCircleAdapter;

    //banner标题及标签
    private TextView bannerTitleView;
    /**
     * Posts behind the banner pages, indexed the same as the pages and the indicator tags.
     * createTopBannerCirclePostView replaces the whole list.
     */
    private List<CirclePost> bannerCirclePostList;
    /**
     * The five indicator images found through bannerCircleIds. Each banner page shows one of them.
     */
    private ArrayList<ImageView> bannerCircleViewList;
    private LinearLayout myCircleNoneView;
    private LinearLayout myCircleContentView;

    /**
     * Exactly five tag ids. The banner loops use a literal 5, so the page count is capped at five
     * to match these ids.
     */
    private int[] bannerCircleIds = new int[] {
            R.id.banner_tag_1, R.id.banner_tag_2,
            R.id.banner_tag_3, R.id.banner_tag_4,
            R.id.banner_tag_5};

    /**
     * True until the first onResume has done its initial scroll.
     */
    private boolean isViewInitial = true;
    private ScrollView scrollView;

    /**
     * Circle the user tapped to subscribe to while logged out. onActivityResult subscribes to it
     * once the login result comes back OK.
     */
    private Circle circleSubscribeAfterLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any init method runs, because each one looks up its views
        // with findViewById.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circle_home_view);

        //初始化标题栏
        navigationBar.setTitle(getResources().getString(R.string.navi_circle));
        // This is a root screen, so the back arrow is hidden. Back presses go to onBackPressed
        // instead.
        navigationBar.setLeftBackViewVisibility(View.GONE);

        //初始化顶部banner导航栏
        initTopBannerCirclePostView();

        //初始化我的圈子列表
        initMyCircleView();

        //初始化热门圈子列表
        initHotCircleView();
        // The right-hand button opens the news screen. Its login check lives in
        // gotoCircleNewsView.
        navigationBar.setRightButton("消息", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCircleNewsView();
            }
        });

        //添加圈子
        findViewById(R.id.add_circle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The analytics event is logged before the login check, so the click is counted
                // whether or not the user is logged in.
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("action", "AddCircleImageForAllCircle");
                postParams.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                FlurryAgent.logEvent("CircleHomeClickAction", postParams);

                // A logged-in user goes straight to the all-circles screen. Otherwise the login
                // screen opens with LOGIN_FOR_ALLCIRCLE, and onActivityResult then opens the
                // all-circles screen itself.
                if (User.getUser(context).isLoggedIn()) {
                    ActivityUtility.gotoAllCircleActivity(CircleHomeActivity.this, ACTIVITY_REQCODE_ALLCIRCLE);
                } else {
                    HashMap<String, String> logParams = new HashMap<String, String>();
                    logParams.put("action", "AddCircleImageForAllCircle");
                    logParams.put("page", context.getClass().getSimpleName());
                    FlurryAgent.logEvent("RequestLoginForWhat", logParams);
                    ActivityUtility.gotoRequestLoginActivity(CircleHomeActivity.this, ACTIVITY_REQCODE_LOGIN_FOR_ALLCIRCLE);
                }

            }
        });

        //当我的圈子为空的时候提示进入全部圈子
        findViewById(R.id.my_circle_none_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow as the add-circle button, only with its own action tag. The user
                // reaches this view by tapping the empty-state panel.
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("action", "MyCircleNoneViewForAllCircle");
                postParams.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                FlurryAgent.logEvent("CircleHomeClickAction", postParams);

                if (User.getUser(context).isLoggedIn()) {
                    ActivityUtility.gotoAllCircleActivity(CircleHomeActivity.this, ACTIVITY_REQCODE_ALLCIRCLE);
                } else {
                    HashMap<String, String> logParams = new HashMap<String, String>();
                    logParams.put("action", "MyCircleNoneViewForAllCircle");
                    logParams.put("page", context.getClass().getSimpleName());
                    FlurryAgent.logEvent("RequestLoginForWhat", logParams);
                    ActivityUtility.gotoRequestLoginActivity(CircleHomeActivity.this, ACTIVITY_REQCODE_LOGIN_FOR_ALLCIRCLE);
                }

            }
        });

        // Assigned after the init calls. That order works because only updateMyCircleView and
        // createHotCircleView scroll it, and they first run from onResume and from later network
        // callbacks.
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

    }

    /**
     * Opens the news screen for a logged-in user. Otherwise it requests login with LOGIN_FOR_NEWS,
     * and onActivityResult calls this method again once the user is logged in.
     */
    private void gotoCircleNewsView() {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("action", "ForCircleNews");
        postParams.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
        FlurryAgent.logEvent("CircleHomeClickAction", postParams);
        if (User.getUser(context).isLoggedIn()) {
            // The new-reply flag is cleared before the screen opens, so the badge is hidden on the
            // next onResume. In that case the helper is called with the extra argument 2.
            if (User.getUser(context).getHasNewReply()) {
                User.getUser(context).setHasNewReply(false);
                ActivityUtility.gotoCircleNewsActivity(context, 2);
            } else {
                ActivityUtility.gotoCircleNewsActivity(context);
            }
        } else {
            HashMap<String, String> logParams = new HashMap<String, String>();
            logParams.put("action", "ForNews");
            logParams.put("page", context.getClass().getSimpleName());
            FlurryAgent.logEvent("RequestLoginForWhat", logParams);
            ActivityUtility.gotoRequestLoginActivity(this, ACTIVITY_REQCODE_LOGIN_FOR_NEWS);
        }
    }

    /**
     * Starts the subscribed-circles section in its content state with a loading status. Rows
     * appear once onResume feeds in cached or fetched data.
     */
    private void initMyCircleView() {
        LinearLayout myCircleView = (LinearLayout) findViewById(R.id.circle_center_my_circle_view);
        myCircleNoneView = (LinearLayout) findViewById(R.id.my_circle_none_view);
        myCircleContentView = (LinearLayout)findViewById(R.id.my_circle_view);
        myCircleNoneView.setVisibility(View.GONE);
        myCircleContentView.setVisibility(View.VISIBLE);

        myCircleListView = new CommonListView(myCircleView, null);
        myCircleAdapter = new MyCircleListAdapter(this);
        myCircleListView.getListView().setVerticalScrollBarEnabled(false);
        myCircleListView.getListView().setAdapter(myCircleAdapter);
        myCircleListView.setStatus(CommonListView.ListStatus.EMPTY, "正在加载数据...");

        myCircleListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position is used as the adapter index directly, unlike the hot list.
                // The instanceof guard ignores any row that is not a Circle.
                Object object = myCircleAdapter.getItem(position);
                if (object instanceof Circle) {
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    postParams.put("action", "MyCircleViewForCirclePosts");
                    postParams.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                    FlurryAgent.logEvent("CircleHomeClickAction", postParams);
                    Circle circle = ((Circle) object);
                    ActivityUtility.gotoCirclePostsView(context, circle.getCircleId(), circle.getCircleName());
                }
            }
        });

    }

    /**
     * Builds the hot circle list and its footer. Row subscribe buttons are routed to
     * onSubscribeCircleClickListener.
     */
    private void initHotCircleView() {
        LinearLayout hotCircleView = (LinearLayout) findViewById(R.id.circle_bottom_hot_circle_view);
        hotCircleListView = new CommonRefreshableListView(hotCircleView, null);
        hotCircleAdapter = new CircleListAdapter(this);
        hotCircleAdapter.setOnSubscribeCircleClickListener(onSubscribeCircleClickListener);
        hotCircleListView.getListView().setVerticalScrollBarEnabled(false);
        hotCircleListView.getListView().setAdapter(hotCircleAdapter);

        hotCircleListView.getListView().setRefreshEnabled(false);//禁止热门圈子刷新
        hotCircleListView.getListView().setLoadMoreEnabled(false);//禁止热门圈子加载更多

        hotCircleListView.setStatus(CommonListView.ListStatus.EMPTY, "正在加载数据...");
        hotCircleListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are one ahead of adapter indexes here. Tapping position 1 opens
                // adapter item 0.
                Object object = hotCircleAdapter.getItem(position - 1);
                if (object instanceof Circle) {
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    postParams.put("action", "HotCircleViewForCirclePosts");
                    postParams.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                    FlurryAgent.logEvent("CircleHomeClickAction", postParams);
                    Circle circle = ((Circle) object);
                    ActivityUtility.gotoCirclePostsView(context, circle.getCircleId(), circle.getCircleName());
                }
            }
        });

        // The footer opens the all-circles screen with no login check, unlike the add button.
        findViewById(R.id.hot_circle_list_footer_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("action", "HotCircleFooterViewForAllCircle");
                postParams.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                FlurryAgent.logEvent("CircleHomeClickAction", postParams);
                ActivityUtility.gotoAllCircleActivity(CircleHomeActivity.this, ACTIVITY_REQCODE_ALLCIRCLE);

            }
        });
    }

    /**
     * Handles the subscribe button on a hot circle row. It unsubscribes or subscribes according to
     * the circle's current flag.
     */
    private CircleListAdapter.OnSubscribeCircleClickListener onSubscribeCircleClickListener = new CircleListAdapter.OnSubscribeCircleClickListener() {
        @Override
        public void onSubscribe(Circle circle) {

            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("action", "HotCircleViewForSubscribe");
            postParams.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
            FlurryAgent.logEvent("CircleHomeClickAction", postParams);

            // Unsubscribing needs no login check, since the circle is already marked as
            // subscribed.
            if (circle.isSubscribe()) {
                disSubscribeCircle(circle);
            } else {
                if (User.getUser(context).isLoggedIn()) {
                    subscribeCircle(circle);
                } else {
                    HashMap<String, String> logParams = new HashMap<String, String>();
                    logParams.put("action", "HotCircleForSubscribe");
                    logParams.put("page", context.getClass().getSimpleName());
                    FlurryAgent.logEvent("RequestLoginForWhat", logParams);
                    // The circle is kept so that the LOGIN_FOR_SUBSCRIBE branch of
                    // onActivityResult can subscribe to it after login.
                    circleSubscribeAfterLogin = circle;
                    ActivityUtility.gotoRequestLoginActivity(CircleHomeActivity.this, ACTIVITY_REQCODE_LOGIN_FOR_SUBSCRIBE);
                }
            }

        }
    };

    /*****************************取消关注圈子*********************************/
    private void disSubscribeCircle(final Circle circle) {
        // Shows a blocking progress dialog. Every callback path below dismisses it before doing
        // anything else.
        showDialog(DIALOG_DISSUBSCRIBE);
        String userId = User.getUser(this).getUserId();
        getScheduler().sendOperation(new RequestDisSubscribeCircleOperation(
                userId, circle.getCircleId(), new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                dismissDialog(DIALOG_DISSUBSCRIBE);
                RequestDisSubscribeCircleOperation.DisSubscribeCircleResult result = (RequestDisSubscribeCircleOperation.DisSubscribeCircleResult) data.getResponseContent();
                // A null body goes through the failure path, which dismisses the dialog and shows
                // the network error. The unsubscribe-failed toast is then shown as well.
                if (result == null) {
                    operationExecutedFailed(operation, null);
                    Toast.makeText(context, "取消订阅失败", Toast.LENGTH_SHORT).show();
                } else {
                    // The server reports success with the string "1". Any other value only shows
                    // the failure toast and leaves the row unchanged.
                    if (result.result.equals("1")) {
                        Toast.makeText(context, "取消订阅成功", Toast.LENGTH_SHORT).show();
                        circle.setIsSubscribe(false);
                        // The displayed count is stored as a string. For example "12" becomes
                        // "11", and an empty count is left as it is.
                        if(!TextUtils.isEmpty(circle.getSubscribeNumber())) {
                            int subsNumber = Integer.parseInt(circle.getSubscribeNumber());
                            circle.setSubscribeNumber(String.valueOf(subsNumber-1));
                        }
                        ((BaseAdapter) hotCircleListView.getListView().getAdapter()).notifyDataSetChanged();

                        // A new list is built that holds every circle except the one with this id.
                        // It must be a new list because updateMyCircleView clears myCircleList
                        // before copying, so passing myCircleList itself would empty it.
                        ArrayList<Circle> circleList = new ArrayList<Circle>();
                        if (myCircleList != null) {
                            for (int i = 0; i < myCircleList.size(); i++) {
                                if (!myCircleList.get(i).getCircleId().equals(circle.getCircleId())) {
                                    circleList.add(myCircleList.get(i));
                                }
                            }
                        }
                        updateMyCircleView(circleList);
                    } else {
                        Toast.makeText(context, "取消订阅失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                dismissDialog(DIALOG_DISSUBSCRIBE);
                Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /*****************************订阅圈子*********************************/
    private void subscribeCircle(final Circle circle) {
        // Mirrors disSubscribeCircle: it shows a blocking dialog and dismisses it in every
        // callback path.
        showDialog(DIALOG_SUBSCRIBE);
        String userId = User.getUser(this).getUserId();
        getScheduler().sendOperation(new RequestSubscribeCircleOperation(
                userId, circle.getCircleId(), new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                dismissDialog(DIALOG_SUBSCRIBE);
                RequestSubscribeCircleOperation.SubscribeCircleResult result = (RequestSubscribeCircleOperation.SubscribeCircleResult) data.getResponseContent();
                if (result == null) {
                    operationExecutedFailed(operation, null);
                    Toast.makeText(context, "订阅失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (result.result.equals("1")) {
                        Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
                        circle.setIsSubscribe(true);
                        if (!TextUtils.isEmpty(circle.getSubscribeNumber())) {
                            int subsNumber = Integer.parseInt(circle.getSubscribeNumber());
                            // Example: a count of "12" becomes "13". An empty count is skipped, so
                            // parseInt never sees it.
                            circle.setSubscribeNumber(String.valueOf(subsNumber+1));
                        }

                        ((BaseAdapter) hotCircleListView.getListView().getAdapter()).notifyDataSetChanged();
                        // After the local update, the hot list is also fetched again from the
                        // server. That fetch redraws the list and rewrites its cache.
                        loadHotCircleData();

                        // Copies the current subscribed list and appends this circle. The new list
                        // goes to updateMyCircleView for the same reason as in disSubscribeCircle.
                        ArrayList<Circle> circleList = new ArrayList<Circle>();
                        if (myCircleList != null) {
                            circleList.addAll(myCircleList);
                        }
                        circleList.add(circle);
                        updateMyCircleView(circleList);
                    } else {
                        Toast.makeText(context, "订阅失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                dismissDialog(DIALOG_SUBSCRIBE);
                Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Fetches the user's subscribed circles. Only a "1" result redraws the section and rewrites
     * the cache; a failure does nothing, so whatever onResume drew from the cache stays.
     */
    private void loadMyCircleData() {
        String userId = User.getUser(context).getUserId();
        getScheduler().sendOperation(new GetMyCircleOperation(
                userId, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                GetMyCircleOperation.MyCircleResult result = (GetMyCircleOperation.MyCircleResult) data.getResponseContent();
                if (result == null) {
                    operationExecutedFailed(operation, null);
                } else {
                    if(result.result.equals("1")) {
                        updateMyCircleView(result.circleList);
                        // The cache is written after the view, so the next onResume starts from
                        // this list.
                        updateLocalMyCircleData(result.circleList);
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
            }
        }));
    }

    /**
     * Fetches the hot circles with the same rules as loadMyCircleData. The user id is sent even
     * when logged out, since the logged-out branch of onResume also calls this.
     */
    private void loadHotCircleData() {
        String userId = User.getUser(context).getUserId();
        getScheduler().sendOperation(new GetHotCircleOperation(
                userId, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                GetHotCircleOperation.HotCircleResult result = (GetHotCircleOperation.HotCircleResult) data.getResponseContent();
                if (result == null) {
                    operationExecutedFailed(operation, null);
                } else {
                    if(result.result.equals("1")) {
                        createHotCircleView(result.circleList);
                        updateLocalHotCircleData(result.circleList);
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
            }
        }));
    }

    /**
     * Makes the subscribed section show circleList. When myCircleList already exists, its contents
     * are replaced by a copy. On the first call it simply takes circleList as its own, so later
     * changes to that list are shared.
     */
    private void updateMyCircleView(ArrayList<Circle> circleList) {
        if(myCircleList != null) {
            myCircleList.clear();
            myCircleList.addAll(circleList);
        } else {
            myCircleList = circleList;
        }

        // With no circles the empty-state panel replaces the list. For example, unsubscribing from
        // the only circle shows the panel.
        if(circleList.size() > 0) {
            myCircleNoneView.setVisibility(View.GONE);
            myCircleContentView.setVisibility(View.VISIBLE);
            myCircleAdapter.clear();
            myCircleAdapter.addGroup("", circleList);
            myCircleAdapter.setLoadingMore(false);
            // Once the rows are added, the list status goes to idle and the list is resized to fit
            // all its rows.
            myCircleListView.getListView().requestLayout();

            if (circleList.size() > 0) {
                myCircleListView.setStatus(CommonListView.ListStatus.IDLE);
                setMyCircleListViewHeight(myCircleListView.getListView());
            } else {
                myCircleListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
            }
        } else {
            myCircleNoneView.setVisibility(View.VISIBLE);
            myCircleContentView.setVisibility(View.GONE);
        }

        //滚动至顶部
        scrollView.smoothScrollTo(0, 20);
    }

    /**
     * Refills the hot adapter. When the list is empty, the list and divider are hidden and the
     * footer text changes. Otherwise the footer offers to view all circles.
     */
    private void createHotCircleView(ArrayList<Circle> circleList) {
        hotCircleAdapter.clear();
        hotCircleAdapter.addGroup("", circleList);
        hotCircleAdapter.setLoadingMore(false);
        hotCircleListView.getListView().requestLayout();

        TextView footInfo = (TextView)findViewById(R.id.hot_circle_footer_info);
        View hotListView = findViewById(R.id.hot_circle_list_view);
        View dividerView = findViewById(R.id.hot_circle_list_footer_divider);
        if(circleList.size() > 0) {
            hotCircleListView.setStatus(CommonListView.ListStatus.IDLE);
            setHotCircleListViewHeight(hotCircleListView.getListView());
            footInfo.setText("查看全部");
            hotListView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            hotCircleListView.setStatus(CommonListView.ListStatus.IDLE);
            footInfo.setText("您已订阅全部圈子");
            hotListView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        //滚动至顶部
        scrollView.smoothScrollTo(0, 20);
    }

    /**
     * Sets the list to a fixed height equal to all its rows plus the dividers. For example, three
     * rows of 100 px with a 2 px divider give 300 + 2 * (3 - 1) = 304.
     */
    private void setMyCircleListViewHeight(ListView pull) {
        int totalHeight = 0;
        int len = myCircleAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = myCircleAdapter.getView(i, null, pull);
            // measure(0, 0) passes an UNSPECIFIED spec for both dimensions, so each row reports
            // its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = totalHeight
                + (pull.getDividerHeight() * (pull.getCount() - 1));
        pull.setLayoutParams(params);
    }

    /**
     * Same calculation as setMyCircleListViewHeight, applied to the hot circle adapter.
     */
    private void setHotCircleListViewHeight(ListView pull) {
        int totalHeight = 0;
        int len = hotCircleAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = hotCircleAdapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = totalHeight
                + (pull.getDividerHeight() * (pull.getCount() - 1));
        pull.setLayoutParams(params);
    }

    /**
     * Prepares the banner area, hides the tags, draws any cached banner, and then starts the
     * network fetch.
     */
    private void initTopBannerCirclePostView() {
        topBannerImageViews = new ArrayList<WebImageView>();
        bannerViewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        bannerCirclePostList = new ArrayList<CirclePost>();
        LinearLayout topBannerView = (LinearLayout) findViewById(R.id.circle_top_banner_pic_view);
        int screenWidth = DeviceUtility.getInstance(this).getScreenWidth();
        // The banner is half the screen width tall, using integer division: 1080 gives 540, and
        // 721 gives 360. A width of 0 leaves the layout height unchanged.
        if (screenWidth != 0) {
            try {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topBannerView.getLayoutParams();
                lp.height = screenWidth * 1 / 2;
                topBannerView.setLayoutParams(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bannerCircleViewList = new ArrayList<ImageView>();
        // All five tags start hidden. createTopBannerCirclePostView shows one for each page it
        // builds.
        for (int i = 0; i < 5; i++) {
            ImageView imageView = (ImageView) findViewById(bannerCircleIds[i]);
            imageView.setVisibility(View.GONE);
            bannerCircleViewList.add(imageView);
        }
        bannerTitleView = (TextView) findViewById(R.id.banner_title);

        // The list was created empty above, so this always draws the cached banner first.
        if(topBannerImageViews == null || topBannerImageViews.size() == 0) {
            createTopBannerCirclePostView(parseBannerCacheData());
        }

        getTopBannerCirclePostData();
    }

    /**
     * Fetches the banner posts. Unlike the circle fetches, it has no result-code check: any
     * non-null response is drawn and cached, and a failure leaves the current banner in place.
     */
    private void getTopBannerCirclePostData() {
        getScheduler().sendOperation(new GetTopBannerCirclePostOperation(
                new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                        GetTopBannerCirclePostOperation.TopBannerCircleResult result = (GetTopBannerCirclePostOperation.TopBannerCircleResult) data.getResponseContent();
                        if (result == null) {
                            operationExecutedFailed(operation, null);
                        } else {
                            createTopBannerCirclePostView(result.postList);
                            updateLocalBannerCirclePostData(result.postList);
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    }
                }));
    }

    private void createTopBannerCirclePostView(ArrayList<CirclePost> postList) {
        // An empty list returns at once, so an empty cache or an empty reply keeps the pages
        // already shown.
        if(postList.size() == 0) {
            return;
        }
        if(bannerCirclePostList != null) {
            bannerCirclePostList.clear();
        }
        bannerCirclePostList = postList;

        if(bannerCirclePostList.size() == 0) {
            return;
        } else {

            if(bannerCirclePostList.size() > 0) {
                bannerTitleView.setText(bannerCirclePostList.get(0).getPostTitle());
            }

            // The old page views are dropped before rebuilding. The loop stops at five pages even
            // if more posts arrive, matching the five tags.
            topBannerImageViews.clear();
            for(int i = 0; i < bannerCirclePostList.size() && i < 5; i++ ) {
                WebImageView imageView = new WebImageView(this);
                imageView.setImageURL(bannerCirclePostList.get(i).getBannerImageUrl());
                // Each page is a new WebImageView set to center-crop. ImageLoader is then given
                // the view so it can load the post's banner URL.
                imageView.setNeedEncrypt(false);
                imageView.setIsShowAnimation(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance(this).showImage(imageView);
                // Each page's listener captures its own final post, so tapping it opens that
                // post's detail.
                final CirclePost post = bannerCirclePostList.get(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> postParams = new HashMap<String, String>();
                        postParams.put("clickAgent", "Banner");
                        postParams.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                        FlurryAgent.logEvent("CircleHomeClickAction", postParams);
                        ActivityUtility.gotoCirclePostDetailActivity(context, post.getPostId());
                    }
                });

                topBannerImageViews.add(imageView);
                bannerCircleViewList.get(i).setVisibility(View.VISIBLE);
            }

            // A new adapter is attached on each rebuild. Auto-scroll advances every 4000 ms in a
            // cycle, runs its animation three times slower, and stops while touched.
            bannerViewPager.setAdapter(new MyViewPagerAdapter());
            bannerViewPager.setOnPageChangeListener(new MyPageChangeListener());
            bannerViewPager.setInterval(4000);
            bannerViewPager.setDirection(AutoScrollViewPager.RIGHT);
            bannerViewPager.setCycle(true);
            bannerViewPager.setAutoScrollDurationFactor(3.0);
            bannerViewPager.setStopScrollWhenTouch(true);
            bannerViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
            bannerViewPager.setBorderAnimation(true);
            bannerViewPager.startAutoScroll();
        }
    }

    /**
     * Keeps the tag highlight and the title in step with the current banner page, and tracks the
     * drag state.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // All five tags are reset before one is highlighted. Selected positions are always
            // below the page count, which is at most five, so the indexes stay in range.
            for (int i = 0; i < 5; i++) {
                bannerCircleViewList.get(i).setImageResource(R.drawable.icon_banner_tag_normal);
            }
            bannerCircleViewList.get(position).setImageResource(R.drawable.icon_banner_tag_highlight);
            bannerTitleView.setText(bannerCirclePostList.get(position).getPostTitle());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            isViewPagerDragStatus = state;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            try {
                // Resets the drag state to idle when the pager sits exactly on the last page
                // (offset 0 px) during a drag.
                if (arg0 == bannerCirclePostList.size() - 1 && isViewPagerDragStatus == ViewPager.SCROLL_STATE_DRAGGING && arg2 == 0) {
                    isViewPagerDragStatus = ViewPager.SCROLL_STATE_IDLE;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Serves the prebuilt WebImageViews as pages. Each page's key object is the view itself.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return topBannerImageViews.size();
        }

        /**
         * Adds the view at that index to the pager and returns it as the key. isViewFromObject can
         * then compare by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(topBannerImageViews.get(arg1));
            return topBannerImageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with startAutoScroll in onResume, so the banner does not advance while the screen
        // is hidden.
        bannerViewPager.stopAutoScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the analytics session for this screen.
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both lists are redrawn from the cache and then fetched again on every resume. The user
        // may have logged in or out, or changed subscriptions, on another screen.
        bannerViewPager.startAutoScroll();

        final boolean loginStatus = User.getUser(context).isLoggedIn();

        // A logged-in user sees their subscribed circles. A logged-out user sees the empty-state
        // panel and no request is made for their circles.
        if(loginStatus) {
            myCircleNoneView.setVisibility(View.GONE);
            myCircleContentView.setVisibility(View.VISIBLE);

            myCircleListView.setStatus(CommonListView.ListStatus.EMPTY, "正在加载数据...");
            updateMyCircleView(parseMyCircleCacheData());
            loadMyCircleData();

            hotCircleListView.setStatus(CommonListView.ListStatus.EMPTY, "正在加载数据...");
            createHotCircleView(parseHotCircleCacheData());
            loadHotCircleData();
        } else {
            myCircleNoneView.setVisibility(View.VISIBLE);
            myCircleContentView.setVisibility(View.GONE);

            hotCircleListView.setStatus(CommonListView.ListStatus.EMPTY, "正在加载数据...");
            createHotCircleView(parseHotCircleCacheData());
            loadHotCircleData();
        }

        // Both this block and the next line scroll to y = 20 px. The flag is only cleared here.
        if (isViewInitial) {
            scrollView.smoothScrollTo(0, 20);
            isViewInitial = false;
        }

        //滚动至顶部
        scrollView.smoothScrollTo(0, 20);

        // The badge on the news button follows the new-reply flag. That flag is cleared when the
        // news screen opens with replies waiting.
        if(User.getUser(context).getHasNewReply()) {
            navigationBar.setRightBadgeVisibility(View.VISIBLE);
        } else {
            navigationBar.setRightBadgeVisibility(View.GONE);
        }
    }

    /**********************解析和存储本地的顶部banner列表数据**********************/
    private void updateLocalBannerCirclePostData(ArrayList<CirclePost> postList) {
        // Saves the banner posts as a JSON array of postId, postTitle and bannerImageUrl. On a
        // JSONException it returns without writing, so the previous cache stays.
        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < postList.size(); i++) {
                JSONObject itemObject = new JSONObject();
                CirclePost post = postList.get(i);
                itemObject.put("postId", post.getPostId());
                itemObject.put("postTitle", post.getPostTitle());
                itemObject.put("bannerImageUrl", post.getBannerImageUrl());

                jsonArray.put(itemObject);
            }
        } catch (JSONException e) {
            return;
        }

        SharedPreUtility.getInstance(context).setBannerCache(jsonArray.toString());
    }

    /**
     * Rebuilds banner posts from the cache. If the stored text is not a JSON array, the empty list
     * is returned, and nothing is drawn.
     */
    private ArrayList<CirclePost> parseBannerCacheData() {
        ArrayList<CirclePost> postList = new ArrayList<CirclePost>();

        String bannerCache = SharedPreUtility.getInstance(context).getBannerCache();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(bannerCache);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);

                CirclePost post = new CirclePost();
                post.setPostId(itemObject.getString("postId"));
                post.setPostTitle(itemObject.getString("postTitle"));
                post.setBannerImageUrl(itemObject.getString("bannerImageUrl"));
                postList.add(post);
            }
        }catch (JSONException e){
            // A bad entry stops parsing, but the posts read so far are kept. For example, if the
            // third entry lacks postTitle, two posts are returned.
            return postList;
        }

        return postList;
    }

    /**********************解析和存储本地的我的圈子列表数据**********************/
    private void updateLocalMyCircleData(ArrayList<Circle> circleList) {
        // Caches id, name, info and image URL for each subscribed circle. The subscribe flag and
        // count are not stored.
        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < circleList.size(); i++) {
                JSONObject itemObject = new JSONObject();
                Circle circle = circleList.get(i);
                itemObject.put("circleId", circle.getCircleId());
                itemObject.put("circleName", circle.getCircleName());
                itemObject.put("circleInfo", circle.getCircleInfo());
                itemObject.put("circleImageUrl", circle.getCircleImageUrl());
                jsonArray.put(itemObject);
            }
        } catch (JSONException e) {
            return;
        }

        SharedPreUtility.getInstance(context).setMyCircleCache(jsonArray.toString());
    }

    /**
     * Reads the subscribed-circle cache with the same partial-result rule as parseBannerCacheData.
     */
    private ArrayList<Circle> parseMyCircleCacheData() {
        ArrayList<Circle> circleList = new ArrayList<Circle>();

        String myCircleCache = SharedPreUtility.getInstance(context).getMyCircleCache();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(myCircleCache);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);

                Circle circle = new Circle();
                circle.setCircleId(itemObject.getString("circleId"));
                circle.setCircleName(itemObject.getString("circleName"));
                circle.setCircleInfo(itemObject.getString("circleInfo"));
                circle.setCircleImageUrl(itemObject.getString("circleImageUrl"));
                circleList.add(circle);
            }
        }catch (JSONException e){
            return circleList;
        }

        return circleList;
    }

    /**********************解析和存储本地的热门圈子列表数据**********************/
    private void updateLocalHotCircleData(ArrayList<Circle> circleList) {
        // Unlike the subscribed-circle cache, this one also stores isSubscribe, so the subscribe
        // buttons on rows drawn from the cache show the right state.
        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < circleList.size(); i++) {
                JSONObject itemObject = new JSONObject();
                Circle circle = circleList.get(i);
                itemObject.put("circleId", circle.getCircleId());
                itemObject.put("circleName", circle.getCircleName());
                itemObject.put("circleInfo", circle.getCircleInfo());
                itemObject.put("circleImageUrl", circle.getCircleImageUrl());
                itemObject.put("isSubscribe", circle.isSubscribe());

                jsonArray.put(itemObject);
            }
        } catch (JSONException e) {
            return;
        }

        SharedPreUtility.getInstance(context).setHotCircleCache(jsonArray.toString());
    }

    /**
     * Reads the hot circle cache. A missing or non-boolean isSubscribe on an entry stops parsing
     * at that entry, and earlier entries are kept.
     */
    private ArrayList<Circle> parseHotCircleCacheData() {
        ArrayList<Circle> circleList = new ArrayList<Circle>();

        String hotCircleCache = SharedPreUtility.getInstance(context).getHotCircleCache();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(hotCircleCache);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);

                Circle circle = new Circle();
                circle.setCircleId(itemObject.getString("circleId"));
                circle.setCircleName(itemObject.getString("circleName"));
                circle.setCircleInfo(itemObject.getString("circleInfo"));
                circle.setCircleImageUrl(itemObject.getString("circleImageUrl"));
                circle.setIsSubscribe(itemObject.getBoolean("isSubscribe"));

                circleList.add(circle);
            }
        }catch (JSONException e){
            return circleList;
        }

        return circleList;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the progress dialogs for subscribing and unsubscribing. Any other id is left to
        // the superclass.
        Dialog ret;
        switch (id) {
            case DIALOG_SUBSCRIBE:
                ret = CustomDialog.show(this, getString(R.string.submitting), true, null);
                break;
            case DIALOG_DISSUBSCRIBE:
                ret = CustomDialog.show(this, getString(R.string.dis_subscribing), true, null);
                break;
            default:
                ret = super.onCreateDialog(id);
                break;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. A cancelled login or an unchanged all-circles
        // screen leaves everything as it is, and onResume redraws the screen anyway.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQCODE_ALLCIRCLE:
                    //用返回的我的圈子列表更新界面
                    try {
                        // The all-circles screen returns the user's circles under "my_circles".
                        // Any exception, for example a null Intent, is caught and leaves the
                        // section unchanged.
                        ArrayList<Circle> myCircles = (ArrayList<Circle>) data.getExtras().getSerializable("my_circles");
                        updateMyCircleView(myCircles);
                    } catch (Exception e) {
                    }
                    break;
                case ACTIVITY_REQCODE_LOGIN_FOR_ALLCIRCLE:
                    // After login, the circles section is made visible and loaded, and the
                    // all-circles screen the user first asked for is opened.
                    myCircleNoneView.setVisibility(View.GONE);
                    myCircleContentView.setVisibility(View.VISIBLE);
                    myCircleListView.setStatus(CommonListView.ListStatus.EMPTY, "正在加载数据...");
                    loadMyCircleData();
                    ActivityUtility.gotoAllCircleActivity(this, ACTIVITY_REQCODE_ALLCIRCLE);
                    break;
                case ACTIVITY_REQCODE_LOGIN_FOR_NEWS:
                    myCircleNoneView.setVisibility(View.GONE);
                    myCircleContentView.setVisibility(View.VISIBLE);
                    myCircleListView.setStatus(CommonListView.ListStatus.EMPTY, "正在加载数据...");
                    loadMyCircleData();
                    // The user is logged in by now, so this opens the news screen instead of
                    // asking for login again.
                    gotoCircleNewsView();
                    break;
                case ACTIVITY_REQCODE_LOGIN_FOR_SUBSCRIBE:
                    // Replays the subscribe tap that was blocked by login, using the circle stored
                    // in onSubscribe.
                    if(circleSubscribeAfterLogin != null) {
                        subscribeCircle(circleSubscribeAfterLogin);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at 10000 shows the hint; a press
        // at 11500 (1500 ms later) finishes, while one at 12500 (2500 ms later) shows the hint
        // again and restarts the window.
        long current = System.currentTimeMillis();
        if (current - lastBackTime > 2 * 1000) {
            Toast.makeText(this, R.string.backpressed_info, Toast.LENGTH_SHORT).show();
            lastBackTime = current;
        } else {
            finish();
        }
    }

}
