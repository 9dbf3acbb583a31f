/*
 * Drives the question and consultation screens end to end under Robolectric by tapping their
 * views, then checks what the in-process StubServer recorded. The static helpers seed the server
 * over HTTP as another client would, and read or tap the pull-to-refresh ListView. Adapter
 * positions there are one lower than list positions. openThread chains the history list to a
 * problem's thread. Each test logs in with a phone number before touching account screens. Steps
 * that make the server unreachable reset StubServer.HOST_PROPERTY in a finally block, so later
 * requests reach the stub again.
 */
package com.galvevia.Activities.Problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevia.AppTestCase;
import com.galvevia.MXing;
import com.galvevia.R;
import com.galvevia.Activities.TabHostActivity;
import com.galvevia.Activities.Account.RequestLoginActivity;
import com.galvevia.Activities.Base.ViewPhotoActivity;
import com.galvevia.Activities.MultipleImagePick.ImagePickJobsTest;
import com.galvevia.Activities.MultipleImagePick.LocalImageGridActivity;
import com.galvevia.Model.ProblemHistory;
import com.galvevia.Model.ProblemPost;
import com.galvevia.Network.NetworkConfig;
import com.galvevia.Utility.FileUtility;
import com.galvevia.stubserver.StubServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes created and decoded bitmaps real images, which the camera bitmap and
 * the full-screen BitmapDrawable check depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProblemJobsTest extends AppTestCase {

	/**
	 * Runs before every test so MediaStore queries from the image-picking code hit Robolectric's
	 * fake provider.
	 */
	@Before
	public void mediaStore() {
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A form POST to the replacement server, as another client would send it; returns the reply. */
	public static String post(String path, String... pairs) throws Exception {
		// Arguments alternate name, value; an odd count throws at pairs[i + 1]. Only values are
		// URL-encoded, so post("/x", "a", "1", "b", "x y") sends "a=1&b=x+y".
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		// Setting doOutput makes HttpURLConnection send a POST. getInputStream throws an
		// IOException on an error status, so a failing call fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A question asked earlier (from another phone, say); returns its id as the server gave it. */
	public static long ask(StubServer.Account who, String text) throws Exception {
		// The content item carries the "(男,30)" suffix, matching the form the app itself produces
		// (the first test checks text + "(女,31)").
		post("/api/problem/creation.do", "userId", String.valueOf(who.id), "title", text, "age", "30", "sex", "1", "content",
				"[{\"type\":\"text\",\"content\":\"" + text + "(男,30)\"}]");
		// The new id is read back as the last entry of this user's problem list; an empty list
		// would throw.
		List<StubServer.Problem> mine = StubServer.problems(who.id);
		return mine.get(mine.size() - 1).id;
	}

	/**
	 * Checks that the activity started something of the expected class and returns the intent, so
	 * the caller can open it or feed a result back for it.
	 */
	static Intent started(Activity activity, Class<?> type) {
		Intent next = nextStarted(activity);
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * All text in the window's view tree, for substring checks against what the screen shows.
	 */
	static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_view);
	}

	/** The adapter position of the first item that passes, or -1. */
	static <T> int position(ListView list, Class<T> type, Predicate<T> test) {
		// The adapter is checked on every pass because it can be missing before the first load. In
		// that case -1 comes back and waitFor keeps polling. Items of other types, such as
		// headers, are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (type.isInstance(item) && test.test(type.cast(item)))
				return i;
		}
		return -1;
	}

	/**
	 * Counts zero while no adapter is set, which lets waitFor poll for a page to arrive.
	 */
	static int count(ListView list, Class<?> type) {
		int n = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			n += type.isInstance(list.getAdapter().getItem(i)) ? 1 : 0;
		return n;
	}

	/** Taps a row; list positions are one higher than adapter positions: the pull header comes first. */
	static void click(ListView list, int position) {
		// No view and id 0 are passed; only the position matters. Adapter position 0 is tapped as
		// list position 1.
		list.performItemClick(null, position + 1, 0);
	}

	/** The row at an adapter position as the list draws it. */
	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row from the item's current state,
		// not a recycled on-screen one.
		return list.getAdapter().getView(position, null, list);
	}

	/** The thread's row of the first valid post that passes. */
	static View post(ProblemDetailActivity thread, Predicate<ProblemPost> test) {
		// Invalid posts are never matched. A missing post fails here instead of with an index
		// error in row().
		int at = position(list(thread), ProblemPost.class, p -> p.getIsValid() && test.test(p));
		assertTrue("no such post", at >= 0);
		return row(list(thread), at);
	}

	static boolean hasText(StubServer.Problem problem, String text) {
		// Server items are string arrays in which index 3 holds the type and index 4 the content,
		// as the assertions throughout read them.
		return problem.items.stream().anyMatch(i -> i[3].equals("text") && i[4].equals(text));
	}

	/** My consultations, as the user center row opens it, then the row of this problem. */
	static ProblemDetailActivity openThread(long problemId) throws Exception {
		// The history loads asynchronously, so the row is looked up again after waitFor rather
		// than reused from the wait.
		ProblemHistoryActivity history = open(ProblemHistoryActivity.class, intentFor(ProblemHistoryActivity.class)).get();
		waitFor(() -> position(list(history), ProblemHistory.class, p -> p.getProblemId() == problemId) >= 0);
		click(list(history), position(list(history), ProblemHistory.class, p -> p.getProblemId() == problemId));
		ProblemDetailActivity thread = open(ProblemDetailActivity.class, started(history, ProblemDetailActivity.class)).get();
		// Returns only after at least one post has loaded, so callers can look rows up at once.
		waitFor(() -> count(list(thread), ProblemPost.class) > 0);
		return thread;
	}

	@Test
	public void askAQuestionWithImagesBehindTheLoginGate() throws Exception {
		// The pictures must exist on disk before the picker result hands their paths to the form.
		ArrayList<String> photos = ImagePickJobsTest.putImages("DCIM/Camera", 2);
		NewProblemHomeActivity home = open(NewProblemHomeActivity.class, intentFor(NewProblemHomeActivity.class)).get();
		home.findViewById(R.id.ask_problem_view).performClick();
		// Asking while logged out opens the login screen first. A RESULT_OK after logIn makes the
		// home screen go on to the form.
		Intent login = started(home, RequestLoginActivity.class);
		StubServer.Account me = logIn("13900000002");
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		CreateProblemActivity form = open(CreateProblemActivity.class, started(home, CreateProblemActivity.class)).get();

		// two images from the album, one viewed, one deleted
		form.findViewById(R.id.add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_image_view).performClick();
		Intent grid = started(form, LocalImageGridActivity.class);
		// After two pictures the second slot shows its delete button. Deleting the first shifts
		// the remaining picture down, so slot 2 hides again.
		shadowOf(form).receiveResult(grid, Activity.RESULT_OK, new Intent().putStringArrayListExtra(LocalImageGridActivity.IMAGE_PATH_LIST, photos));
		assertEquals(View.VISIBLE, form.findViewById(R.id.image_delete_btn_2).getVisibility());
		form.findViewById(R.id.create_pro_image_view_2).performClick();
		assertEquals(photos.get(1), started(form, ViewPhotoActivity.class).getStringExtra(ViewPhotoActivity.LOCAL_IMAGE_KEY));
		form.findViewById(R.id.image_delete_btn_1).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.image_delete_btn_2).getVisibility());

		form.findViewById(R.id.sex_woman_view).performClick();
		((EditText) form.findViewById(R.id.age)).setText("31");
		((EditText) form.findViewById(R.id.content)).setText("头疼三天");
		form.findViewById(R.id.submit).performClick();
		// Content judged too brief gets a toast, and nothing is started.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("过于简略"));
		assertNull(nextStarted(form));

		String text = "最近三天一直头疼，下午更厉害，睡眠也不好";
		((EditText) form.findViewById(R.id.content)).setText(text);
		form.findViewById(R.id.submit).performClick();
		CreateProblemResultActivity result = open(CreateProblemResultActivity.class, started(form, CreateProblemResultActivity.class)).get();
		waitFor(() -> result.findViewById(R.id.tip_view).getVisibility() == View.VISIBLE);
		assertTrue(screen(result).contains("提交成功"));

		List<StubServer.Problem> mine = StubServer.problems(me.id);
		assertEquals(1, mine.size());
		StubServer.Problem asked = mine.get(0);
		assertEquals(text, asked.title);
		// Tapping the woman option is sent as sex "0", and the text item gets a "(女,31)" suffix.
		assertEquals("0", asked.sex);
		assertEquals("31", asked.age);
		assertEquals(text + "(女,31)", asked.items.get(0)[4]);
		assertEquals("image", asked.items.get(1)[3]);
		// One text item plus the single remaining image gives two items.
		assertEquals(2, asked.items.size());

		// it is in my consultations; back from the success page goes to the Problem tab
		ProblemHistoryActivity history = open(ProblemHistoryActivity.class, intentFor(ProblemHistoryActivity.class)).get();
		waitFor(() -> screen(history).contains(text));
		result.onBackPressed();
		// Back from the success page starts the tab host with position 1.
		assertEquals(1, started(result, TabHostActivity.class).getIntExtra(TabHostActivity.POSITION, -1));
	}

	@Test
	public void myConsultationsPageShowTheNewAnswerUnviewedAndOpenItsThread() throws Exception {
		StubServer.Account me = logIn("13900000002");
		// Twenty-one questions overflow the first page of twenty, so the twenty-first appears only
		// after the list loads more.
		for (int i = 1; i <= 21; i++)
			ask(me, "第" + i + "个问题：最近睡眠不好怎么办");
		long answered = StubServer.problems(me.id).get(0).id;
		// Only the first question asked gets an answer, here from doctor id 0.
		StubServer.answerProblem(answered, 0, "建议规律作息，睡前少看手机。");

		NewProblemHomeActivity home = open(NewProblemHomeActivity.class, intentFor(NewProblemHomeActivity.class)).get();
		home.findViewById(R.id.navigation_left_button).performClick();
		ProblemHistoryActivity history = open(ProblemHistoryActivity.class, started(home, ProblemHistoryActivity.class)).get();
		ListView list = list(history);
		waitFor(() -> count(list, ProblemHistory.class) == 20);
		// Scrolling a list height thirty times reaches the bottom and triggers the next page.
		for (int i = 0; i < 30; i++)
			list.scrollListBy(list.getHeight());
		waitFor(() -> count(list, ProblemHistory.class) == 21);

		// the answered one is on top, unviewed
		int top = position(list, ProblemHistory.class, p -> true);
		assertEquals(answered, ((ProblemHistory) list.getAdapter().getItem(top)).getProblemId());
		assertEquals(View.VISIBLE, row(list, top).findViewById(R.id.unread_tag).getVisibility());
		assertEquals("已回复", ((TextView) row(list, top).findViewById(R.id.status)).getText().toString());
		int other = position(list, ProblemHistory.class, p -> p.getProblemId() != answered);
		assertEquals(View.INVISIBLE, row(list, other).findViewById(R.id.unread_tag).getVisibility());
		assertEquals("待处理", ((TextView) row(list, other).findViewById(R.id.status)).getText().toString());

		// tapped while a pull to refresh is on its way
		pullDown(list);
		click(list, top);
		assertEquals(View.INVISIBLE, row(list, top).findViewById(R.id.unread_tag).getVisibility());
		Intent open = started(history, ProblemDetailActivity.class);
		assertEquals(String.valueOf(answered), open.getStringExtra(ProblemDetailActivity.PROBLEM_ID_KEY));
		ProblemDetailActivity thread = open(ProblemDetailActivity.class, open).get();
		waitFor(() -> screen(thread).contains("建议规律作息，睡前少看手机。"));
		// Opening the thread marks the problem viewed on the server.
		assertTrue(StubServer.problems(me.id).get(0).viewed);
	}

	@Test
	public void theThreadTakesFollowUpsResendsAFailedOneCopiesViewsOpensTheDoctorAndIsDeleted() throws Exception {
		StubServer.Account me = logIn("13900000003");
		long id = ask(me, "孩子夜里咳嗽，白天还好，需要去医院吗");
		StubServer.answerProblem(id, 5, "多喝水，注意观察，发烧就来医院。");
		ArrayList<String> photos = ImagePickJobsTest.putImages("DCIM/Camera", 1);
		ProblemDetailActivity thread = openThread(id);
		// Follow-ups start only once MXing.HasCheckCamera is set.
		waitFor(() -> MXing.HasCheckCamera);
		assertEquals(View.VISIBLE, thread.findViewById(R.id.bottom_edit_view).getVisibility());
		StubServer.Problem problem = StubServer.problems(me.id).get(0);

		// a text follow-up: too short first, then one that the network drops and that is sent again
		EditText edit = (EditText) thread.findViewById(R.id.edit);
		edit.setText("好的");
		thread.findViewById(R.id.bottom_submit).performClick();
		// A two-character reply is refused with a toast before any request.
		assertEquals("您的回复过于简单，请详述您的问题", ShadowToast.getTextOfLatestToast());
		String text = "今晚还咳，要不要吃点药";
		edit.setText(text);
		// With the server out of reach, the post stays in the thread and shows its upload tag. The
		// finally block restores the host even if the wait times out.
		serverUnreachable();
		try {
			thread.findViewById(R.id.bottom_submit).performClick();
			waitFor(() -> post(thread, p -> text.equals(p.getContent())).findViewById(R.id.text_upload_tag).getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty(StubServer.HOST_PROPERTY, StubServer.baseUrl());
		}
		assertFalse(hasText(problem, text));
		// Tapping the upload tag resends the same text. Once it reaches the server, the progress
		// spinner and the tag both go away.
		post(thread, p -> text.equals(p.getContent())).findViewById(R.id.text_upload_tag).performClick();
		waitFor(() -> hasText(problem, text));
		waitFor(() -> post(thread, p -> text.equals(p.getContent())).findViewById(R.id.text_progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, post(thread, p -> text.equals(p.getContent())).findViewById(R.id.text_upload_tag).getVisibility());

		// an image follow-up from the album: uploaded, then appended
		thread.findViewById(R.id.add_view).performClick();
		assertEquals(View.VISIBLE, thread.findViewById(R.id.below_edit_add_view).getVisibility());
		thread.findViewById(R.id.add_image_from_local).performClick();
		Intent grid = started(thread, LocalImageGridActivity.class);
		// The thread's album picker asks for up to nine images.
		assertEquals(9, grid.getIntExtra(LocalImageGridActivity.IMAGE_SIZE, 0));
		shadowOf(thread).receiveResult(grid, Activity.RESULT_OK, new Intent().putStringArrayListExtra(LocalImageGridActivity.IMAGE_PATH_LIST, photos));
		waitFor(() -> problem.items.get(problem.items.size() - 1)[3].equals("image"));
		String uploaded = problem.items.get(problem.items.size() - 1)[4];
		// Waits until the image post shows the server-side path recorded for the upload.
		waitFor(() -> uploaded.equals(((ProblemPost) list(thread).getAdapter().getItem(position(list(thread), ProblemPost.class, p -> p.getContentType() == 67))).getMediaURI()));

		// view it full screen, fetched anew: the copy that the thread's row fetched again on the tap is taken out of the image cache
		post(thread, p -> p.getContentType() == 67).findViewById(R.id.image).performClick();
		Intent view = started(thread, ViewPhotoActivity.class);
		assertEquals(uploaded, view.getStringExtra(ViewPhotoActivity.REMOTE_IMAGE_KEY));
		File cached = new File(FileUtility.getTempImagePath(), NetworkConfig.getLocalMediaFileName(uploaded));
		// The file must be older than 500 ms, so the row's fetch has finished writing it. Deleting
		// it forces the full-screen viewer to download it again.
		waitFor(() -> cached.exists() && System.currentTimeMillis() - cached.lastModified() > 500);
		cached.delete();
		ViewPhotoActivity photo = open(ViewPhotoActivity.class, view).get();
		waitFor(() -> ((ImageView) photo.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);

		// copy the doctor's answer; open the doctor
		View answer = post(thread, p -> p.getUserType() == 67);
		answer.findViewById(R.id.bubble_view).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_view).performClick();
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("多喝水，注意观察，发烧就来医院。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		answer.findViewById(R.id.avatar_view).performClick();
		// The avatar opens the doctor's page with the id the answer was given, 5.
		assertEquals(5L, started(thread, NewDoctorDetailActivity.class).getLongExtra("doctor_id", 0));

		// delete: not on cancel, then after the confirm
		thread.findViewById(R.id.navigation_right_view).performClick();
		// Cancelling the confirm dialog leaves the problem on the server. Confirming deletes it
		// and finishes the thread with RESULT_OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
		assertEquals(1, StubServer.problems(me.id).size());
		thread.findViewById(R.id.navigation_right_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		waitFor(thread::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(thread).getResultCode());
		assertEquals(0, StubServer.problems(me.id).size());
	}

	@Test
	public void rateTheDoctorOfAClosedProblem() throws Exception {
		StubServer.Account me = logIn("13900000004");
		long id = ask(me, "经常胃胀气，吃完饭更明显，怎么调理");
		StubServer.answerProblem(id, 7, "少吃产气食物，饭后散步二十分钟。");
		// A closed problem shows the rating bar in place of the reply box.
		StubServer.closeProblem(id);
		ProblemDetailActivity thread = openThread(id);
		waitFor(() -> thread.findViewById(R.id.bottom_assessment_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, thread.findViewById(R.id.bottom_edit_view).getVisibility());

		thread.findViewById(R.id.assessment_btn).performClick();
		Intent assess = started(thread, AssessDoctorActivity.class);
		AssessDoctorActivity rate = open(AssessDoctorActivity.class, assess).get();
		rate.findViewById(R.id.navigation_right_button).performClick();
		// Submitting without choosing a rating is refused with a toast.
		assertEquals("请选择对医生的评价", ShadowToast.getTextOfLatestToast());
		// Choosing item_3 is stored on the server as score "5", as the evaluation history shows.
		rate.findViewById(R.id.item_3).performClick();
		((EditText) rate.findViewById(R.id.content)).setText("回答很耐心，建议很实用");
		rate.findViewById(R.id.navigation_right_button).performClick();
		waitFor(rate::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
		assertEquals('e', StubServer.problems(me.id).get(0).status);
		String assessments = post("/api/export/evaluate_history.do", "doctorid", "7");
		assertTrue(assessments.contains("\"score\":\"5\",\"content\":\"回答很耐心，建议很实用\""));

		// Feeding the rating result back makes the thread hide the rating bar and show the closed
		// bar.
		shadowOf(thread).receiveResult(assess, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, thread.findViewById(R.id.bottom_close_view).getVisibility());
		assertEquals(View.GONE, thread.findViewById(R.id.bottom_assessment_view).getVisibility());
		ProblemHistoryActivity history = open(ProblemHistoryActivity.class, intentFor(ProblemHistoryActivity.class)).get();
		waitFor(() -> screen(history).contains("已评价"));
	}

	@Test
	public void theQuestionFormWantsAgeAndTextAndTakesNineImagesFromCameraOrAlbum() throws Exception {
		logIn("13900000001");
		CreateProblemActivity form = open(CreateProblemActivity.class, intentFor(CreateProblemActivity.class)).get();
		form.findViewById(R.id.submit).performClick();
		// Validation checks age first, then content. Neither failure starts anything.
		assertEquals("请输入年龄", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.age)).setText("45");
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入问题详情", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(form));

		// a photo from the camera comes back as a bitmap and is kept as a file
		form.findViewById(R.id.add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_view).performClick();
		Intent camera = nextStarted(form);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		// The camera result carries a Bitmap in the "data" extra. The form stores it and fills the
		// first slot.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertEquals(View.VISIBLE, form.findViewById(R.id.image_delete_btn_1).getVisibility());

		// eight more from the album fill the nine places; a tenth is refused
		form.findViewById(R.id.add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_image_view).performClick();
		Intent grid = started(form, LocalImageGridActivity.class);
		// With one slot used, the album is asked for the remaining eight of nine.
		assertEquals(8, grid.getIntExtra(LocalImageGridActivity.IMAGE_SIZE, 0));
		shadowOf(form).receiveResult(grid, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(LocalImageGridActivity.IMAGE_PATH_LIST, ImagePickJobsTest.putImages("Pictures", 8)));
		assertEquals(View.VISIBLE, form.findViewById(R.id.image_delete_btn_9).getVisibility());
		form.findViewById(R.id.add_image).performClick();
		// With all nine slots full, adding is refused with a toast.
		assertEquals("不能上传更多图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aQuestionGoesWithoutAnImageThatCannotBeReadAndAFailedSendClosesThePage() throws Exception {
		StubServer.Account me = logIn("13900000001");
		// The account may already hold problems, so the new one is looked up by the earlier count.
		int before = StubServer.problems(me.id).size();
		CreateProblemActivity form = open(CreateProblemActivity.class, intentFor(CreateProblemActivity.class)).get();
		form.findViewById(R.id.add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_image_view).performClick();
		ArrayList<String> photos = ImagePickJobsTest.putImages("DCIM/Camera", 2);
		shadowOf(form).receiveResult(started(form, LocalImageGridActivity.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(LocalImageGridActivity.IMAGE_PATH_LIST, photos));
		// The first picked file is deleted before sending. The question still goes out with one
		// text item and one image item.
		new File(photos.get(0)).delete();
		((EditText) form.findViewById(R.id.age)).setText("45");
		((EditText) form.findViewById(R.id.content)).setText("血压偏高，早上起床头晕，要吃药吗");
		form.findViewById(R.id.submit).performClick();
		Intent send = started(form, CreateProblemResultActivity.class);
		CreateProblemResultActivity result = open(CreateProblemResultActivity.class, send).get();
		waitFor(() -> result.findViewById(R.id.tip_view).getVisibility() == View.VISIBLE);
		StubServer.Problem sent = StubServer.problems(me.id).get(before);
		assertEquals(2, sent.items.size());
		assertEquals("image", sent.items.get(1)[3]);

		// the same question with the server out of reach
		serverUnreachable();
		try {
			// Reopening the same send intent with the server unreachable closes the page, shows a
			// toast, and displays the failure text.
			CreateProblemResultActivity failed = open(CreateProblemResultActivity.class, send).get();
			waitFor(failed::isFinishing);
			assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertTrue(screen(failed).contains("提交失败"));
		} finally {
			System.setProperty(StubServer.HOST_PROPERTY, StubServer.baseUrl());
		}
		// The failed send adds nothing, so only the first question is on the server.
		assertEquals(before + 1, StubServer.problems(me.id).size());
	}
}
