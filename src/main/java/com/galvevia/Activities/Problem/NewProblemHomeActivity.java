/*
 * Runs the problem home screen: an auto-scrolling banner carousel at the top, entry points for
 * asking a question, booking a doctor and viewing history, and a list of recommended doctors
 * below. The banner and the doctor list each draw first from JSON cached in shared preferences.
 * Each then sends its own request through the scheduler; a successful response redraws the view
 * and overwrites the cache, while a failure leaves the cached view in place. The banner setup, the
 * pager adapter and the page listener share topBannerImageViews, bannerList and
 * bannerCircleViewList, so these must stay index-aligned. Asking and history need a logged-in
 * user; if the user is not logged in, a login screen opens with a request code, and
 * onActivityResult repeats the action when login returns RESULT_OK.
 */
package com.galvevia.Activities.Problem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.DoctorRecommendedListAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Model.ProblemBanner;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperation.WebOperationCallback;
import com.galvevia.Network.WebOperation.WebOperationRequestResult;
import com.galvevia.Network.WebOperations.GetProblemBannerDataOperation;
import com.galvevia.Network.WebOperations.GetProblemBannerDataOperation.ProblemBannerResult;
import com.galvevia.Network.WebOperations.GetRecommendDoctorOperation;
import com.galvevia.Network.WebOperations.GetRecommendDoctorOperation.RecommendDoctorResult;
import com.galvevia.R;
import com.galvevia.Service.RemindsPullService;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.SharedPreUtility;
import com.galvevia.View.CommonListView.ListStatus;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewProblemHomeActivity extends MXingNetworkActivity {

	/**
	 * Maximum number of banner pages and indicator dots; bannerIds must hold at least this many
	 * ids.
	 */
	private static final int CIRCLE_IMAGE_LIST = 5;
	/**
	 * Request codes for the login screen, so that onActivityResult knows which action to resume
	 * after login.
	 */
	private static final int ACTIVITY_REQCODE_ASK_PROBLEM = 1;
	private static final int ACTIVITY_REQCODE_HISTORY = 2;
	/**
	 * Page size of the recommended-doctor request; it is also the count at which the footer link
	 * to the full doctor list is shown.
	 */
	private static final int REQUEST_RECOMMENDED_DOCTOR_LIMIT = 10;
	// 推荐医生列表
    private CommonRefreshableListView commonListView;

    private DoctorRecommendedListAdapter adapter;

    /**
     * Doctors currently shown; replaced whole by cache or network results and then handed to the
     * adapter by showListView.
     */
    private ArrayList<DoctorDetail> doctorList;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
	 * press.
	 */
	private long lastBackTime = 0;

	/**
	 * Pages built for the pager, at most CIRCLE_IMAGE_LIST of them, in the same order as
	 * bannerList.
	 */
	private List<WebImageView> topBannerImageViews;
	private AutoScrollViewPager bannerViewPager;
	private List<ProblemBanner> bannerList;
	/**
	 * Indicator dots, one per possible page; only the dots for pages that were built are made
	 * visible.
	 */
	private ArrayList<ImageView> bannerCircleViewList;
	private TextView bannerTitleView;

	/**
	 * Last scroll state reported by the pager, one of ViewPager's SCROLL_STATE constants;
	 * onPageScrolled can reset it.
	 */
	private int isViewPagerDragStatus = 0; // 记录viewpager是否处于被拖动状态
	private int[] bannerIds = new int[] { R.id.banner_tag_1, R.id.banner_tag_2,
			R.id.banner_tag_3, R.id.banner_tag_4, R.id.banner_tag_5 };

	private ScrollView scrollView;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_problem_home_view);
		
		navigationBar
		.setTitle(getResources().getString(R.string.navi_problem));
		
		navigationBar.setLeftBackViewVisibility(View.GONE);
		// The footer stays hidden until showListView knows how many doctors there are.
		footerView = (View) findViewById(R.id.hot_circle_list_footer_view);
		footerView.setVisibility(View.GONE);

		navigationBar.setLeftButton(R.drawable.icon_navi_problem_history,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoHistory();
					}
		});
		navigationBar.setLeftButtonVisibility(View.VISIBLE);
		
		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		// The banner is set up before the doctor list; each shows cached data at once and then
		// sends its own network request.
		initTopBannerCirclePostView();
		
		initDoctorView();

		findViewById(R.id.ask_problem_view).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoAskProblem();
					}
				});
		
		findViewById(R.id.reservate_doctor_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtility.gotoDoctorListActivity(context);
				
			}
		});
		
		findViewById(R.id.all_recommended_doctor_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtility.gotoDoctorListActivity(context,true);
				
			}
		});
		

		findViewById(R.id.hot_circle_list_footer_view).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityUtility.gotoDoctorListActivity(context,true);
					}
				});

		// 提醒服务
	    RemindsPullService
        .startServiceInstance(NewProblemHomeActivity.this);
	}
	
	private void initDoctorView() {
		View recommendDoctorListView = (View) findViewById(R.id.recommend_doctor_list_view);
		// Wraps the list layout in a non-refreshable list; the placeholder status stays until the
		// cache or the network supplies doctors.
		commonListView = new CommonRefreshableListView(recommendDoctorListView, null);

        commonListView.getListView().setVerticalScrollBarEnabled(false);
        commonListView.getListView().setRefreshEnabled(false);
        commonListView.getListView().setLoadMoreEnabled(false);
        commonListView.setStatus(ListStatus.EMPTY,"正在加载数据...");

        adapter = new DoctorRecommendedListAdapter(
        		NewProblemHomeActivity.this);
        
        commonListView.getListView().setAdapter(adapter);
        
        commonListView.getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Adapter items are looked up one index below the clicked row position, and rows
				// whose item is not a DoctorDetail do nothing.
				Object obj = (Object) adapter.getItem(position - 1);
				if (obj instanceof DoctorDetail) {
					DoctorDetail doctor = (DoctorDetail) obj;
					ActivityUtility
					.gotoNewDoctorDetailActivity(context, doctor.getDoctorId());
				}


			}
		});
       
        // doctorList is still null on first entry, so cached doctors are drawn at once; a missing
        // or unreadable cache gives an empty list, which shows the no-content status.
        if (doctorList == null || doctorList.size() == 0) {
        	ArrayList<DoctorDetail> result = parseLocalRecommendedDoctorCacheData();
        	createRecommendedDoctorView(result);
        }
        
        getRecommendedDoctorData();
	}
	
	private void createRecommendedDoctorView(ArrayList<DoctorDetail> list) {
		doctorList = list;
		showListView();
	}
	
	private void getRecommendedDoctorData() {
        // Requests the first REQUEST_RECOMMENDED_DOCTOR_LIMIT doctors from offset 0.
        getScheduler().sendOperation(
                new GetRecommendDoctorOperation(0, REQUEST_RECOMMENDED_DOCTOR_LIMIT,
                        new WebOperationCallback() {
                            @Override
                            public void operationExecutedSuccess(
                                    WebOperation operation,
                                    WebOperationRequestResult result) {
                            	RecommendDoctorResult response = 
                                        (RecommendDoctorResult) result.getResponseContent();
                                // A null response is passed to the failure handler, which does
                                // nothing, so the list drawn from cache stays on screen.
                                if (response == null) {
                                    this.operationExecutedFailed(operation, null);
                                } else {
                                    // A non-empty server message is shown as a toast even though
                                    // the request succeeded.
                                    if (!TextUtils.isEmpty(response.message))
										Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                                    doctorList = response.doctorList;
                                    // The fresh list is written back to the cache before it is
                                    // drawn, so the next launch starts from it.
                                    updateLocalRecommendedDoctorCacheData(response.doctorList);
                                    
                                    showListView();
                                }
                            }

                            @Override
                            public void operationExecutedFailed(
                                    WebOperation operation, Exception exception) {
                            	
                            }
                        }));
                
    }
	
	// 更新列表UI
    private void showListView() {
    	// Rebuilds the adapter from doctorList as a single group; doctorList must not be null
    	// here.
    	adapter.clear();
        adapter.addGroup("", doctorList);
        adapter.setLoadingMore(false);
        
        commonListView.getListView().requestLayout();

        // With doctors present, the list height is fixed to fit all rows; with none, the empty
        // status text is shown.
        if (doctorList.size() > 0) {
            commonListView.setStatus(ListStatus.IDLE);
            setListViewHeight(commonListView.getListView());

        } else {
            commonListView.setStatus(ListStatus.EMPTY, R.string.no_content);
        }
        // Scrolls the outer scroll view to 20 pixels from the top after the list changes size.
        scrollView.smoothScrollTo(0, 20);
        // The footer appears only once a full page has arrived; for example 10 doctors show it,
        // and 9 hide it.
        if (doctorList.size() < REQUEST_RECOMMENDED_DOCTOR_LIMIT) {
        	footerView.setVisibility(View.GONE);
        } else {
        	footerView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Sets the list's height to the sum of its measured rows plus dividers, so the list shows
     * every row at full height without needing to scroll itself.
     */
    private void setListViewHeight(ListView pull) {  
        int len = adapter.getCount();  
        int totalHeight = 0;  
        for (int i = 0; i < len; i++) {   
            // Each row is inflated and measured with unspecified size specs, so its natural height
            // is used.
            View listItem = adapter.getView(i, null, pull);  
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();  
        // Example: 10 rows of 120 pixels with a 2-pixel divider and a list count of 10 give 1200 +
        // 2 * 9 = 1218.
        params.height = totalHeight                  // 实际高度
        + (pull.getDividerHeight() * (pull.getCount() - 1));  // 加上所有分隔线的高度  
        pull.setLayoutParams(params);  
    } 

	/**
	 * 去提问
	 */
	private void gotoAskProblem() {
		// Logs the click with the current login state before it branches.
		HashMap<String, String> flurryMap = new HashMap<String, String>();
		flurryMap.put("action", "ClickAskProblemButton");
		flurryMap.put("isLogin",
				String.valueOf(User.getUser(context).isLoggedIn()));
		FlurryAgent.logEvent("NewProblemHomeClickAction", flurryMap);

		// A logged-in user goes straight to problem creation; otherwise login is requested, and
		// onActivityResult calls this method again on success.
		if (User.getUser(NewProblemHomeActivity.this).isLoggedIn()) {
			ActivityUtility.gotoCreateProblemActivity(context);
		} else {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("action", "ForAskProblem");
			paramsMap.put("page", context.getClass().getSimpleName());

			FlurryAgent.logEvent("RequestLoginForWhat", paramsMap);
			ActivityUtility.gotoRequestLoginActivity(
					NewProblemHomeActivity.this, ACTIVITY_REQCODE_ASK_PROBLEM);
		}
	}

	/**
	 * Works like gotoAskProblem, but opens the problem history under the history request code.
	 */
	private void gotoHistory() {
		HashMap<String, String> flurryMap = new HashMap<String, String>();
		flurryMap.put("action", "ForProblemHistory");
		flurryMap.put("isLogin",
				String.valueOf(User.getUser(context).isLoggedIn()));
		FlurryAgent.logEvent("NewProblemHomeClickAction", flurryMap);

		if (User.getUser(NewProblemHomeActivity.this).isLoggedIn()) {
			// Opening history clears the new-answer flag on the user.
			if (User.getUser(context).getHasNewAnswer()) {
				User.getUser(context).setHasNewAnswer(false);
			}
			ActivityUtility.gotoProblemHistoryActivity(context);
		} else {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("action", "ForProblemHistory");
			paramsMap.put("page", context.getClass().getSimpleName());
			FlurryAgent.logEvent("RequestLoginForWhat", paramsMap);
			ActivityUtility.gotoRequestLoginActivity(
					NewProblemHomeActivity.this, ACTIVITY_REQCODE_HISTORY);
		}
	}

	/**
	 * 初始化顶部banner
	 */
	private void initTopBannerCirclePostView() {
		// Builds the banner area: sizes it, collects the indicator dots hidden, draws cached
		// banners and then requests fresh ones.
		topBannerImageViews = new ArrayList<WebImageView>();
		bannerViewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);

		bannerList = new ArrayList<ProblemBanner>();

		LinearLayout topBannerView = (LinearLayout) findViewById(R.id.problem_top_banner_pic_view);
		int screenWidth = DeviceUtility.getInstance(this).getScreenWidth();
		// Sets the banner height to half the screen width, for example 720 pixels wide gives 360
		// high; a zero width leaves the layout's own height.
		if (screenWidth != 0) {
			LinearLayout.LayoutParams lp = null;
			try {
				lp = (LinearLayout.LayoutParams) topBannerView.getLayoutParams();
				lp.height = (screenWidth * 1) / 2;
				topBannerView.setLayoutParams(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		bannerCircleViewList = new ArrayList<ImageView>();
		// All dots start hidden; createProblemBannerView shows one for each page it builds.
		for (int i = 0; i < CIRCLE_IMAGE_LIST; i++) {
			ImageView bannerCircleView = (ImageView) findViewById(bannerIds[i]);
			bannerCircleView.setVisibility(View.GONE);
			bannerCircleViewList.add(bannerCircleView);
		}

		bannerTitleView = (TextView) findViewById(R.id.banner_title);

		// topBannerImageViews was just created empty, so cached banners are always drawn here
		// first.
		if (topBannerImageViews == null || topBannerImageViews.size() == 0) {
			ArrayList<ProblemBanner> result = parseLocalProblemBannerCacheData();
			createProblemBannerView(result);
		}
		getTopBannerData();

	}

	private void getTopBannerData() {
        getScheduler().sendOperation(
                new GetProblemBannerDataOperation(
                        new WebOperationCallback() {
                            @Override
                            public void operationExecutedSuccess(
                                    WebOperation operation,
                                    WebOperationRequestResult result) {
                            	ProblemBannerResult response = 
                                        (ProblemBannerResult) result.getResponseContent();
                                // A null response goes to the empty failure handler, so the cached
                                // banners stay.
                                if (response == null) {
                                    this.operationExecutedFailed(operation, null);
                                } else {
                           
                                	// The new banners are drawn first and then saved as the cache.
                                	createProblemBannerView(response.bannerList);
                                	
                                    updateLocalProblemBannerCacheData(response.bannerList);

                                }
                            }

                            @Override
                            public void operationExecutedFailed(
                                    WebOperation operation, Exception exception) {

                            }
                        }));
                
    }
	
	/**
	 * Rebuilds the pages from the list and restarts the carousel; an empty list returns at once,
	 * so the banners already shown are kept.
	 */
	private void createProblemBannerView(ArrayList<ProblemBanner> list) {
		if (list.size() == 0) {
			return;
		}
		if (bannerList != null)
			bannerList.clear();
		bannerList = list;

		if (bannerList.size() > 0) {
			ProblemBanner banner = bannerList.get(0);
			// The first banner's title is shown until the pager reports a page change.
			bannerTitleView.setText(banner.getTitle());
		}

		topBannerImageViews.clear();
		// At most CIRCLE_IMAGE_LIST pages are built; for example 7 banners give 5 pages and 5
		// visible dots.
		for (int i = 0; i < bannerList.size() && i < CIRCLE_IMAGE_LIST; i++) {
			WebImageView imageView = new WebImageView(this);
			imageView.setImageURL(bannerList.get(i).getImageUrl());
			imageView.setNeedEncrypt(false);
			imageView.setIsPermanent(true);
			imageView.setIsShowAnimation(false);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance(NewProblemHomeActivity.this).showImage(
					imageView);
			// Copied into a final local so the click listener captures this page's banner.
			final ProblemBanner banner = bannerList.get(i);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click only logs an analytics event, and only when the banner has an HTML
					// URL.
					if (!TextUtils.isEmpty(banner.getHtmlUrl())) {
						
						HashMap<String, String> flurryMap = new HashMap<String, String>();
						flurryMap.put("clickAgent", "Banner");
						flurryMap.put("isLogin",
								String.valueOf(User.getUser(context).isLoggedIn()));
						FlurryAgent.logEvent("CircleHomeClickAction", flurryMap);
					}

				}
			});

			topBannerImageViews.add(imageView);
			bannerCircleViewList.get(i).setVisibility(View.VISIBLE);
		}
		// A fresh adapter is set each time, so the pager picks up the rebuilt page list.
		bannerViewPager.setAdapter(new MyViewPagerAdapter());
		bannerViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Pages advance every 4000 ms to the right and wrap around; a factor of 3.0 makes each
		// scroll animation three times as long, and a touch stops the auto-scroll.
		bannerViewPager.setInterval(4000);
		bannerViewPager.setDirection(AutoScrollViewPager.RIGHT);
		bannerViewPager.setCycle(true);
		bannerViewPager.setAutoScrollDurationFactor(3.0);
		bannerViewPager.setStopScrollWhenTouch(true);
		bannerViewPager
				.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
		bannerViewPager.setBorderAnimation(true);

		bannerViewPager.startAutoScroll();

	}


	/**
	 * Pages are the prebuilt image views, added to and removed from the pager as it needs them; no
	 * pager state is saved or restored.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// This count uses the built image views, of which there are at most five, so every
			// page has a view.
			return topBannerImageViews.size();
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(topBannerImageViews.get(position));
			return topBannerImageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Moves the highlighted dot and the title text to the selected page, and tracks the drag
	 * state.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// All dots are reset first so that only one stays highlighted.
			for (int i = 0; i < CIRCLE_IMAGE_LIST; i++) {
				bannerCircleViewList.get(i).setImageResource(
						R.drawable.icon_banner_tag_normal);
			}
			bannerCircleViewList.get(position).setImageResource(
					R.drawable.icon_banner_tag_highlight);
			// bannerList and the pages share indices, so the title matches the selected page.
			bannerTitleView.setText(bannerList.get(position).getTitle());
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			isViewPagerDragStatus = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			try {
				// On the last page, a drag that has settled at zero pixels of offset is treated as
				// idle again.
				if (position == bannerList.size() - 1) {
					if (isViewPagerDragStatus == ViewPager.SCROLL_STATE_DRAGGING
							&& positionOffsetPixels == 0) {
						// 重置viewpager的拖动状态
						isViewPagerDragStatus = ViewPager.SCROLL_STATE_IDLE;
					}
				}
			} catch (Exception e) {

			}
		}

	}
	
	/**
	 * 更新推荐医生缓存
	 */
	private void updateLocalRecommendedDoctorCacheData(ArrayList<DoctorDetail> doctorList) {
		// Writes doctors to the cache as a JSON array whose keys must match those read in
		// parseLocalRecommendedDoctorCacheData.
		JSONArray jsonArray = new JSONArray();

		try {
			for (int i = 0; i < doctorList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				DoctorDetail doctor = doctorList.get(i);

				// The id is stored as a string and read back with Long.parseLong.
				jsonObject.put("doctorid",String.valueOf(doctor.getDoctorId()));
				jsonObject.put("doctor_name", doctor.getDoctorName());
				jsonObject.put("doctor_avatar", doctor.getDoctorAvatar());
				jsonObject.put("doctor_title", doctor.getDoctorTitle());
				jsonObject.put("section", doctor.getDepartment());
				jsonObject.put("hospital", doctor.getHospital());
				jsonObject.put("good_at", doctor.getGoodAt());

				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			// If any entry fails, nothing is written and the previous cache is kept.
			return;
		}

		SharedPreUtility.getInstance(context).setRecommendedDoctorCache(
				jsonArray.toString());
	}

	/**
	 * Reads the cached doctors; text that is not a JSON array gives an empty list, and a bad entry
	 * stops parsing but keeps the doctors read before it.
	 */
	private ArrayList<DoctorDetail> parseLocalRecommendedDoctorCacheData() {
		ArrayList<DoctorDetail> resultList = new ArrayList<DoctorDetail>();
		String doctorCache = SharedPreUtility.getInstance(context).getRecommendedDoctorCache();

		try {
			JSONArray jsonArray = new JSONArray(doctorCache);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				DoctorDetail doctor = new DoctorDetail();
				doctor.setDoctorId(Long.parseLong(jsonObject.getString("doctorid")));
				doctor.setDoctorName(jsonObject.getString("doctor_name"));
				doctor.setDoctorAvatar(jsonObject.getString("doctor_avatar"));
				doctor.setDoctorTitle(jsonObject.getString("doctor_title"));
				doctor.setDepartment(jsonObject.getString("section"));
				doctor.setHospital(jsonObject.getString("hospital"));
				doctor.setGoodAt(jsonObject.getString("good_at"));

				resultList.add(doctor);
			}
		} catch (JSONException e) {

		}
		return resultList;
	}

	
	/**
	 * Writes banners to the cache under the same keys that parseLocalProblemBannerCacheData reads;
	 * on a JSON error nothing is written.
	 */
	private void updateLocalProblemBannerCacheData(ArrayList<ProblemBanner> bannerList) {
		JSONArray jsonArray = new JSONArray();

		try {
			for (int i = 0; i < bannerList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				ProblemBanner banner = bannerList.get(i);

				jsonObject.put("imageUrl", banner.getImageUrl());
				jsonObject.put("title", banner.getTitle());
				jsonObject.put("htmlUrl", banner.getHtmlUrl());
				
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			return;
		}

		SharedPreUtility.getInstance(context).setProblemBannerCache(
				jsonArray.toString());
	}

	/**
	 * Reads the cached banners; invalid text gives an empty list, which createProblemBannerView
	 * ignores, and a bad entry keeps the banners read before it.
	 */
	private ArrayList<ProblemBanner> parseLocalProblemBannerCacheData() {
		ArrayList<ProblemBanner> resultList = new ArrayList<ProblemBanner>();
		String bannerCache = SharedPreUtility.getInstance(context).getProblemBannerCache();

		try {
			JSONArray jsonArray = new JSONArray(bannerCache);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ProblemBanner banner = new ProblemBanner();
				
				banner.setImageUrl(jsonObject.getString("imageUrl"));
				banner.setTitle(jsonObject.getString("title"));
				banner.setHtmlUrl(jsonObject.getString("htmlUrl"));

				resultList.add(banner);
			}
		} catch (JSONException e) {

		}
		return resultList;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login resumes an action; the request code picks whether asking or
		// history runs again, and now the user is logged in.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQCODE_ASK_PROBLEM:
				gotoAskProblem();
				break;
			case ACTIVITY_REQCODE_HISTORY:
				gotoHistory();
				break;
			default:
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
		// Two presses within 2000 ms exit; for example, a press at 10000 ms shows the hint and one
		// at 11500 ms finishes, while one at 12500 ms only shows the hint again.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastBackTime > 2000) {
			Toast.makeText(this, R.string.backpressed_info, Toast.LENGTH_SHORT)
					.show();
			lastBackTime = currentTime;
		} else {
			finish();
		}
	}

}
