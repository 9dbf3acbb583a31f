/*
 * Builds a home screen with three sections: an auto-scrolling banner pager, four course tiles and
 * five post rows. Each section first draws whatever JSON list SharedPreUtility holds, parsed by
 * the parseLocal methods. The banner is then always refreshed from the network. Courses and posts
 * are fetched only when their cache yields no items. A successful response replaces the section's
 * list field, is written back to the cache by the matching update method, and the section is
 * redrawn, so the cache and parse methods must agree on the same JSON keys. A back press finishes
 * the screen only when it comes within two seconds of the previous one.
 */
package com.galvevia.Activities.Home;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Image.ImageLoader;
import com.galvevia.MXingLog;
import com.galvevia.Model.ActivityBanner;
import com.galvevia.Model.CirclePost;
import com.galvevia.Model.CirclePostImage;
import com.galvevia.Model.HotCourse;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetCirclePostsOperation;
import com.galvevia.Network.WebOperations.GetHomeBannerDataOperation;
import com.galvevia.Network.WebOperations.GetHomePostsDataOperation;
import com.galvevia.Network.WebOperations.GetHotCourseOperation;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.SharedPreUtility;
import com.galvevia.View.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three section lists and the banner views are fields because network callbacks, click
 * listeners and the pager adapter all read them after the init methods return.
 */
public class HomeActivity extends MXingNetworkActivity
{
	/*********Constant Area**********/
	private static final int CIRCLE_IMAGE_LIST = 5;
	/*********Field Area**********/
	private long lastBackTime = 0;
	/**
	 * Created once by initBannerView. Every call to createBannerView gives it a new adapter and a
	 * new configuration.
	 */
	private AutoScrollViewPager bannerViewPager;
	/**
	 * Holds the views the pager adapter serves by position. It is refilled by createBannerView
	 * with at most CIRCLE_IMAGE_LIST entries.
	 */
	private List<WebImageView> topBannerImageViews;
	/**
	 * Holds the banners last passed to createBannerView. It can be longer than
	 * topBannerImageViews, because views are built only for the first five.
	 */
	private List<ActivityBanner> bannerList;
	/**
	 * Holds the last scroll state reported by MyPageChangeListener, one of the
	 * ViewPager.SCROLL_STATE constants.
	 */
	private int isViewPagerDragStatus = 0;
	/**
	 * Replaced by a successful posts response. The row click listeners read this field when
	 * clicked, not when they were attached.
	 */
	private List<CirclePost> postList;
	/**
	 * Replaced by a successful course response and read by createCenterView to fill the tiles.
	 */
	private List<HotCourse> courseList;
	
	
	/**
	 * setContentView must run before the init methods, because all three look up views in
	 * home_view with findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_view);

		navigationBar.setTitle("首页");
		navigationBar.setLeftBackViewVisibility(View.GONE);
		
		// Banner, courses and posts are set up independently. Each either draws its cache or
		// starts its own request, so their order only affects which request is queued first.
		initBannerView();
		initCenterView();
		initBottomView();
		
	}
	
	/**
	 * Both lists must exist before the cached banners are drawn, because createBannerView clears
	 * topBannerImageViews and clears the old bannerList.
	 */
	private void initBannerView()
	{
		topBannerImageViews = new ArrayList<WebImageView>();
		bannerViewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		bannerList = new ArrayList<ActivityBanner>();
		
		LinearLayout topBannerView = (LinearLayout) findViewById(R.id.problem_top_banner_pic_view);
		// The banner area's height is set to half the screen width; a 1080 pixel wide screen gives
		// 540. If the reported width is 0, the height from the layout is kept.
		int screenWidth = DeviceUtility.getInstance(this).getScreenWidth();
		if (screenWidth != 0)
		{
			try
			{
				// A ClassCastException, if the parent's params are not LinearLayout params, is
				// caught and printed, and the height is left unchanged.
				android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topBannerView.getLayoutParams();
	            lp.height = screenWidth*1/2;
	            topBannerView.setLayoutParams(lp);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// 首次加载缓存
		if (topBannerImageViews == null || topBannerImageViews.size() == 0)
		{
			// An empty or unreadable cache makes createBannerView return early, so nothing is
			// shown until the network result arrives.
			createBannerView(parseLocalBannerCacheData());
		}
		
		// 刷新
		getHomeBannerData();
	}
	
	/**
	 * Cached courses are shown without any network refresh. Only an empty parse result, whether
	 * from no cache or a broken one, triggers getHotCourseData.
	 */
	private void initCenterView()
	{
		courseList = parseLocalCourseCacheData();
		if (courseList == null || courseList.size() == 0)
		{
			getHotCourseData();
		}
		else
		{
			createCenterView();
		}
	}
	
	/**
	 * Follows the same rule as the course section: cached posts suppress the request, and only an
	 * empty parse result fetches from the network.
	 */
	private void initBottomView()
	{
		postList = parseLocalPostsCacheData();
		if (postList == null || postList.size() == 0)
		{
			getPostsData();
		}
		else
		{
			createBottomView();
		}
		
	}
	
	/**
	 * The posts request goes through the base activity's scheduler, and the result arrives in the
	 * callback below. A null response is routed to the failure handler. A response whose result
	 * code is not "1" is dropped without any change.
	 */
	private void getPostsData()
	{
		getScheduler().sendOperation(new GetHomePostsDataOperation(new WebOperation.WebOperationCallback()
		{
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data)
			{
				// The response content is expected to be a CirclePostsResult. A different type
				// would throw a ClassCastException here.
				GetCirclePostsOperation.CirclePostsResult result = (GetCirclePostsOperation.CirclePostsResult) data.getResponseContent();
				if (result == null)
				{
					this.operationExecutedFailed(operation, null);
				}
				else
				{
					if (result.result.equals("1"))
					{
						// The field is assigned before createBottomView runs, because that method
						// and the row listeners read postList rather than the response.
						postList = result.postList;
						updateLocalPostsCacheData(result.postList);
						createBottomView();
					}
				}
			}

			// Failures are ignored, so the posts section keeps whatever it showed before, which is
			// nothing when the cache was empty.
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception)
			{

			}
		}));
	}
	
