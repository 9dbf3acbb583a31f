package com.galvevia.Activities.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvevia.AppTestCase;
import com.galvevia.R;
import com.galvevia.Activities.TabHostActivity;
import com.galvevia.Activities.Circle.CirclePostDetailActivity;
import com.galvevia.Utility.SharedPreUtility;
import com.galvevia.View.RefreshableListView;
import com.galvevia.View.WebImageView;
import com.galvevia.stubserver.StubServer;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends AppTestCase {

	/** The Home tab's Activity, opened with the tab host's Intent as the tab would open it. */
	private static HomeActivity openHome() {
		TabHostActivity host = open(TabHostActivity.class, intentFor(TabHostActivity.class)).get();
		return open(HomeActivity.class, new Intent(host, HomeActivity.class)).get();
	}

	@Test
	public void bannerScrollsThroughTheServersBannersAndOpensTheTappedOne() throws Exception {
		List<String[]> banners = StubServer.homeBanners();
		HomeActivity home = openHome();
		AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.view_pager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == banners.size());

		int first = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals((first + 1) % banners.size(), pager.getCurrentItem());

		String[] shown = banners.get(pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++)
			if (shown[0].equals(((WebImageView) pager.getChildAt(i)).getImageURL()))
				pager.getChildAt(i).performClick();
		Intent next = nextStarted(home);
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(shown[1], next.getStringExtra(CourseDetailActivity.EXTRAS_POST_ID));
	}

	@Test
	public void courseTileOpensItsTypesListWhichPagesRefreshesAndOpensACoursesPage() throws Exception {
		int[][] tiles = { { R.id.center_item_view_1, R.id.center_item_logo_view_1 }, { R.id.center_item_view_2, R.id.center_item_logo_view_2 },
				{ R.id.center_item_view_3, R.id.center_item_logo_view_3 }, { R.id.center_item_view_4, R.id.center_item_logo_view_4 } };
		List<String[]> types = StubServer.courseTypes();
		List<String[]> courses = StubServer.courses(types.get(0)[0]);
		HomeActivity home = openHome();
		waitFor(() -> ((WebImageView) home.findViewById(tiles[3][1])).getImageURL() != null);
		Intent next = null;
		for (int i = 3; i >= 0; i--) {
			assertEquals(types.get(i)[2], ((WebImageView) home.findViewById(tiles[i][1])).getImageURL());
			home.findViewById(tiles[i][0]).performClick();
			next = nextStarted(home);
			assertEquals(CrouseListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types.get(i)[0], next.getStringExtra(CrouseListActivity.EXTRAS_COURSE_TYPE));
		}

		CrouseListActivity list = open(CrouseListActivity.class, next).get();
		RefreshableListView listView = (RefreshableListView) list.findViewById(R.id.list_view);
		waitFor(() -> listView.getAdapter().getCount() == 20);
		assertTrue(texts(listView).contains(courses.get(0)[2]));

		// scrolling to the end loads the rest of the type's courses
		listView.setSelection(listView.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> listView.getAdapter().getCount() == courses.size());

		// a finger pulled down from the top refreshes from the first page
		pullDown(listView);
		waitFor(() -> listView.getAdapter().getCount() == 20);

		listView.performItemClick(listView.getChildAt(1), 1, 1);
		next = nextStarted(list);
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(courses.get(0)[0], next.getStringExtra(CourseDetailActivity.EXTRAS_POST_ID));
		CourseDetailActivity detail = open(CourseDetailActivity.class, next).get();
		WebView webView = (WebView) detail.findViewById(R.id.webview);
		assertEquals("http://www.portal.example/portal/temp/activitylist.do?id=" + courses.get(0)[0], shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void fiveFeaturedPostsWithImagesOpenTheirThread() throws Exception {
		int[][] slots = { { R.id.home_bottom_item_1, R.id.home_bottom_item_title_1, R.id.home_bottom_image_1 },
				{ R.id.home_bottom_item_2, R.id.home_bottom_item_title_2, R.id.home_bottom_image_2 },
				{ R.id.home_bottom_item_3, R.id.home_bottom_item_title_3, R.id.home_bottom_image_3 },
				{ R.id.home_bottom_item_4, R.id.home_bottom_item_title_4, R.id.home_bottom_image_4 },
				{ R.id.home_bottom_item_5, R.id.home_bottom_item_title_5, R.id.home_bottom_image_5 } };
		HomeActivity home = openHome();
		waitFor(() -> ((TextView) home.findViewById(slots[4][1])).getText().length() > 0);
		for (int[] slot : slots) {
			home.findViewById(slot[0]).performClick();
			Intent next = nextStarted(home);
			assertEquals(CirclePostDetailActivity.class.getName(), next.getComponent().getClassName());
			StubServer.Post post = StubServer.post(Long.parseLong(next.getStringExtra("post_id")));
			assertTrue(post.featured);
			assertEquals(post.title, ((TextView) home.findViewById(slot[1])).getText().toString());
			assertEquals(post.images.get(0), ((WebImageView) home.findViewById(slot[2])).getImageURL());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		HomeActivity home = openHome();
		String hint = home.getString(R.string.backpressed_info);
		home.onBackPressed();
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // HomeActivity reads System.currentTimeMillis(), which Robolectric's clock does not move
		home.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void aSecondOpenShowsCachedCoursesAndPostsWithoutAskingTheServerAgain() throws Exception {
		HomeActivity first = openHome();
		TextView title = (TextView) first.findViewById(R.id.home_bottom_item_title_1);
		waitFor(() -> title.getText().length() > 0 && ((WebImageView) first.findViewById(R.id.center_item_logo_view_1)).getImageURL() != null);
		first.findViewById(R.id.home_bottom_item_1).performClick();
		StubServer.Post post = StubServer.post(Long.parseLong(nextStarted(first).getStringExtra("post_id")));
		post.deleted = true;

		String[] cached = { "/api/account/queryJTopic.do", "/api/activity/queryActivityType.do" };
		int[] asked = { StubServer.requests(cached[0]), StubServer.requests(cached[1]) };
		int banners = StubServer.requests("/api/activity/queryBanner.do");
		assertEquals(1, asked[0]);
		assertEquals(1, asked[1]);

		HomeActivity again = openHome();
		assertEquals(post.title, ((TextView) again.findViewById(R.id.home_bottom_item_title_1)).getText().toString());
		assertEquals(StubServer.courseTypes().get(0)[2], ((WebImageView) again.findViewById(R.id.center_item_logo_view_1)).getImageURL());
		// the banners are asked for again, the rest come from the cache: a moment more lets any other request come in
		waitFor(() -> StubServer.requests("/api/activity/queryBanner.do") > banners);
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(asked[0], StubServer.requests(cached[0]));
		assertEquals(asked[1], StubServer.requests(cached[1]));
		assertEquals(post.title, ((TextView) again.findViewById(R.id.home_bottom_item_title_1)).getText().toString());
	}

	@Test
	public void aFeaturedPostWithoutImagesAndTwoCachedCoursesShowWithTheRestOfTheirSlotsAsTheyWere() throws Exception {
		StubServer.Post bare = Stream.of("13900000001", "13900000002", "13900000003").flatMap(p -> StubServer.postsBy(StubServer.account(p).id).stream())
				.filter(p -> p.featured).max(Comparator.comparingLong(p -> p.created)).get();
		bare.images.clear();
		List<String[]> types = StubServer.courseTypes();
		JSONArray courses = new JSONArray();
		for (String[] type : types.subList(0, 2))
			courses.put(new JSONObject().put("imageUrl", type[2]).put("title", type[1]).put("typeId", type[0]));
		SharedPreUtility.getInstance(RuntimeEnvironment.getApplication()).setHotCourseCache(courses.toString());

		HomeActivity home = openHome();
		assertEquals(types.get(1)[2], ((WebImageView) home.findViewById(R.id.center_item_logo_view_2)).getImageURL());
		assertNull(((WebImageView) home.findViewById(R.id.center_item_logo_view_3)).getImageURL());
		waitFor(() -> ((TextView) home.findViewById(R.id.home_bottom_item_title_5)).getText().length() > 0);
		assertEquals(bare.title, ((TextView) home.findViewById(R.id.home_bottom_item_title_1)).getText().toString());
		assertNull(((WebImageView) home.findViewById(R.id.home_bottom_image_1)).getImageURL());
		// the post was cached with the rest, still without an image
		HomeActivity again = openHome();
		assertEquals(bare.title, ((TextView) again.findViewById(R.id.home_bottom_item_title_1)).getText().toString());
		assertNull(((WebImageView) again.findViewById(R.id.home_bottom_image_1)).getImageURL());
	}

	@Test
	public void aFailedCourseListShowsTheErrorAndATapRetries() throws Exception {
		serverUnreachable();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrouseListActivity.class)
				.putExtra(CrouseListActivity.EXTRAS_COURSE_TYPE, StubServer.courseTypes().get(2)[0]);
		CrouseListActivity list = open(CrouseListActivity.class, intent).get();
		TextView tip = (TextView) list.findViewById(R.id.loading_tip);
		waitFor(() -> list.getString(R.string.loading_fail).equals(tip.getText().toString()));

		System.setProperty(StubServer.HOST_PROPERTY, StubServer.baseUrl());
		list.findViewById(R.id.empty_view).performClick();
		RefreshableListView listView = (RefreshableListView) list.findViewById(R.id.list_view);
		waitFor(() -> listView.getAdapter().getCount() == StubServer.courses(StubServer.courseTypes().get(2)[0]).size());
		assertEquals(View.VISIBLE, listView.getVisibility());
	}
}
