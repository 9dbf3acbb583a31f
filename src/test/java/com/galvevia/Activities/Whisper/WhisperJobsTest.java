/*
 * Drives the Whisper screens end to end under Robolectric against the stub server. Each test logs
 * in a seeded account, sometimes with a pen name, and opens the Whisper tab's screen with the
 * Intent the tab host gives it. It then clicks, scrolls and sends touches, and checks toasts,
 * adapter items, visible texts and the posts the stub server stored. Screens are never entered on
 * their own: each Intent the app starts is taken with nextStarted, checked, and opened by hand.
 * Network answers are awaited with the base class's waitFor, which idles the main looper.
 */
package com.galvevia.Activities.Whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.galvevia.AppTestCase;
import com.galvevia.R;
import com.galvevia.Activities.TabHostActivity;
import com.galvevia.Activities.Account.RequestLoginActivity;
import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.Model.CircleReplyPost;
import com.galvevia.Model.WhisperPost;
import com.galvevia.User.User;
import com.galvevia.stubserver.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts from the base class's reset server and cleared singletons, so the data seen is
 * the seed plus whatever the test itself sends.
 */
public class WhisperJobsTest extends AppTestCase {

	/** A finger uses the screens: lists keep their scroll place when their data change. */
	@Before
	public void touchMode() {
		// JUnit runs the base class's @Before first, so the server and singletons are already
		// fresh when touch mode is set.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** The Whisper tab's content, opened with the Intent TabHostActivity gives tab D. */
	private static WhisperHomeActivity openWhisperTab() throws Exception {
		// The host must be set up first so its TabHost holds the tab specs; only then can the
		// Whisper tab's content Intent be read from them.
		TabHostActivity host = open(TabHostActivity.class, intentFor(TabHostActivity.class)).get();
		TabHost tabHost = host.findViewById(android.R.id.tabhost);
		WhisperHomeActivity home = open(WhisperHomeActivity.class, shadowOf(shadowOf(tabHost).getSpecByTag("D")).getContentAsIntent()).get();
		// Returns only once the first page of posts is in the adapter, so callers can read items
		// without waiting.
		waitFor(() -> items(list(home), WhisperPost.class).size() > 0);
		return home;
	}

	/** Logs in and stores the account's pen name as SetWhisperNameActivity stores it. */
	private static StubServer.Account logInWithPenName(String phone) {
		StubServer.Account account = logIn(phone);
		// Only the local copy is set here; the stub account already carries the pen name as
		// whisperName on the server side.
		User.getUser(RuntimeEnvironment.getApplication()).setWhisperName(account.whisperName);
		return account;
	}

	private static AbsListView list(Activity activity) {
		return activity.findViewById(R.id.list_view);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> items(AbsListView list, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// A list without an adapter yields an empty list because of the null check in the loop;
		// the isInstance filter skips items of other types, which keeps the unchecked cast sound.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (type.isInstance(adapter.getItem(i)))
				out.add((T) adapter.getItem(i));
		return out;
	}

	/** The visible row of a list that shows the text, or null. */
	private static View row(AbsListView list, String text) {
		// Only laid-out children are searched, so a row scrolled off screen gives null; callers
		// scroll or call setSelection and wait before looking.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	/** Scrolls a list to its end, as a finger would. */
	private static void toEnd(AbsListView list) {
		// Scrolls half the list's height once per item, which is more than enough to reach the
		// end; for example, 23 items give 23 half-screen moves. Each scroll may trigger the list's
		// load of its next page once the last row shows.
		for (int i = 0; i < list.getCount(); i++)
			list.scrollListBy(list.getHeight() / 2);
	}

	private static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void touch(AbsListView list, int action, float x, float y) {
		// Down, move and up share one timestamp; each event is recycled after dispatch because
		// obtain takes it from a shared pool.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger on a row of a swipe list, moved sideways by dx (0 for a tap), then lifted. */
	private static void swipe(AbsListView list, View row, float dx) throws Exception {
		// Touches at 80% of the row's width, in its vertical middle; getTop is relative to the
		// list, which matches the coordinates the list receives.
		float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// The sideways move is split into five steps of dx/5. With dx -180 the finger goes to
		// x-36, x-72 and so on down to x-180. A tap, with dx 0, sends no moves.
		for (int i = 1; i <= 5 && dx != 0; i++)
			touch(list, MotionEvent.ACTION_MOVE, x + dx * i / 5, y);
		touch(list, MotionEvent.ACTION_UP, x + dx, y);
		// A condition that is always true just idles the looper once, so the click or swipe work
		// the list posted gets to run.
		waitFor(() -> true);
	}

	/** A reply the way the app sends one (replyAnonymous.do), for a thread longer than a page. */
	private static void replyOnServer(long parentId, long userId, String text) throws Exception {
		// The text goes into the JSON unescaped, so callers pass plain text with no quotes; the
		// whole content is then URL-encoded as UTF-8.
		String content = "[{\"type\":\"text\",\"content\":\"" + text + "\"}]";
		try (InputStream in = new URL(StubServer.baseUrl() + "/api/anonymous/replyAnonymous.do?topicid=" + parentId + "&userid=" + userId
				+ "&content=" + URLEncoder.encode(content, "UTF-8")).openStream()) {
			// Reading the whole answer means the reply is stored before the next one is sent, so
			// the floors keep their order.
			in.readAllBytes();
		}
	}

	@Test
	public void homePagesThePostsAndAsksForAPenName() throws Exception {
		// An account with no pen name, locally or on the server, which is what makes the tab ask
		// for one.
		StubServer.Account me = logIn("13900000004");
		WhisperHomeActivity home = openWhisperTab();
		AbsListView list = list(home);
		// The first page holds 20 posts; after the scroll, the next page brings the remaining 3.
		assertEquals(20, items(list, WhisperPost.class).size());
		assertTrue(screen(home).contains("小透明"));
		// scrolled to the end, the next page comes
		toEnd(list);
		waitFor(() -> items(list, WhisperPost.class).size() == 23);

		// no pen name yet: asked for one
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("花名"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The one-element array lets the lambda keep the Intent it polled, because
		// getNextStartedActivity removes it from the queue and a second call would return null.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted(home)) != null);
		Intent next = started[0];
		assertEquals(SetWhisperNameActivity.class.getName(), next.getComponent().getClassName());

		SetWhisperNameActivity set = open(SetWhisperNameActivity.class, next).get();
		// The first press is made with the field empty: the screen refuses with a toast and stays
		// open.
		press(set, R.id.navigation_right_button);
		assertEquals("请输入花名", toast());
		((EditText) set.findViewById(R.id.content)).setText(" 夜来香 ");
		press(set, R.id.navigation_right_button);
		waitFor(set::isFinishing);
		assertEquals("提交成功", toast());
		// me is the stub server's own account object, so its whisperName shows what the server
		// stored.
		assertEquals("夜来香", me.whisperName);
		assertEquals("夜来香", User.getUser(set).getWhisperName());

		// with a pen name the tab no longer asks
		openWhisperTab();
		// Still the same dialog instance, so reopening the tab showed no new dialog.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void postAWhisper() throws Exception {
		StubServer.Account me = logInWithPenName("13900000003");
		WhisperHomeActivity home = openWhisperTab();
		press(home, R.id.navigation_right_button);
		// No wait is needed: the button starts the create screen on the click itself.
		Intent next = nextStarted(home);
		assertEquals(CreateWhipserActivity.class.getName(), next.getComponent().getClassName());

		CreateWhipserActivity create = open(CreateWhipserActivity.class, next).get();
		// The first press is made with no content and is refused locally.
		press(create, R.id.navigation_right_button);
		assertEquals("请输入帖子内容", toast());
		String text = "今晚的月亮很圆，想起了远方的家人。";
		((EditText) create.findViewById(R.id.content)).setText(text);
		press(create, R.id.navigation_right_button);
		waitFor(create::isFinishing);
		assertEquals("发布成功", toast());

		// the tab opened again: the post is on top, under the pen name
		WhisperHomeActivity again = openWhisperTab();
		// The reopened list's first post is the new one; its id is parsed to look up the stub
		// server's record.
		WhisperPost top = items(list(again), WhisperPost.class).get(0);
		assertEquals(text, top.content);
		// The row must show the account's pen name.
		assertTrue(texts(row(list(again), text)).contains(me.whisperName));
		StubServer.Post post = StubServer.post(Long.parseLong(top.postId));
		assertEquals(me.id, post.author);
		assertTrue(post.whisper);
	}

	@Test
	public void readReplyLikeAndCopyInAThread() throws Exception {
		StubServer.Account me = logInWithPenName("13900000001");
		WhisperHomeActivity home = openWhisperTab();
		AbsListView homeList = list(home);
		WhisperPost first = items(homeList, WhisperPost.class).get(0);
		// The test relies on list position 1 opening the first post item, so position 0 is a row
		// that is not a post.
		homeList.performItemClick(homeList.getChildAt(1), 1, 0);
		Intent next = nextStarted(home);
		assertEquals(WhisperPostDetailActivity.class.getName(), next.getComponent().getClassName());
		// The replies are sent after the detail Intent is made but before the screen opens. Its
		// first load therefore sees 22 floors, two more than a page of 20.
		long topicId = Long.parseLong(first.postId);
		// a long thread: the seeded floor and 21 more
		for (int i = 1; i <= 21; i++)
			replyOnServer(topicId, StubServer.account("13900000003").id, "第" + i + "层的回复");

		WhisperPostDetailActivity detail = open(WhisperPostDetailActivity.class, next).get();
		AbsListView list = list(detail);
		waitFor(() -> items(list, CircleReplyFloorPost.class).size() == 20);
		assertTrue(screen(detail).contains(first.content));
		// more replies: the rest of the floors come on reaching the end
		toEnd(list);
		// 22 is the 20 floors of the first page plus the 2 of the next page.
		waitFor(() -> items(list, CircleReplyFloorPost.class).size() == 22);
		// A second scroll brings the last floor's row into view, since rows exist only for visible
		// items.
		toEnd(list);
		waitFor(() -> row(list, "抱抱，会好起来的。") != null);
		View floorRow = row(list, "抱抱，会好起来的。");
		// Floors are listed newest first, so the seeded floor is the last, at index 21 of 22.
		CircleReplyFloorPost floor = items(list, CircleReplyFloorPost.class).get(21);
		// replies show the pen name, never the nickname
		assertTrue(texts(floorRow).contains("月光"));
		assertFalse(screen(detail).contains("Lily"));

		// the floor's own replies
		floorRow.findViewById(R.id.all_review_info_view).performClick();
		waitFor(() -> texts(row(list, "抱抱，会好起来的。")).contains("小透明 @ 月光:谢谢你。"));

		// like once
		row(list, "抱抱，会好起来的。").findViewById(R.id.like_view).performClick();
		// The count is read from the floor object the adapter holds, so the app updates that
		// object in place.
		waitFor(() -> "1".equals(floor.getLikeNumber()));
		// A second like is refused with a toast; the server's likers list holds this account only
		// once.
		row(list, "抱抱，会好起来的。").findViewById(R.id.like_view).performClick();
		assertEquals("您已赞过", toast());
		assertEquals(List.of(me.id), new ArrayList<Long>(StubServer.post(Long.parseLong(floor.getReplyPostId())).likers));

		// copy a text
		row(list, "抱抱，会好起来的。").findViewById(R.id.content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_view).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("抱抱，会好起来的。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// reply to a reply: "@name:" first, then the text; the floor's replies are shown again
		row(list, "抱抱，会好起来的。").findViewById(R.id.review_view).performClick();
		EditText edit = detail.findViewById(R.id.edit);
		// a character deleted inside the name leaves nothing to send
		edit.getText().delete(1, 2);
		press(detail, R.id.bottom_submit);
		assertEquals("请输入回复内容", toast());
		// Tapping reply again rebuilds the prefix, replacing the broken text.
		row(list, "抱抱，会好起来的。").findViewById(R.id.review_view).performClick();
		assertEquals("@月光:", edit.getText().toString());
		edit.append("谢谢你的抱抱");
		press(detail, R.id.bottom_submit);
		waitFor(() -> texts(row(list, "抱抱，会好起来的。")).contains("路人甲 @ 月光:谢谢你的抱抱"));
		// 2 counts the floor's seeded reply plus this one.
		assertEquals("2", floor.getReplyNumber());

		// reply to the post, after an empty try
		press(detail, R.id.bottom_submit);
		assertEquals("请输入回复内容", toast());
		edit.setText("我也是这样，慢慢来吧。");
		press(detail, R.id.bottom_submit);
		waitFor(() -> "回帖成功".equals(toast()));
		// The new floor comes first, because floors are newest first.
		CircleReplyFloorPost mine = items(list, CircleReplyFloorPost.class).get(0);
		StubServer.Post sent = StubServer.post(Long.parseLong(mine.getReplyPostId()));
		assertEquals(topicId, sent.parent);
		assertEquals("我也是这样，慢慢来吧。", sent.text);
		// Scroll back to the top so the new floor's row is laid out before it is looked for.
		list.setSelection(0);
		waitFor(() -> row(list, "我也是这样，慢慢来吧。") != null);
		assertTrue(texts(row(list, "我也是这样，慢慢来吧。")).contains("路人甲"));
		assertFalse(screen(detail).contains("晴天"));
	}

	@Test
	public void aReplyGoesIntoAThreadThatFailedToLoad() throws Exception {
		logInWithPenName("13900000001");
		WhisperHomeActivity home = openWhisperTab();
		AbsListView homeList = list(home);
		homeList.performItemClick(homeList.getChildAt(1), 1, 0);
		Intent next = nextStarted(home);
		// The server is made unreachable only after the Intent is taken, so only the detail
		// screen's load fails.
		serverUnreachable();
		WhisperPostDetailActivity detail = open(WhisperPostDetailActivity.class, next).get();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.loading_fail);
		waitFor(() -> screen(detail).contains(failed));
		// The property is restored directly, not through the base set-up, so the reply that
		// follows reaches the server again.
		System.setProperty(StubServer.HOST_PROPERTY, StubServer.baseUrl());

		EditText edit = detail.findViewById(R.id.edit);
		edit.setText("我也是这样，慢慢来吧。");
		press(detail, R.id.bottom_submit);
		waitFor(() -> "回帖成功".equals(toast()));
		// the box is emptied for the next reply
		assertEquals("", edit.getText().toString());
		// The reply is added as the first floor of a list that had failed to load.
		CircleReplyFloorPost mine = items(list(detail), CircleReplyFloorPost.class).get(0);
		assertEquals("我也是这样，慢慢来吧。", StubServer.post(Long.parseLong(mine.getReplyPostId())).text);
	}

	@Test
	public void myPostsRepliesAndRepliesToMe() throws Exception {
		StubServer.Account me = logInWithPenName("13900000002");
		WhisperHomeActivity home = openWhisperTab();
		press(home, R.id.navigation_left_button);
		Intent next = nextStarted(home);
		assertEquals(WhisperNewsActivity.class.getName(), next.getComponent().getClassName());

		WhisperNewsActivity news = open(WhisperNewsActivity.class, next).get();
		AbsListView posts = news.findViewById(R.id.my_post_list_view).findViewById(R.id.list_view);
		// Each of the 8 posts listed is checked below to be by this account on the server.
		waitFor(() -> items(posts, CircleReplyPost.class).size() == 8);
		for (CircleReplyPost post : items(posts, CircleReplyPost.class))
			assertEquals(me.id, StubServer.post(Long.parseLong(post.getPostId())).author);
		// Each tab button shows another list in the same screen; the waits check texts that only
		// those lists hold.
		press(news, R.id.navi_my_reply);
		waitFor(() -> screen(news).contains("抱抱，会好起来的。") && screen(news).contains("@月光:谢谢你。"));
		press(news, R.id.navi_reply_me);
		waitFor(() -> screen(news).contains("@小透明:谢谢你。"));
		AbsListView toMe = news.findViewById(R.id.reply_me_list_view).findViewById(R.id.list_view);
		// Exactly two replies were made to this account's posts.
		assertEquals(2, items(toMe, CircleReplyPost.class).size());
		assertTrue(screen(news).contains("路人甲"));
		assertFalse(screen(news).contains("晴天"));

		// open one: a tap on the row opens its thread
		press(news, R.id.navi_my_post);
		CircleReplyPost newest = items(posts, CircleReplyPost.class).get(0);
		View row = row(posts, newest.getPostContent());
		// A swipe with dx 0 is a tap, which this list turns into opening the post's thread.
		swipe(posts, row, 0);
		next = nextStarted(news);
		assertEquals(WhisperPostDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(newest.getPostId(), next.getStringExtra(WhisperPostDetailActivity.EXTRAS_POST_ID));

		// delete one by the swipe
		swipe(posts, row, -row.getWidth() / 2f);
		row.findViewById(R.id.back).performClick();
		assertEquals("已删除帖子", toast());
		// The adapter drops the row before the looper idles again, while the server's deleted flag
		// is only awaited after.
		assertEquals(7, items(posts, CircleReplyPost.class).size());
		waitFor(() -> StubServer.post(Long.parseLong(newest.getPostId())).deleted);
	}

	@Test
	public void aPostNeedsTenCharactersAndAPenNameOnTheServer() throws Exception {
		// The pen name is left unset, both locally and on the server.
		logIn("13900000004");
		// The create screen is opened directly, not from the tab, so no pen-name dialog comes
		// first.
		CreateWhipserActivity create = open(CreateWhipserActivity.class, intentFor(CreateWhipserActivity.class)).get();
		((EditText) create.findViewById(R.id.content)).setText("太短了");
		press(create, R.id.navigation_right_button);
		// Three characters fail the local length check before any request is sent.
		assertEquals("内容至少要有10个字", toast());
		// long enough, but the account has no pen name yet: the server says so and nothing is posted
		((EditText) create.findViewById(R.id.content)).setText("没有花名的时候也想说几句话。");
		press(create, R.id.navigation_right_button);
		waitFor(() -> "发布失败".equals(toast()));
		// The failure toast is the latest one; showedToast confirms that the server's message was
		// also shown at some point. The screen then stays open for a retry.
		assertTrue(ShadowToast.showedToast("请先设置匿名昵称"));
		assertFalse(create.isFinishing());
	}

	@Test
	public void loggedOutMessagesAndPostGoThroughTheLogin() throws Exception {
		// No account is logged in, so the tab shows no pen-name dialog.
		WhisperHomeActivity home = openWhisperTab();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the login given up: nothing opens
		press(home, R.id.navigation_left_button);
		Intent gate = nextStarted(home);
		assertEquals(RequestLoginActivity.class.getName(), gate.getComponent().getClassName());
		// receiveResult delivers the login screen's result as onActivityResult would.
		shadowOf(home).receiveResult(gate, Activity.RESULT_CANCELED, new Intent());
		assertNull(nextStarted(home));
		// the login done: the screen asked for opens
		press(home, R.id.navigation_right_button);
		gate = nextStarted(home);
		assertEquals(RequestLoginActivity.class.getName(), gate.getComponent().getClassName());
		// The account is stored before RESULT_OK is delivered, just as the login screen would have
		// stored it.
		logIn("13900000001");
		shadowOf(home).receiveResult(gate, Activity.RESULT_OK, new Intent());
		// The screen for the button pressed before the login opens, here the create screen of the
		// right button.
		assertEquals(CreateWhipserActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void backFromANotificationOpensTheWhisperTab() throws Exception {
		logInWithPenName("13900000002");
		// ACTION_FROMALERT marks a start from a notification, which changes what back does.
		WhisperNewsActivity news = open(WhisperNewsActivity.class, intentFor(WhisperNewsActivity.class).setAction(WhisperNewsActivity.ACTION_FROMALERT)).get();
		news.onBackPressed();
		Intent tabs = nextStarted(news);
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		// Position 3 is the fourth tab, tag D, the Whisper tab.
		assertEquals(3, tabs.getIntExtra(TabHostActivity.POSITION, -1));
	}
}
