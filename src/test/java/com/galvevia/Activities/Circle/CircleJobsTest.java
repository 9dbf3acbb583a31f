/*
 * Exercises the circle screens end to end under Robolectric against StubServer. Helpers find
 * on-screen rows by the text they show, or adapter items by type and field. They tap and swipe
 * those rows, step the main looper one task at a time, and post replies over HTTP as another
 * client would. A login gate is answered by logging an account in and returning RESULT_OK with the
 * Intent the screen started. Each test then checks both the screen and StubServer's accounts,
 * circles and posts.
 */
package com.galvevia.Activities.Circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvevia.AppTestCase;
import com.galvevia.R;
import com.galvevia.Activities.TabHostActivity;
import com.galvevia.Activities.Account.RequestLoginActivity;
import com.galvevia.Activities.MultipleImagePick.LocalImageGridActivity;
import com.galvevia.Model.Circle;
import com.galvevia.Model.CirclePost;
import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.Model.CircleReplyPost;
import com.galvevia.User.User;
import com.galvevia.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's native graphics, so that the bitmaps created and compressed to PNG in the image
 * test hold real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleJobsTest extends AppTestCase {

	/**
	 * Counted with StubServer.requests, to tell when the circle home has asked for the hot list
	 * again.
	 */
	private static final String HOT_CIRCLES = "/api/account/hotCommunity.do";

	/** The Circle tab's content, opened with the Intent TabHostActivity gives tab C. */
	private static ActivityController<CircleHomeActivity> openCircleTab() {
		TabHostActivity host = open(TabHostActivity.class, intentFor(TabHostActivity.class)).get();
		TabHost tabHost = host.findViewById(android.R.id.tabhost);
		// The first shadowOf gives the TabHost's shadow, which finds the spec tagged C. The second
		// gives that spec's shadow, which holds the content Intent.
		return open(CircleHomeActivity.class, shadowOf(shadowOf(tabHost).getSpecByTag("C")).getContentAsIntent());
	}

	/** The row of a list on screen that shows the text, or null. */
	private static View row(AbsListView list, String text) {
		// Only the children the list has laid out are searched, and a hidden list yields null. An
		// item scrolled off screen, or held in a list on a hidden tab, is not found.
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	private static void tapRow(AbsListView list, String text) {
		View row = row(list, text);
		// performItemClick runs the list's item listener as a tap would, with the row's adapter
		// position.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private static String subscribers(View row) {
		return ((TextView) row.findViewById(R.id.subs_number)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/**
	 * Checks that the gate is the login screen, logs the phone's account in, then returns
	 * RESULT_OK with an empty Intent, as the login screen does on success.
	 */
	private static void loginResult(Activity activity, Intent gate, String phone) {
		assertEquals(RequestLoginActivity.class.getName(), gate.getComponent().getClassName());
		logIn(phone);
		shadowOf(activity).receiveResult(gate, Activity.RESULT_OK, new Intent());
	}

	/** The first item of a list's adapter of this type that passes the test, or null. */
	private static <T> T item(AbsListView list, Class<T> type, Predicate<T> test) {
		// Searches the adapter rather than the rows, so items out of view are found, and items of
		// other types are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (type.isInstance(list.getAdapter().getItem(i)) && test.test(type.cast(list.getAdapter().getItem(i))))
				return type.cast(list.getAdapter().getItem(i));
		return null;
	}

	private static Circle circle(AbsListView list, String name) {
		return item(list, Circle.class, c -> c.getCircleName().equals(name));
	}

	private static CirclePost post(AbsListView list, String title) {
		return item(list, CirclePost.class, p -> p.getPostTitle().equals(title));
	}

	private static CircleReplyFloorPost floor(AbsListView list, String content) {
		return item(list, CircleReplyFloorPost.class, f -> f.getContent().equals(content));
	}

	/** The circle's posts as the circle home opens them from its lists. */
	private static CirclePostsActivity openCircle(String name) throws Exception {
		CircleHomeActivity home = openCircleTab().get();
		AbsListView hot = home.findViewById(R.id.circle_bottom_hot_circle_view).findViewById(R.id.list_view);
		AbsListView mine = home.findViewById(R.id.my_circle_view).findViewById(R.id.list_view);
		// The circle sits in the hot list or in the user's own list depending on the account. Both
		// are waited on, and the hot list is preferred.
		waitFor(() -> row(hot, name) != null || row(mine, name) != null);
		tapRow(row(hot, name) != null ? hot : mine, name);
		Intent intent = nextStarted(home);
		assertEquals(CirclePostsActivity.class.getName(), intent.getComponent().getClassName());
		return open(CirclePostsActivity.class, intent).get();
	}

	/**
	 * Runs the main thread's tasks one at a time, as they come due, until the condition holds, so that
	 * nothing queued after that moment (a later answer from the server) has run yet.
	 */
	private static void stepUntil(Callable<Boolean> condition) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The deadline is 15 seconds. When nothing is due, a 2 ms sleep lets worker threads post
		// their answers. Otherwise exactly one task runs, so the condition is checked between
		// tasks.
		for (long end = System.currentTimeMillis() + 15000; !condition.call();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			if (main.isIdle())
				Thread.sleep(2);
			else
				main.runOneTask();
		}
	}

	/** Measures and lays the screen out now, as its next frame would, without running the main thread's other tasks. */
	private static void layOut(Activity activity) {
		// Measures exactly at the current width and height, then lays out at the current bounds.
		// Rows rebind to the adapter's new data without running the rest of the main queue.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
	}

	/** Scrolls the list to its last row, which makes it load the next page. */
	private static void scrollToEnd(AbsListView list) {
		// getCount includes header and footer rows, so this selects the very last row.
		list.setSelection(list.getCount() - 1);
	}

	/** Scrolls the adapter's item into view and returns its row. */
	private static View rowOf(AbsListView list, Object item) throws Exception {
		int position = 0;
		// Compares by identity, so the item must be the very object the adapter holds, as item,
		// post and floor return it.
		while (list.getAdapter().getItem(position) != item)
			position++;
		// The adapter index plus the header count is the position used for selection and for the
		// visible range. For example, index 5 with one header gives 6.
		int wanted = position + ((ListView) list).getHeaderViewsCount();
		list.setSelection(wanted);
		// Once layout is done and that position is visible, the child index is the position minus
		// the first visible one. For example, 6 with first visible 4 gives child 2.
		waitFor(() -> !list.isLayoutRequested() && wanted >= list.getFirstVisiblePosition() && wanted <= list.getLastVisiblePosition());
		return list.getChildAt(wanted - list.getFirstVisiblePosition());
	}

	/** What another client of the server does: a reply to a topic or reply. */
	private static void replyAsOther(String topicId, StubServer.Account author, String text) throws Exception {
		// Posts straight to StubServer's replyTopic endpoint, with no app screen involved. The
		// reply is stored as if another device sent it.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "/api/account/replyTopic.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The content is a one-element JSON array with a text part, URL-encoded into the form
			// body. The text is placed in it unescaped, so it must hold no quote or backslash.
			out.write(("topicid=" + topicId + "&userid=" + author.id + "&content="
					+ URLEncoder.encode("[{\"type\":\"text\",\"content\":\"" + text + "\"}]", "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// Reading the whole response waits until the server has handled this reply before the
		// caller sends the next.
		c.getInputStream().readAllBytes();
	}

	/** A swipe to the left over a row of a swipe list, which opens its delete view. */
	private static void swipeLeft(AbsListView list, View row) {
		// The touch goes down at 80% of the width, makes a 20 px move, then moves and lifts half
		// the width to the left, with events 10 ms apart. For a 480 px list, x runs from 384 to
		// 364 to 144.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_MOVE, x - 20 }, { MotionEvent.ACTION_MOVE, x - list.getWidth() / 2f },
				{ MotionEvent.ACTION_UP, x - list.getWidth() / 2f } }) {
			// The first argument is the down time, and t += 10 advances each event's time past the
			// one before.
			MotionEvent event = MotionEvent.obtain(t, t += 10, (int) e[0], e[1], y, 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void circleHomeSubscribesAHotCircleAfterLoginUndoesItAndOpensTheNews() throws Exception {
		ActivityController<CircleHomeActivity> controller = openCircleTab();
		CircleHomeActivity home = controller.get();
		AbsListView hot = home.findViewById(R.id.circle_bottom_hot_circle_view).findViewById(R.id.list_view);
		AbsListView mine = home.findViewById(R.id.my_circle_view).findViewById(R.id.list_view);
		// While logged out, the hot list and its recommendation header show, and so does the
		// empty-list message for the user's own circles.
		waitFor(() -> row(hot, "情感树洞") != null && screen(home).contains("推荐："));
		assertTrue(screen(home).contains("您还没有加入圈子"));
		long id = Long.parseLong(circle(hot, "情感树洞").getCircleId());
		assertEquals("2", subscribers(row(hot, "情感树洞")));

		// subscribing while logged out asks for a login first, then subscribes
		row(hot, "情感树洞").findViewById(R.id.add_view).performClick();
		StubServer.Account lily = StubServer.account("13900000003");
		// Read before the login, so that the hot list's next request can be told from the earlier
		// ones.
		int hotAsked = StubServer.requests(HOT_CIRCLES);
		loginResult(home, nextStarted(home), lily.phone);
		// the answer: the row counts one more and its toggle shows the circle joined, until the hot list, asked
		// again, comes back without it; the toggle is pressed in that moment, before the next answer is taken
		stepUntil(() -> "订阅成功".equals(toast()));
		// stepUntil stops before the layout pass queued behind the toast. Without this, the rows
		// would still show the old subscriber count.
		layOut(home);
		assertEquals("3", subscribers(row(hot, "情感树洞")));
		assertNotNull(row(mine, "情感树洞"));
		// The subscription is held by StubServer as well as shown on screen.
		assertTrue(lily.circles.contains(id));
		// Pressed now, while the repeated hot-list request is still unanswered.
		row(hot, "情感树洞").findViewById(R.id.add_view).performClick();
		// the hot list was asked again before the undo went out, so it comes back without the circle
		waitFor(() -> "取消订阅成功".equals(toast()) && row(mine, "情感树洞") == null
				&& StubServer.requests(HOT_CIRCLES) == hotAsked + 1 && row(hot, "情感树洞") == null && row(hot, "运动养生") != null);
		assertFalse(lily.circles.contains(id));

		// a reply to Lily flags the badge; the news open at "replies to me", and the badge goes
		User.getUser(home).setHasNewReply(true);
		// Pausing and resuming makes the home read the badge flag again and reload both lists. The
		// circle is back in the hot list with its count of 2.
		controller.pause().resume();
		waitFor(() -> row(hot, "情感树洞") != null && row(mine, "两性健康") != null);
		assertEquals("2", subscribers(row(hot, "情感树洞")));
		assertEquals(View.VISIBLE, home.findViewById(R.id.navigation_right_badge).getVisibility());
		home.findViewById(R.id.navigation_right_button).performClick();
		Intent news = nextStarted(home);
		assertEquals(CircleNewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(2, news.getIntExtra(CircleNewsActivity.EXTRAS_TAB_POSITION, -1));
		// Coming back from the news hides the badge again.
		controller.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.navigation_right_badge).getVisibility());
	}

	@Test
	public void allCirclesSubscribeUnsubscribeAfterConfirmOpenAndBackToTheHome() throws Exception {
		// Logged in before the home opens, so it loads the account's circles from the start.
		StubServer.Account amu = logIn("13900000002");
		CircleHomeActivity home = openCircleTab().get();
		home.findViewById(R.id.add_circle_button).performClick();
		Intent intent = nextStarted(home);
		AllCircleActivity all = open(AllCircleActivity.class, intent).get();
		AbsListView list = all.findViewById(R.id.list_view);
		waitFor(() -> row(list, "备孕育儿") != null && row(list, "运动养生") != null);
		// The ids are read from the adapter's items so that StubServer's membership sets can be
		// checked.
		long sport = Long.parseLong(circle(list, "运动养生").getCircleId()), baby = Long.parseLong(circle(list, "备孕育儿").getCircleId());

		row(list, "运动养生").findViewById(R.id.add_view).performClick();
		waitFor(() -> "订阅成功".equals(toast()) && "2".equals(subscribers(row(list, "运动养生"))));
		assertTrue(amu.circles.contains(sport));

		// unsubscribing asks first; "no" leaves the circle subscribed, "yes" leaves it with no subscriber
		row(list, "备孕育儿").findViewById(R.id.add_view).performClick();
		// The unsubscribe press opens a confirm dialog, which is the latest one.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.negative_button).performClick();
		assertTrue(amu.circles.contains(baby));
		row(list, "备孕育儿").findViewById(R.id.add_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		waitFor(() -> "取消订阅成功".equals(toast()) && "0".equals(subscribers(row(list, "备孕育儿"))));
		assertFalse(amu.circles.contains(baby));

		// Tapping the row itself, not its toggle, opens the circle's posts with its name.
		tapRow(list, "备孕育儿");
		Intent posts = nextStarted(all);
		assertEquals(CirclePostsActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("备孕育儿", posts.getStringExtra(CirclePostsActivity.EXTRAS_CIRCLE_NAME));

		// The screen's result is handed to the home with the Intent that opened it. The home then
		// reloads its own list with the subscription added and the undone one gone.
		all.onBackPressed();
		shadowOf(home).receiveResult(intent, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
		AbsListView mine = home.findViewById(R.id.my_circle_view).findViewById(R.id.list_view);
		waitFor(() -> row(mine, "运动养生") != null && row(mine, "备孕育儿") == null);
	}

	@Test
	public void circlePostsPageOpenAndWriteBehindTheLoginGate() throws Exception {
		CirclePostsActivity posts = openCircle("两性健康");
		AbsListView list = posts.findViewById(R.id.list_view);
		waitFor(() -> row(list, "两性健康圈公约") != null);
		// The first page holds 20 posts, and scrolling to the last row loads a second page of 5.
		assertEquals(20, list.getAdapter().getCount());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 25);

		// rowOf scrolls the second-page post into view before it is tapped.
		View best = rowOf(list, post(list, "两性健康精华：新人必读"));
		list.performItemClick(best, list.getPositionForView(best), 0);
		Intent detail = nextStarted(posts);
		assertEquals(CirclePostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(post(list, "两性健康精华：新人必读").getPostId(), detail.getStringExtra(CirclePostDetailActivity.EXTRAS_POST_ID));

		posts.findViewById(R.id.navigation_right_button).performClick();
		// Writing while logged out goes through the login gate, and once it answers OK the create
		// screen is started for the same circle.
		loginResult(posts, nextStarted(posts), "13900000002");
		Intent create = nextStarted(posts);
		assertEquals(CreateCirclePostActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("两性健康", create.getStringExtra(CreateCirclePostActivity.EXTRAS_CIRCLE_NAME));
	}

	@Test
	public void createCirclePostWithImagesInAnotherCircle() throws Exception {
		StubServer.Account lily = logIn("13900000003");
		CirclePostsActivity posts = openCircle("两性健康");
		posts.findViewById(R.id.navigation_right_button).performClick();
		Intent intent = nextStarted(posts);
		CreateCirclePostActivity create = open(CreateCirclePostActivity.class, intent).get();
		((EditText) create.findViewById(R.id.title)).setText("早饭");
		((EditText) create.findViewById(R.id.content)).setText("每天早上都来不及吃早饭，大家有什么快手早餐推荐吗？");
		create.findViewById(R.id.navigation_right_button).performClick();
		// A two-character title is refused before any upload.
		waitFor(() -> "标题至少要有3个字".equals(toast()));
		((EditText) create.findViewById(R.id.title)).setText("早饭吃什么好");

		// two pictures from the album
		create.findViewById(R.id.create_post_image_view_1).performClick();
		// The image slot opens a dialog whose album option starts the picker, which is allowed up
		// to 9 pictures.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_image_view).performClick();
		Intent grid = nextStarted(create);
		assertEquals(LocalImageGridActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(9, grid.getExtras().getInt("image_size"));
		ArrayList<String> paths = new ArrayList<String>();
		// Two PNGs are written to the cache dir, sized 120×90 and 120×120 (90 + 30 × i).
		for (int i = 0; i < 2; i++) {
			File file = new File(create.getCacheDir(), "breakfast" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(120, 90 + 30 * i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths.add(file.getPath());
		}
		// The picker's answer carries the two paths. The second slot's delete button showing means
		// both pictures were taken.
		shadowOf(create).receiveResult(grid, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_path_list", paths));
		assertEquals(View.VISIBLE, create.findViewById(R.id.image_delete_btn_2).getVisibility());

		// another circle
		create.findViewById(R.id.drop_down_view).performClick();
		// The circle dialog's list fills in asynchronously, so the test waits for the dialog, its
		// list and the target row.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null
				&& row((AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), "运动养生") != null);
		tapRow((AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), "运动养生");
		assertEquals("运动养生", ((TextView) create.findViewById(R.id.circle_name)).getText().toString());

		// a second tap while the pictures go up publishes nothing more
		create.findViewById(R.id.navigation_right_button).performClick();
		create.findViewById(R.id.navigation_right_button).performClick();
		waitFor(() -> create.isFinishing());
		assertEquals("发布成功", toast());
		// The create screen's result is handed back to the posts screen, which reloads its list.
		shadowOf(posts).receiveResult(intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		AbsListView list = posts.findViewById(R.id.list_view);
		waitFor(() -> row(list, "早饭吃什么好") != null && screen(posts).contains("运动养生"));
		StubServer.Post made = StubServer.post(Long.parseLong(post(list, "早饭吃什么好").getPostId()));
		assertEquals(lily.id, made.author);
		// Exactly one post with this title by this author shows that the second tap published
		// nothing more.
		assertEquals(1, StubServer.postsBy(lily.id).stream().filter(p -> p.title.equals("早饭吃什么好")).count());
		assertEquals(2, made.images.size());
		assertEquals("每天早上都来不及吃早饭，大家有什么快手早餐推荐吗？", made.text);
	}

	@Test
	public void postDetailRepliesReviewsLikesAndCopies() throws Exception {
		CirclePostsActivity posts = openCircle("两性健康");
		AbsListView postList = posts.findViewById(R.id.list_view);
		waitFor(() -> row(postList, "【置顶】两性健康圈公约") != null);
		String topicId = post(postList, "【置顶】两性健康圈公约").getPostId();
		// Forty-one replies from another account, then a reply to the twentieth of them from a
		// third account.
		for (int k = 1; k <= 41; k++)
			replyAsOther(topicId, StubServer.account("13900000002"), "第" + k + "个回帖");
		StubServer.Post twentieth = StubServer.postsBy(StubServer.account("13900000002").id).stream().filter(p -> p.text.equals("第20个回帖")).findFirst().get();
		replyAsOther(String.valueOf(twentieth.id), StubServer.account("13900000003"), "@阿木:二十楼说得对");
		tapRow(postList, "【置顶】两性健康圈公约");
		CirclePostDetailActivity detail = open(CirclePostDetailActivity.class, nextStarted(posts)).get();
		AbsListView list = detail.findViewById(R.id.list_view);
		// The header counts 41 and the newest reply is on the first page of 20. Scrolling loads a
		// second page of 20, down to the second reply.
		waitFor(() -> screen(detail).contains("回帖（41）") && row(list, "第41个回帖") != null);
		assertEquals(20, list.getAdapter().getCount());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 40 && floor(list, "第2个回帖") != null);

		// reply to the post (40 of its 41 replies loaded): a login first, and one character is too short
		EditText edit = detail.findViewById(R.id.edit);
		edit.setText("好");
		detail.findViewById(R.id.bottom_submit).performClick();
		StubServer.Account lily = StubServer.account("13900000003");
		// The gate is answered first, and then the one-character reply is refused on the client.
		loginResult(detail, nextStarted(detail), lily.phone);
		assertEquals("请您至少回复2个字", toast());
		edit.setText("说得很对，受教了");
		detail.findViewById(R.id.bottom_submit).performClick();
		waitFor(() -> "回帖成功".equals(toast()) && screen(detail).contains("回帖（42）"));
		// The new reply comes first in the list and is stored on the server under the topic.
		CircleReplyFloorPost mine = (CircleReplyFloorPost) list.getAdapter().getItem(0);
		assertEquals("说得很对，受教了", mine.getContent());
		assertEquals(Long.parseLong(topicId), StubServer.post(Long.parseLong(mine.getReplyPostId())).parent);

		// reply to a reply: its reviews open with the new one
		CircleReplyFloorPost top = floor(list, "第21个回帖");
		// a character deleted inside the name leaves nothing to send
		rowOf(list, top).findViewById(R.id.review_view).performClick();
		edit.getText().delete(1, 2);
		detail.findViewById(R.id.bottom_submit).performClick();
		assertEquals("请输入回复内容", toast());
		// Tapping review again fills in the reply prefix afresh.
		rowOf(list, top).findViewById(R.id.review_view).performClick();
		assertEquals("@阿木:", edit.getText().toString());
		edit.append("我也觉得有用");
		detail.findViewById(R.id.bottom_submit).performClick();
		// rowOf is called each time, because rows are rebound as the list changes and an older row
		// view may now show another item.
		waitFor(() -> "回帖成功".equals(toast()) && texts(rowOf(list, top)).contains("我也觉得有用"));
		assertEquals("1", top.getReplyNumber());
		// The review is stored under the floor it answers, with the prefix kept in its text.
		StubServer.Post review = StubServer.post(Long.parseLong(top.getReviewReplyPost().get(0).getReplyPostId()));
		assertEquals(Long.parseLong(top.getReplyPostId()), review.parent);
		assertEquals("@阿木:我也觉得有用", review.text);

		// all reviews fold away and open again
		rowOf(list, top).findViewById(R.id.all_review_info_view).performClick();
		waitFor(() -> !texts(rowOf(list, top)).contains("我也觉得有用"));
		rowOf(list, top).findViewById(R.id.all_review_info_view).performClick();
		waitFor(() -> texts(rowOf(list, top)).contains("我也觉得有用"));

		// two floors opened before either answer comes each show their own replies
		CircleReplyFloorPost next = floor(list, "第20个回帖");
		// Both rows are taken before either press, and the later floor is pressed first, so the
		// answers can arrive in either order.
		View topRow = rowOf(list, top), nextRow = row(list, "第20个回帖");
		nextRow.findViewById(R.id.all_review_info_view).performClick();
		topRow.findViewById(R.id.all_review_info_view).performClick();
		waitFor(() -> top.getLoadStatus() == 2 && next.getLoadStatus() == 2);
		// Each floor shows only its own reviews. The reply written to the twentieth floor does not
		// appear under the twenty-first.
		assertFalse(texts(rowOf(list, top)).contains("二十楼说得对"));
		assertTrue(texts(rowOf(list, top)).contains("我也觉得有用"));
		assertTrue(texts(rowOf(list, next)).contains("二十楼说得对"));

		// a like counts once
		rowOf(list, top).findViewById(R.id.like_view).performClick();
		waitFor(() -> "1".equals(((TextView) rowOf(list, top).findViewById(R.id.like_num)).getText().toString()));
		rowOf(list, top).findViewById(R.id.like_view).performClick();
		assertEquals("您已赞过", toast());
		// Only one liker is stored, whatever the number of presses.
		assertEquals(1, StubServer.post(Long.parseLong(top.getReplyPostId())).likers.size());

		// copy a reply's text
		rowOf(list, top).findViewById(R.id.content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_view).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy option puts the reply's text on the clipboard.
		assertEquals("第21个回帖", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void circleNewsListsOpensAndDeletes() throws Exception {
		StubServer.Account lily = logIn("13900000003");
		CircleHomeActivity home = openCircleTab().get();
		home.findViewById(R.id.navigation_right_button).performClick();
		CircleNewsActivity news = open(CircleNewsActivity.class, nextStarted(home)).get();
		AbsListView myPosts = news.findViewById(R.id.my_post_list_view).findViewById(R.id.list_view);
		// isShown is checked because the news screen keeps each tab's list and shows only one.
		waitFor(() -> myPosts.isShown() && myPosts.getAdapter().getCount() > 0);
		CircleReplyPost first = (CircleReplyPost) myPosts.getAdapter().getItem(0);
		assertEquals(lily.id, StubServer.post(Long.parseLong(first.getPostId())).author);

		// swipe a post aside and tap its delete view
		View row = rowOf(myPosts, first);
		swipeLeft(myPosts, row);
		// A negative translation of the front view means the swipe opened the row.
		waitFor(() -> row.findViewById(R.id.front).getTranslationX() < 0);
		// The back view is the delete action revealed by the swipe.
		row.findViewById(R.id.back).performClick();
		assertEquals("已删除帖子", toast());
		// The post is marked deleted on the server and its row leaves the list.
		waitFor(() -> StubServer.post(Long.parseLong(first.getPostId())).deleted && row(myPosts, first.getPostTitle()) == null);

		news.findViewById(R.id.navi_my_reply).performClick();
		AbsListView myReplies = news.findViewById(R.id.my_reply_list_view).findViewById(R.id.list_view);
		waitFor(() -> myReplies.isShown() && myReplies.getAdapter().getCount() > 0);
		// The first of the user's replies was written by this account.
		assertEquals(lily.id, StubServer.post(Long.parseLong(((CircleReplyPost) myReplies.getAdapter().getItem(0)).getReplyId())).author);

		news.findViewById(R.id.navi_reply_me).performClick();
		AbsListView toMe = news.findViewById(R.id.reply_me_list_view).findViewById(R.id.list_view);
		waitFor(() -> toMe.isShown() && toMe.getAdapter().getCount() > 0);
		CircleReplyPost reply = (CircleReplyPost) toMe.getAdapter().getItem(0);
		StubServer.Post replied = StubServer.post(Long.parseLong(reply.getReplyId()));
		// A reply to the user answers a post this account wrote.
		assertEquals(lily.id, StubServer.post(replied.parent).author);

		// a tap on the row opens its post
		View replyRow = rowOf(toMe, reply);
		long t = SystemClock.uptimeMillis();
		float y = replyRow.getTop() + replyRow.getHeight() / 2f;
		// A raw down and up 50 ms apart at x = 50, so the tap goes through the swipe list's own
		// touch handling.
		toMe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		toMe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
		// A one-element array lets the lambda keep the Intent it found.
		Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = nextStarted(news)) != null);
		assertEquals(CirclePostDetailActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(reply.getPostId(), opened[0].getStringExtra(CirclePostDetailActivity.EXTRAS_POST_ID));
	}

	@Test
	public void newsOpenedFromTheReplyAlertGoBackToTheCircleTab() throws Exception {
		logIn("13900000003");
		User.getUser(RuntimeEnvironment.getApplication()).setHasNewReply(true);
		// the Intent of RemindsPullService's new-reply notification
		Intent alert = intentFor(CircleNewsActivity.class).putExtra(CircleNewsActivity.EXTRAS_TAB_POSITION, 2).setAction(CircleNewsActivity.ACTION_FROMALERT);
		CircleNewsActivity news = open(CircleNewsActivity.class, alert).get();
		// Opening from the alert clears the new-reply flag and shows the replies-to-me list.
		assertFalse(User.getUser(news).getHasNewReply());
		assertEquals(View.VISIBLE, news.findViewById(R.id.reply_me_list_view).getVisibility());
		news.onBackPressed();
		// Back from an alert-opened news screen starts TabHostActivity at position 2 instead of
		// only closing.
		Intent back = nextStarted(news);
		assertEquals(TabHostActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra(TabHostActivity.POSITION, -1));

		// opened from the circle home, back only closes the news
		CircleNewsActivity plain = open(CircleNewsActivity.class, intentFor(CircleNewsActivity.class)).get();
		plain.onBackPressed();
		assertTrue(plain.isFinishing());
		assertNull(nextStarted(plain));
	}

	@Test
	public void allCirclesAfterTheLoginGateReloadWithTheUsersCirclesAndSubscribeNothing() throws Exception {
		CircleHomeActivity home = openCircleTab().get();
		// The footer that opens all circles is present once the hot list has loaded.
		waitFor(() -> screen(home).contains("查看全部"));
		home.findViewById(R.id.hot_circle_list_footer_view).performClick();
		AllCircleActivity all = open(AllCircleActivity.class, nextStarted(home)).get();
		AbsListView list = all.findViewById(R.id.list_view);
		waitFor(() -> row(list, "运动养生") != null);
		// While logged out, no circle is marked subscribed.
		assertFalse(circle(list, "两性健康").isSubscribe());

		row(list, "运动养生").findViewById(R.id.add_view).performClick();
		StubServer.Account lily = StubServer.account("13900000003");
		// After the gate, the list reloads with the account's own circle marked. The press made
		// before the login subscribes nothing, so the account keeps exactly one circle.
		loginResult(all, nextStarted(all), lily.phone);
		waitFor(() -> circle(list, "两性健康") != null && circle(list, "两性健康").isSubscribe());
		assertFalse(circle(list, "运动养生").isSubscribe());
		assertEquals(1, lily.circles.size());
	}

	@Test
	public void aPostNeedsATitleAndTextOfTenChineseCharacters() throws Exception {
		logIn("13900000001");
		CirclePostsActivity posts = openCircle("两性健康");
		posts.findViewById(R.id.navigation_right_button).performClick();
		CreateCirclePostActivity create = open(CreateCirclePostActivity.class, nextStarted(posts)).get();
		EditText title = create.findViewById(R.id.title), content = create.findViewById(R.id.content);
		View publish = create.findViewById(R.id.navigation_right_button);
		// (a title of two, too short, is the create job's mistake)
		String[][] tries = { { "", "今天天气很好，适合出门散步。", "请填写标题" }, { "abcdef", "", "请输入帖子内容" },
				{ "abcdef", "ten letter", "内容至少要有10个字" }, { "abcdef", "今天天气很好适合", "内容至少要有10个字" } };
		for (String[] t : tries) {
			title.setText(t[0]);
			content.setText(t[1]);
			publish.performClick();
			assertEquals(t[2], toast());
		}
		// None of the refused tries closed the screen.
		assertFalse(create.isFinishing());
		// Ten Chinese characters are accepted and the post is published.
		content.setText("今天天气很好适合散步");
		publish.performClick();
		waitFor(() -> create.isFinishing());
		assertEquals("发布成功", toast());
	}
}
