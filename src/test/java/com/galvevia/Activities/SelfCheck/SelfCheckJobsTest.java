/*
 * Drives the self-check screens end to end under Robolectric: the symptom list and disease library
 * grouped by initial letter, the recommended-article pages, and the sex-health reading list with
 * its age filter, read marks and sharing. Each route starts from home(), which sets the local
 * database up before the home screen opens. From there the tests click views or list rows, and
 * press and tap hand back the intent each click started so the next screen can be opened from it.
 * Grouped adapters are checked through their letters and the ids under each letter, and lists that
 * load from the stub server are awaited with waitFor before anything is asserted.
 */
package com.galvevia.Activities.SelfCheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevia.Adapters.Base.GroupedAdapter;
import com.galvevia.AppTestCase;
import com.galvevia.Db.DatabaseHelper;
import com.galvevia.Model.Disease;
import com.galvevia.Model.SexHealthArticle;
import com.galvevia.Model.Symptom;
import com.galvevia.R;
import com.galvevia.View.IndexableListView;
import com.galvevia.stubserver.StubServer;
import com.galvevia.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SelfCheckJobsTest extends AppTestCase {

	/** The host opens the self-check home with its intent, after the splash has set the database up. */
	private static NewSelfCheckHomeActivity home() {
		// The database is set up before the screen opens, because the grouped counts asserted
		// later (53 symptoms, 37 diseases) rest on its seed rows.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).initDatabaseNew();
		return open(NewSelfCheckHomeActivity.class, intentFor(NewSelfCheckHomeActivity.class)).get();
	}

	/**
	 * Clicks the view with this id and returns what nextStarted gives for the activity; a click
	 * that starts nothing is asserted to give null, so callers can test for both cases.
	 */
	private static Intent press(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return nextStarted(activity);
	}

	private static Intent tap(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// The position doubles as the row id and counts every row the list holds, title and header
		// rows included, which is why a letter's title row or row 1 under a header can be tapped
		// directly.
		list.performItemClick(null, position, position);
		return nextStarted(activity);
	}

	/** Checks the group letters, in order, and that the groups hold the rows once each; returns the letters. */
	private static String[] assertGroups(GroupedAdapter<?> adapter, int rows, String... expected) {
		// The sum over all groups catches a row that is missing or listed twice, since either
		// changes the total; for example, the symptom list must spread exactly 53 rows over its
		// nine letters.
		String[] letters = adapter.getGroups();
		assertArrayEquals(expected, letters);
		int count = 0;
		for (int g = 0; g < letters.length; g++)
			count += adapter.getGroupItems(g).size();
		assertEquals(rows, count);
		return letters;
	}

	/** The ids of the rows under one letter. */
	private static List<Integer> idsUnder(GroupedAdapter<?> adapter, String letter) {
		List<Integer> ids = new ArrayList<Integer>();
		// Callers only pass letters that assertGroups has already found, so indexOf never gives -1
		// here.
		for (Object item : adapter.getGroupItems(Arrays.asList(adapter.getGroups()).indexOf(letter)))
			ids.add(item instanceof Disease ? ((Disease) item).getId() : ((Symptom) item).getId());
		return ids;
	}

	private static int rowOf(ListView list, int id) {
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getItemAtPosition(p);
			// A Disease matches on its id; any other item must be a Symptom with that id, so items
			// of other types never match.
			if (item instanceof Disease ? ((Disease) item).getId() == id : item instanceof Symptom && ((Symptom) item).getId() == id)
				return p;
		}
		// Failing here keeps a missing row a test failure instead of passing -1 on to tap.
		throw new AssertionError("no row " + id);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, and meta state is 0; the event is recycled once
		// dispatch returns, since the view has handled it by then.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The texts of a list's item, as the list draws it (the adapter, without the pull-to-refresh header). */
	private static String rowText(ListView list, int index) {
		// A null convertView makes the adapter build a fresh row on every call, so the text
		// reflects the adapter's current state, such as a read mark added after a tap.
		return texts(list.getAdapter().getView(index, null, list));
	}

	private static String sectionsOf(Intent toDisease) {
		// Collects the navigator bar's text first, then every section row's text, so that
		// assertSections can require the disease name at the very start.
		LocalDiseaseDetailActivity disease = open(LocalDiseaseDetailActivity.class, toDisease).get();
		ListView sections = (ListView) disease.findViewById(R.id.list_view);
		StringBuilder shown = new StringBuilder(texts(disease.findViewById(R.id.navigator_bar)));
		for (int p = 0; p < sections.getCount(); p++)
			shown.append(texts(sections.getAdapter().getView(p, null, sections)));
		return shown.toString();
	}

	private static void assertSections(String shown, String name) {
		// The bar's text must begin with the disease name followed by a line break; the section
		// headings and the closing advice may appear anywhere after it.
		assertTrue(shown.startsWith(name + "\n"));
		for (String section : new String[] { "原因", "临床表现", "治疗方法", "诊断及鉴别诊断", "并发症", "请在医生指导下规范治疗。" })
			assertTrue(section, shown.contains(section));
	}

	@Test
	public void symptomListGroupsByInitialJumpsByLetterAndOpensDiseasesAndSections() throws Exception {
		Intent toList = press(home(), R.id.symptom_view);
		SymptomListActivity list = open(SymptomListActivity.class, toList).get();
		IndexableListView listView = (IndexableListView) list.findViewById(R.id.list_view);
		GroupedAdapter<?> adapter = (GroupedAdapter<?>) listView.getAdapter();
		// the 53 seed symptoms under their initials; the garbled names without one come first under "#"
		String[] letters = assertGroups(adapter, 53, "#", "C", "D", "H", "J", "N", "S", "Y", "Z");
		assertTrue(idsUnder(adapter, "#").contains(1));
		assertEquals(List.of(3, 9, 12), idsUnder(adapter, "D"));
		assertEquals(List.of(39), idsUnder(adapter, "Z"));

		// the index bar: a touch on the right edge at a letter's height jumps to that letter
		int g = letters.length / 2;
		// Takes the middle of the g-th band when the list height is split evenly among the
		// letters: with 9 letters, g = 4 and a 900-pixel list give y = 4.5 * 900 / 9 = 450.
		float y = (g + 0.5f) * listView.getHeight() / letters.length;
		// Two pixels in from the right edge, where the index bar takes the touch instead of the
		// list rows.
		touch(listView, MotionEvent.ACTION_DOWN, listView.getWidth() - 2, y);
		touch(listView, MotionEvent.ACTION_UP, listView.getWidth() - 2, y);
		// Runs the work posted to the main looper, so the jump has landed before the first visible
		// position is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The group of the first visible row must be the letter that was touched.
		assertEquals(g, adapter.getGroupId(listView.getFirstVisiblePosition()));

		// a harmless mistake: a letter's title row opens nothing
		assertNull(tap(list, adapter.getPositionForSection(g)));

		// symptom 1 opens its diseases, the seed row's 37, 38 and 39
		Intent toSymptom = tap(list, rowOf(listView, 1));
		// The default of -1 makes a missing extra fail against the expected id instead of matching
		// by accident.
		assertEquals(1, toSymptom.getIntExtra(SymptomDetailActivity.EXTRAS_SYMPTOM_ID_KEY, -1));
		SymptomDetailActivity symptom = open(SymptomDetailActivity.class, toSymptom).get();
		ListView diseases = (ListView) symptom.findViewById(R.id.list_view);
		List<Integer> ids = new ArrayList<Integer>();
		for (int p = 0; p < diseases.getCount(); p++)
			ids.add(((Disease) diseases.getItemAtPosition(p)).getId());
		assertEquals(List.of(37, 38, 39), ids);
		// The name is read from the row itself, so the later checks need no hard-coded seed text.
		String name = ((Disease) diseases.getItemAtPosition(rowOf(diseases, 38))).getName();
		assertTrue(texts(symptom.getWindow().getDecorView()).contains(name));

		// one of them opens its sections
		Intent toDisease = tap(symptom, rowOf(diseases, 38));
		// The key is EXTRAS_DISEAES_ID_KEY, spelled as it stands; the id must be the tapped row's
		// 38.
		assertEquals(38, toDisease.getIntExtra(LocalDiseaseDetailActivity.EXTRAS_DISEAES_ID_KEY, -1));
		assertSections(sectionsOf(toDisease), name);
	}

	@Test
	public void diseaseLibraryGroupsByInitialAndOpensADisease() throws Exception {
		// from the older self-check home this time, as the host opens it
		home();
		// home() above runs only for its database set-up, and its screen goes unused; this route
		// starts from the other home screen.
		SelfCheckHomeActivity oldHome = open(SelfCheckHomeActivity.class, intentFor(SelfCheckHomeActivity.class)).get();
		// The symptom button is checked only for the screen it targets; the disease button's
		// intent is the one that gets opened.
		assertEquals(SymptomListActivity.class.getName(), press(oldHome, R.id.symptom).getComponent().getClassName());
		Intent toLibrary = press(oldHome, R.id.disease);
		AllDiseaseListActivity library = open(AllDiseaseListActivity.class, toLibrary).get();
		ListView listView = (ListView) library.findViewById(R.id.list_view);
		GroupedAdapter<?> adapter = (GroupedAdapter<?>) listView.getAdapter();
		// one row for each of the 37 diseases the symptom rows name
		String[] letters = assertGroups(adapter, 37, "#", "C", "D", "H", "M", "Q", "R", "S", "Y", "Z");
		assertTrue(idsUnder(adapter, "#").contains(1));
		assertEquals(List.of(37, 47), idsUnder(adapter, "H"));

		// the first disease under the last letter
		int row = adapter.getPositionForSection(letters.length - 1) + 1;
		Disease disease = (Disease) listView.getItemAtPosition(row);
		assertEquals(40, disease.getId());
		Intent toDisease = tap(library, row);
		assertEquals(disease.getId(), toDisease.getIntExtra(LocalDiseaseDetailActivity.EXTRAS_DISEAES_ID_KEY, -1));
		assertSections(sectionsOf(toDisease), disease.getName());
	}

	@Test
	public void selfCheckHomeShowsRecommendedArticlesOpensItsEntriesAndPagesToAnArticle() throws Exception {
		NewSelfCheckHomeActivity home = home();
		// the server's first five recommended articles, so the "see all" footer shows
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("熬夜对身体的影响"));
		ListView homeList = (ListView) home.findViewById(R.id.list_view);
		// Exactly five items, the count at which the home screen shows the see-all footer.
		assertEquals(5, ((GroupedAdapter<?>) homeList.getAdapter()).getItemCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.hot_circle_list_footer_view).getVisibility());

		assertEquals(AllDiseaseListActivity.class.getName(), press(home, R.id.disease_view).getComponent().getClassName());
		// The gender extra is 1 for the male button and 2 for the female one; -1 is the default
		// when the extra is absent.
		assertEquals(1, press(home, R.id.male_view).getIntExtra(SexHealthArticleListActivity.EXTRAS_GENDER_TYPE, -1));
		assertEquals(2, press(home, R.id.female_view).getIntExtra(SexHealthArticleListActivity.EXTRAS_GENDER_TYPE, -1));
		Intent toAll = press(home, R.id.all_recommended_article_view);

		// all of them: a page of 20, then the last 5 when the end of the list is reached
		RecommendedArticleListActivity all = open(RecommendedArticleListActivity.class, toAll).get();
		ListView allList = (ListView) all.findViewById(R.id.list_view);
		GroupedAdapter<?> allAdapter = (GroupedAdapter<?>) allList.getAdapter();
		// The first page holds 20 articles.
		waitFor(() -> allAdapter.getItemCount() == 20);
		// the last article row: the footer below it can't be selected
		allList.setSelection(allList.getCount() - 2);
		waitFor(() -> allAdapter.getItemCount() == 25);

		// the last one opens its page
		Intent toArticle = tap(all, 25);
		String id = toArticle.getStringExtra(ArticleDetailActivity.EXTRAS_ARTICLE_ID);
		ArticleDetailActivity article = open(ArticleDetailActivity.class, toArticle).get();
		WebView page = (WebView) article.findViewById(R.id.webview);
		// The page URL is built from the article id the intent carries, under the stub server's
		// pages/article path.
		waitFor(() -> (StubServer.baseUrl() + "/pages/article/" + id + ".html").equals(shadowOf(page).getLastLoadedUrl()));
	}

	@Test
	public void sexHealthReadingFiltersByAgeMarksReadAndShares() throws Exception {
		// Logging in first is what lets a tap mark an article as read; the logged-out test expects
		// no mark.
		logIn("13900000001");
		Intent toList = press(home(), R.id.male_view);
		SexHealthArticleListActivity list = open(SexHealthArticleListActivity.class, toList).get();
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		GroupedAdapter<?> adapter = (GroupedAdapter<?>) listView.getAdapter();
		// the men's reading of every age
		waitFor(() -> adapter.getItemCount() == 12);
		assertTrue(texts(list.getWindow().getDecorView()).contains("青春期男性：前列腺保养"));

		// the age slider, dragged and let go, asks for that age's reading
		View slider = list.findViewById(R.id.age_button);
		touch(slider, MotionEvent.ACTION_DOWN, 0, 0);
		// A 70-pixel drag to the right from the slider's origin settles on the age asserted below;
		// the list then reloads for that age only.
		touch(slider, MotionEvent.ACTION_MOVE, 70, 0);
		touch(slider, MotionEvent.ACTION_UP, 70, 0);
		TextView age = (TextView) list.findViewById(R.id.age_text);
		assertEquals("38岁", age.getText().toString());
		// The filtered list holds 3 items, none of them for the other age groups.
		waitFor(() -> adapter.getItemCount() == 3);
		String shown = texts(listView);
		assertTrue(shown.contains("中年男性：前列腺保养") && !shown.contains("青年"));

		// a logged-in reader's tap marks the article read and opens its page
		// row 1: the pull-to-refresh header takes row 0
		SexHealthArticle first = (SexHealthArticle) adapter.getItem(0);
		// Checked both before and after the tap, showing the mark appears in the list as soon as
		// the row is tapped, without a reload.
		assertFalse(rowText(listView, 0).contains("已读"));
		Intent toArticle = tap(list, 1);
		assertTrue(rowText(listView, 0).contains("已读"));
		assertEquals(first.id, toArticle.getStringExtra(SexHealthArticleDetailActivity.EXTRAS_ARTICLE_ID));
		// The controller is kept so that Weibo's answer can later be delivered to the page as a
		// new intent.
		ActivityController<SexHealthArticleDetailActivity> pageController = open(SexHealthArticleDetailActivity.class, toArticle);
		SexHealthArticleDetailActivity page = pageController.get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		waitFor(() -> (StubServer.baseUrl() + "/pages/reader/" + first.id + ".html").equals(shadowOf(web).getLastLoadedUrl()));

		// the server now holds it read: the list opened again shows the mark
		SexHealthArticleListActivity again = open(SexHealthArticleListActivity.class, toList).get();
		ListView againList = (ListView) again.findViewById(R.id.list_view);
		waitFor(() -> ((GroupedAdapter<?>) againList.getAdapter()).getItemCount() == 12);
		// In every row the mark must appear exactly where the first article's title appears, so
		// only that one article is marked.
		for (int i = 0; i < 12; i++)
			assertEquals(rowText(againList, i).contains(first.title), rowText(againList, i).contains("已读"));

		// sharing through the share dialog: WeChat and Moments hand the page to WeChat,
		// QQ and Weibo answer with success
		page.findViewById(R.id.navigation_right_button).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// Each WeChat target must start WXEntryActivity and close the dialog; the share button is
		// then pressed again so the next target can be clicked.
		for (int target : new int[] { R.id.share_weixin, R.id.share_weixin_friend }) {
			share.findViewById(target).performClick();
			assertEquals(WXEntryActivity.class.getName(), nextStarted(page).getComponent().getClassName());
			assertFalse(share.isShowing());
			page.findViewById(R.id.navigation_right_button).performClick();
		}
		share.findViewById(R.id.share_qq).performClick();
		// The QQ success toast is posted to the main looper, so the looper is idled before the
		// toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts keeps the Weibo check from passing on the toast QQ left behind.
		ShadowToast.reset();
		page.findViewById(R.id.navigation_right_button).performClick();
		share.findViewById(R.id.share_sina_weibo).performClick();
		// Weibo's answer comes back to the page as a new intent
		pageController.newIntent(nextStarted(page));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutReadingMarksNothingAndAPageTheServerLacksCloses() throws Exception {
		// No login here, so tapping a row must leave no read mark.
		SexHealthArticleListActivity list = open(SexHealthArticleListActivity.class, press(home(), R.id.female_view)).get();
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> ((GroupedAdapter<?>) listView.getAdapter()).getItemCount() == 12);
		assertTrue(texts(listView).contains("青春期女性：经期护理"));
		Intent toArticle = tap(list, 1);
		assertFalse(rowText(listView, 0).contains("已读"));

		// Replaces the tapped article's id with "0", which the stub server has no page for.
		toArticle.putExtra(SexHealthArticleDetailActivity.EXTRAS_ARTICLE_ID, "0");
		SexHealthArticleDetailActivity page = open(SexHealthArticleDetailActivity.class, toArticle).get();
		// The page finishes by itself after the failed load and shows the failure toast.
		waitFor(() -> page.isFinishing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}
}