	/**
	 * Mirrors getPostsData for courses. Only a non-null result whose code is "1" updates
	 * courseList, rewrites the cache and redraws the tiles.
	 */
	private void getHotCourseData()
	{
		getScheduler().sendOperation(new GetHotCourseOperation(new WebOperation.WebOperationCallback()
		{
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data)
			{
				GetHotCourseOperation.HotCourseResult result = (GetHotCourseOperation.HotCourseResult) data.getResponseContent();
				if (result == null)
				{
					this.operationExecutedFailed(operation, null);
				}
				else
				{
					if (result.result.equals("1"))
					{
						// The field is assigned before createCenterView, which reads courseList.
						courseList = result.list;
						updateLocalHotCourseCacheData(result.list);
						createCenterView();
					}
				}
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception)
			{

			}
		}));
	}
	
	/**
	 * Rebuilds posts from the cached JSON array. Any JSONException, such as text that is not an
	 * array or a missing key, stops the loop but keeps the posts already parsed. For example, if
	 * the third entry lacks "title", two posts are returned. The result is never null.
	 */
	private ArrayList<CirclePost> parseLocalPostsCacheData()
	{
		ArrayList<CirclePost> list = new ArrayList<CirclePost>();
		try
		{
			String listCache = SharedPreUtility.getInstance(context).getHomePostsCache();
			JSONArray jsonArray = new JSONArray(listCache);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject itemObject = jsonArray.getJSONObject(i);
				CirclePost item = new CirclePost();
				item.setPostId(itemObject.getString("postId"));
				item.setPostTitle(itemObject.getString("title"));
				item.setPostContent(itemObject.getString("content"));
				CirclePostImage postImage = new CirclePostImage();
				// A post gets an image entry only when the cached URL is non-empty, so a post
				// saved without an image comes back with none.
				postImage.setImageUrl(itemObject.getString("imageUrl"));
				if (!TextUtils.isEmpty(postImage.getImageUrl()))
					item.addImageUrl(postImage);
				list.add(item);
			}
		}
		catch (JSONException e)
		{

		}
		return list;
	}
	
	/**
	 * Rebuilds courses from the cache, reading the three keys that updateLocalHotCourseCacheData
	 * writes. A JSONException ends parsing early and returns the courses read so far.
	 */
	private ArrayList<HotCourse> parseLocalCourseCacheData()
	{
		ArrayList<HotCourse> list = new ArrayList<HotCourse>();
		try
		{
			String listCache = SharedPreUtility.getInstance(context).getHotCourseCache();
			JSONArray jsonArray = new JSONArray(listCache);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject itemObject = jsonArray.getJSONObject(i);
				HotCourse item = new HotCourse();
				item.imageUrl = itemObject.getString("imageUrl");
				item.title = itemObject.getString("title");
				item.typeId = itemObject.getString("typeId");
				
				list.add(item);
			}
		}
		catch (JSONException e)
		{

		}
		return list;
	}
	
	/**
	 * Only the first image of each post is cached, which is also all parseLocalPostsCacheData
	 * restores; a post with no images is cached with an empty URL, which restores as no image. A
	 * JSONException while building skips the write entirely, so a previous cache stays untouched.
	 */
	private void updateLocalPostsCacheData(ArrayList<CirclePost> list)
	{
		JSONArray jsonArray = new JSONArray();
		try
		{
			for (int i = 0; i < list.size(); i++)
			{
				JSONObject itemObject = new JSONObject();
				CirclePost post = list.get(i);
				itemObject.put("postId", post.getPostId());
				itemObject.put("title", post.getPostTitle());
				itemObject.put("content", post.getPostContent());
				itemObject.put("imageUrl", post.getImageList() != null ? post.getImageList().get(0).getImageUrl() : "");
				
				jsonArray.put(itemObject);
			}
		}
		catch (JSONException e)
		{
			return;
		}

		SharedPreUtility.getInstance(context).setHomePostsCache(jsonArray.toString());
	}
	
	/**
	 * A null field makes JSONObject.put drop its key. When read back, parseLocalCourseCacheData
	 * then fails with getString at that course and stops there. If building the array throws,
	 * nothing is written.
	 */
	private void updateLocalHotCourseCacheData(ArrayList<HotCourse> list)
	{
		JSONArray jsonArray = new JSONArray();
		try
		{
			for (int i = 0; i < list.size(); i++)
			{
				JSONObject itemObject = new JSONObject();
				HotCourse banner = list.get(i);
				itemObject.put("imageUrl", banner.imageUrl);
				itemObject.put("title", banner.title);
				itemObject.put("typeId", banner.typeId);
				
				jsonArray.put(itemObject);
			}
		}
		catch (JSONException e)
		{
			return;
		}

		SharedPreUtility.getInstance(context).setHotCourseCache(jsonArray.toString());
	}
	
	/**
	 * Fills up to four course slots; slots beyond the list size keep their layout defaults. Each
	 * slot is sized to three eighths of the screen width; on a 1080 pixel screen that is 405 pixels.
	 */
	private void createCenterView()
	{
		// Looks up the four tile containers whose heights are set below.
		LinearLayout centerItemImageView_1 = (LinearLayout) findViewById(R.id.center_item_image_view_1);
		LinearLayout centerItemImageView_2 = (LinearLayout) findViewById(R.id.center_item_image_view_2);
		LinearLayout centerItemImageView_3 = (LinearLayout) findViewById(R.id.center_item_image_view_3);
		LinearLayout centerItemImageView_4 = (LinearLayout) findViewById(R.id.center_item_image_view_4);
		int screenWidth = DeviceUtility.getInstance(this).getScreenWidth();
		if (screenWidth != 0)
		{
			// Layout params that cannot be cast are ignored without logging, and the tiles keep
			// their layout height.
			try
			{
				android.widget.LinearLayout.LayoutParams lp_1 = (LinearLayout.LayoutParams) centerItemImageView_1.getLayoutParams();
				lp_1.height = screenWidth * 3 / 8;
				centerItemImageView_1.setLayoutParams(lp_1);

				android.widget.LinearLayout.LayoutParams lp_2 = (LinearLayout.LayoutParams) centerItemImageView_2.getLayoutParams();
				lp_2.height = screenWidth * 3 / 8;
				centerItemImageView_2.setLayoutParams(lp_2);

				android.widget.LinearLayout.LayoutParams lp_3 = (LinearLayout.LayoutParams) centerItemImageView_3.getLayoutParams();
				lp_3.height = screenWidth * 3 / 8;
				centerItemImageView_3.setLayoutParams(lp_3);

				android.widget.LinearLayout.LayoutParams lp_4 = (LinearLayout.LayoutParams) centerItemImageView_4.getLayoutParams();
				lp_4.height = screenWidth * 3 / 8;
				centerItemImageView_4.setLayoutParams(lp_4);
			}
			catch (Exception e)
			{

			}
		}
		
		// Each tile image is set only if courseList has an entry at that index, so a list of two
		// courses fills the first two tiles.
		if (courseList.size() > 0)
		{
			WebImageView image_1 = (WebImageView) findViewById(R.id.center_item_logo_view_1);
			image_1.setNeedEncrypt(false);
			image_1.setIsShowAnimation(true);
			image_1.setImageURL(courseList.get(0).imageUrl);
			ImageLoader.getInstance(context).showImage(image_1);
		}

		if (courseList.size() > 1)
		{
			WebImageView image_2 = (WebImageView) findViewById(R.id.center_item_logo_view_2);
			image_2.setNeedEncrypt(false);
			image_2.setIsShowAnimation(true);
			image_2.setImageURL(courseList.get(1).imageUrl);
			ImageLoader.getInstance(context).showImage(image_2);
		}

		if (courseList.size() > 2)
		{
			WebImageView image_3 = (WebImageView) findViewById(R.id.center_item_logo_view_3);
			image_3.setNeedEncrypt(false);
			image_3.setIsShowAnimation(true);
			image_3.setImageURL(courseList.get(2).imageUrl);
			ImageLoader.getInstance(context).showImage(image_3);
		}

		if (courseList.size() > 3)
		{
			WebImageView image_4 = (WebImageView) findViewById(R.id.center_item_logo_view_4);
			image_4.setNeedEncrypt(false);
			image_4.setIsShowAnimation(true);
			image_4.setImageURL(courseList.get(3).imageUrl);
			ImageLoader.getInstance(context).showImage(image_4);
		}
		
		// Each tile opens the course list with a fixed id from "1" to "4", whatever the course at
		// that index holds. These listeners are attached even to tiles that got no course.
		findViewById(R.id.center_item_view_1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityUtility.gotoCourseListActivity(context, "1");
			}
		});
		
		findViewById(R.id.center_item_view_2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityUtility.gotoCourseListActivity(context, "2");
			}
		});
		
		findViewById(R.id.center_item_view_3).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityUtility.gotoCourseListActivity(context, "3");
			}
		});
		
		findViewById(R.id.center_item_view_4).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityUtility.gotoCourseListActivity(context, "4");
			}
		});
		
		
	}
	
	/**
	 * Fills up to five fixed post slots; slots beyond the list size keep their layout defaults, and
	 * so does the image of a post that has none.
	 */
	private void createBottomView()
	{
		if (postList.size() > 0)
		{
			CirclePost post = postList.get(0);
			((TextView) findViewById(R.id.home_bottom_item_title_1)).setText(post.getPostTitle());
			((TextView) findViewById(R.id.home_bottom_content_1)).setText(post.getPostContent());
			// Only the first image of a post is shown. A post without an image list keeps the
			// layout's default image.
			if (post.getImageList() != null)
			{
				WebImageView image = (WebImageView) findViewById(R.id.home_bottom_image_1);
				image.setNeedEncrypt(false);
				image.setIsShowAnimation(true);
				image.setImageURL(post.getImageList().get(0).getImageUrl());
				MXingLog.log("imageUrl", post.getImageList().get(0).getImageUrl());
				ImageLoader.getInstance(context).showImage(image);
			}
		}
		
		if (postList.size() > 1)
		{
			CirclePost post = postList.get(1);
			((TextView) findViewById(R.id.home_bottom_item_title_2)).setText(post.getPostTitle());
			((TextView) findViewById(R.id.home_bottom_content_2)).setText(post.getPostContent());
			if (post.getImageList() != null)
			{
				WebImageView image = (WebImageView) findViewById(R.id.home_bottom_image_2);
				image.setNeedEncrypt(false);
				image.setIsShowAnimation(true);
				image.setImageURL(post.getImageList().get(0).getImageUrl());
				MXingLog.log("imageUrl", post.getImageList().get(0).getImageUrl());
				ImageLoader.getInstance(context).showImage(image);
			}
		}
		if (postList.size() > 2)
		{
			CirclePost post = postList.get(2);
			((TextView) findViewById(R.id.home_bottom_item_title_3)).setText(post.getPostTitle());
			((TextView) findViewById(R.id.home_bottom_content_3)).setText(post.getPostContent());
			if (post.getImageList() != null)
			{
				WebImageView image = (WebImageView) findViewById(R.id.home_bottom_image_3);
				image.setNeedEncrypt(false);
				image.setIsShowAnimation(true);
				image.setImageURL(post.getImageList().get(0).getImageUrl());
				MXingLog.log("imageUrl", post.getImageList().get(0).getImageUrl());
				ImageLoader.getInstance(context).showImage(image);
			}
		}
		if (postList.size() > 3)
		{
			CirclePost post = postList.get(3);
			((TextView) findViewById(R.id.home_bottom_item_title_4)).setText(post.getPostTitle());
			((TextView) findViewById(R.id.home_bottom_content_4)).setText(post.getPostContent());
			if (post.getImageList() != null)
			{
				WebImageView image = (WebImageView) findViewById(R.id.home_bottom_image_4);
				image.setNeedEncrypt(false);
				image.setIsShowAnimation(true);
				image.setImageURL(post.getImageList().get(0).getImageUrl());
				MXingLog.log("imageUrl", post.getImageList().get(0).getImageUrl());
				ImageLoader.getInstance(context).showImage(image);
			}
		}
		if (postList.size() > 4)
		{
			CirclePost post = postList.get(4);
			((TextView) findViewById(R.id.home_bottom_item_title_5)).setText(post.getPostTitle());
			((TextView) findViewById(R.id.home_bottom_content_5)).setText(post.getPostContent());
			if (post.getImageList() != null)
			{
				WebImageView image = (WebImageView) findViewById(R.id.home_bottom_image_5);
				image.setNeedEncrypt(false);
				image.setIsShowAnimation(true);
				image.setImageURL(post.getImageList().get(0).getImageUrl());
				MXingLog.log("imageUrl", post.getImageList().get(0).getImageUrl());
				ImageLoader.getInstance(context).showImage(image);
			}
		}	
		
		// Each row checks postList's size at click time, so a row clicked before posts arrive does
		// nothing, and after a refresh it opens the current post at that index.
		findViewById(R.id.home_bottom_item_1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (postList.size() > 0)
				{
					ActivityUtility.gotoCirclePostDetailActivity(context, postList.get(0).getPostId());
				}
			}
		});
		
		findViewById(R.id.home_bottom_item_2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (postList.size() > 1)
				{
					ActivityUtility.gotoCirclePostDetailActivity(context, postList.get(1).getPostId());
				}
			}
		});
		
		findViewById(R.id.home_bottom_item_3).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (postList.size() > 2)
				{
					ActivityUtility.gotoCirclePostDetailActivity(context, postList.get(2).getPostId());
				}
			}
		});
		
		findViewById(R.id.home_bottom_item_4).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (postList.size() > 3)
				{
					ActivityUtility.gotoCirclePostDetailActivity(context, postList.get(3).getPostId());
				}
			}
		});
		
		findViewById(R.id.home_bottom_item_5).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (postList.size() > 4)
				{
					ActivityUtility.gotoCirclePostDetailActivity(context, postList.get(4).getPostId());
				}
			}
		});
		
	}
	
	/**
	 * Unlike the other two requests, the banner refresh has no result-code check. Any non-null
	 * result is drawn and cached.
	 */
	private void getHomeBannerData()
	{
		getScheduler().sendOperation(new GetHomeBannerDataOperation(new WebOperation.WebOperationCallback()
		{
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data)
			{
				GetHomeBannerDataOperation.HomeBannerResult result = (GetHomeBannerDataOperation.HomeBannerResult) data.getResponseContent();
				if (result == null)
				{
					this.operationExecutedFailed(operation, null);
				}
				else
				{
					// The banner is drawn before it is cached. A cache write that stops on a
					// JSONException therefore still leaves the new banners on screen.
					createBannerView(result.bannerList);
					updateLocalBannerCacheData(result.bannerList);
				}
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception)
			{
				
			}
		}));
	}
	
	/**
	 * Replaces the banner list, rebuilds up to five image views and reconfigures the pager. The
	 * views are only rebuilt when the list is non-empty.
	 */
	private void createBannerView(ArrayList<ActivityBanner> list)
	{
		if (bannerList != null)
		{
			bannerList.clear();
		}
		bannerList = list;
		// An empty list returns before the views are cleared, so banners drawn earlier, for
		// example from the cache, stay in the pager.
		if(bannerList.size() == 0)
		{
			return;
		}
		
		topBannerImageViews.clear();
		// Builds at most CIRCLE_IMAGE_LIST views; seven banners give five views.
		for (int i = 0; i < bannerList.size() && i < HomeActivity.CIRCLE_IMAGE_LIST; i++)
		{
			WebImageView imageView = new WebImageView(this);
			imageView.setImageURL(bannerList.get(i).imageUrl);
			imageView.setNeedEncrypt(false);
			imageView.setIsPermanent(true);
			imageView.setIsShowAnimation(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance(this).showImage(imageView);
			
			// 设置监听
			final ActivityBanner banner = bannerList.get(i);
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A banner with an empty postId is not clickable in effect. Otherwise its
					// postId is passed to the course detail screen.
					if (!TextUtils.isEmpty(banner.postId))
					{
						ActivityUtility.gotoCourseDetailActivity(context, banner.postId);
					}
				}
			});

			topBannerImageViews.add(imageView);
		}
		
		// A fresh adapter makes the pager read the rebuilt topBannerImageViews list.
		bannerViewPager.setAdapter(new MyViewPagerAdapter());
		bannerViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// The pager advances every 4000 ms to the right and cycles from the last page back to the
		// first. A duration factor of 3.0 slows each swipe animation, and touching the pager
		// pauses the automatic scrolling.
		bannerViewPager.setInterval(4000);
		bannerViewPager.setDirection(AutoScrollViewPager.RIGHT);
		bannerViewPager.setCycle(true);
		bannerViewPager.setAutoScrollDurationFactor(3.0);
		bannerViewPager.setStopScrollWhenTouch(true);
		bannerViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
		bannerViewPager.setBorderAnimation(true);
		bannerViewPager.startAutoScroll();
	}
	
	/**
	 * Writes the same three keys that parseLocalBannerCacheData reads. A JSONException skips the
	 * write, so the previous cache stays.
	 */
	private void updateLocalBannerCacheData(ArrayList<ActivityBanner> list)
	{
		JSONArray jsonArray = new JSONArray();
		try
		{
			for (int i = 0; i < list.size(); i++)
			{
				JSONObject itemObject = new JSONObject();
				ActivityBanner banner = list.get(i);
				itemObject.put("imageUrl", banner.imageUrl);
				itemObject.put("title", banner.title);
				itemObject.put("postId", banner.postId);
				
				jsonArray.put(itemObject);
			}
		}
		catch (JSONException e)
		{
			return;
		}

		SharedPreUtility.getInstance(context).setHomeBannerCache(jsonArray.toString());
	}
	
	/**
	 * Each banner needs all three keys. The first entry that lacks one, or holds a null, ends the
	 * loop, and only the banners before it are returned.
	 */
	private ArrayList<ActivityBanner> parseLocalBannerCacheData()
	{
		ArrayList<ActivityBanner> list = new ArrayList<ActivityBanner>();
		try
		{
			String bannerCache = SharedPreUtility.getInstance(context).getHomeBannerCache();
			JSONArray jsonArray = new JSONArray(bannerCache);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject itemObject = jsonArray.getJSONObject(i);
				ActivityBanner item = new ActivityBanner();
				item.imageUrl = itemObject.getString("imageUrl");
				item.title = itemObject.getString("title");
				item.postId = itemObject.getString("postId");
				
				list.add(item);
			}
		}
		catch (JSONException e)
		{

		}
		return list;
	}
	
	/**
	 * The first press shows a toast and records its time, and a second press within 2000 ms
	 * finishes the activity. For example, presses at 10000 and 11500 ms finish it. A press at
	 * 12500 ms instead is 2500 ms after the first, so it shows the toast again and restarts the
	 * window.
	 */
	@Override
	public void onBackPressed()
	{
		long current = System.currentTimeMillis();
		if (current - lastBackTime > 2000)
		{
			Toast.makeText(this, R.string.backpressed_info, Toast.LENGTH_SHORT).show();
			lastBackTime = current;
		}
		else
		{
			this.finish();
		}
	}
	
	/**
	 * Serves the prebuilt banner views, adding a view to the pager when its page is created and
	 * removing it when the page is destroyed. It uses the older overloads that take a View
	 * container.
	 */
	private class MyViewPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// only the first CIRCLE_IMAGE_LIST banners get a view
			return topBannerImageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(topBannerImageViews.get(position));
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return topBannerImageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		/**
		 * Pager state is neither saved nor restored, so after recreation the banner starts from
		 * its first page.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{

		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{

		}

		@Override
		public void finishUpdate(View container)
		{

		}
	}

	/**
	 * Only the scroll state and the scroll position are tracked; a page selection triggers
	 * nothing.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageSelected(int location)
		{

		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Records the state so onPageScrolled can tell whether the user is dragging.
			isViewPagerDragStatus = state;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			try
			{
				// When the pager sits on the index of the last banner in bannerList and is being
				// dragged with no pixel offset, the stored state is reset to idle. Any exception
				// during this check is swallowed.
				if (arg0 == (bannerList.size() - 1))
				{
					if (isViewPagerDragStatus == ViewPager.SCROLL_STATE_DRAGGING && arg2 == 0)
					{
						isViewPagerDragStatus = ViewPager.SCROLL_STATE_IDLE;
					}
				}
			}
			catch (Exception e)
			{

			}
		}
	}

}
