/*
 * Drives the doctor-facing screens against the stub server. It covers the doctor list with
 * department filter and paging, the doctor page with its assessments, collecting and uncollecting,
 * booking a clinic through the wheel date picker, the booking history, the older doctor and
 * problem pages, and refused or failed cases. The helpers read lists, visible text and the collect
 * icon, and feed touch events to the picker's wheels. Login prompts are answered by logging an
 * account in on the stub server and then delivering RESULT_OK to the waiting Activity, so the
 * gated action continues. Each booking or collect is checked both on screen and in StubServer's
 * stored state.
 */
package com.galvevia.Activities.Problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevia.AppTestCase;
import com.galvevia.R;
import com.galvevia.Activities.Account.RequestLoginActivity;
import com.galvevia.Activities.Reservation.ReservationHistoryActivity;
import com.galvevia.Activities.UserCenter.MyCollectActivity;
import com.galvevia.Activities.UserCenter.UserCenterHomeActivity;
import com.galvevia.Manager.DailyRequestManager;
import com.galvevia.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DoctorJobsTest extends AppTestCase {

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_view);
	}

	private static ListView list(View root) {
		return (ListView) root.findViewById(R.id.list_view);
	}

	/** Rows the list's adapter holds (the app's adapters count one row per item). */
	private static int rows(Activity activity) {
		// Returns 0 while the list has no adapter yet, so the wait conditions can be polled before
		// the first load without throwing.
		return list(activity).getAdapter() == null ? 0 : list(activity).getAdapter().getCount();
	}

	/** Scrolls to the list's end, where the list asks for the next page. */
	private static void scrollToEnd(Activity activity) {
		ListView list = list(activity);
		// Thirty scrolls of one list height each are taken as enough to reach the end of the lists
		// used here, where the next page is requested.
		for (int i = 0; i < 30; i++)
			list.scrollListBy(list.getHeight());
	}

	private static void clickRow(ListView list, int adapterPosition) {
		// list positions are one higher than adapter positions: the pull header comes first
		list.performItemClick(null, adapterPosition + 1, 0);
	}

	/**
	 * All text in the Activity's window, so assertions can look for a value without knowing which
	 * view shows it.
	 */
	private static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/**
	 * Reads which drawable resource the right navigation icon was created from, which tells the
	 * collected and not-collected states apart.
	 */
	private static int iconOf(Activity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.navi_right_view)).getDrawable()).getCreatedFromResId();
	}

	/** Drags the wheel by this many strings (to later ones when positive) and lets go, as a finger does. */
	private static void turn(View wheel, int steps) {
		// Idling first lets layout finish, so the wheel's width and height are set before they are
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		// One string is a fifth of the wheel's height, and moving the finger up turns to later
		// strings. With a height of 500 and steps 3, the finger goes from 250 to -50.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - steps * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// Each row is an action and the y it happens at: down at the centre, then a move and the
		// release at the target.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } }) {
			MotionEvent event = MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0);
			wheel.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * Asserts that the Activity's next started Intent targets the given type, and returns it.
	 */
	private static Intent started(Activity activity, Class<?> type) {
		Intent next = nextStarted(activity);
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * The first page holds 20 doctors and the next adds 4. The filter is then expected to show 6
	 * doctors of the chosen department.
	 */
	@Test
	public void doctorListFiltersByDepartmentPagesAndOpensADoctorOrTheQuestionForm() throws Exception {
		NewProblemHomeActivity home = open(NewProblemHomeActivity.class, intentFor(NewProblemHomeActivity.class)).get();
		home.findViewById(R.id.reservate_doctor_view).performClick();
		DoctorListActivity doctors = open(DoctorListActivity.class, started(home, DoctorListActivity.class)).get();
		waitFor(() -> rows(doctors) == 20);
		scrollToEnd(doctors);
		waitFor(() -> rows(doctors) == 24);

		// the department filter: the "all" entry first, then the server's departments
		doctors.findViewById(R.id.navigation_right_view).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		assertTrue(filter.isShowing());
		View filterView = filter.findViewById(R.id.department_filter_dialog_view);
		waitFor(() -> texts(filterView).contains("全部\n男科\n妇科"));
		// Adapter index 2 is the second department, after the "all" entry at 0.
		clickRow(list(filterView), 2);
		waitFor(() -> rows(doctors) == 6);
		assertFalse(filter.isShowing());
		assertTrue(screen(doctors).contains("妇科"));
		assertFalse(screen(doctors).contains("男科"));

		// The first row of the filtered list is doctor 2.
		clickRow(list(doctors), 0);
		assertEquals(2L, started(doctors, NewDoctorDetailActivity.class).getLongExtra(NewDoctorDetailActivity.EXTRAS_DOCTOR_ID, -1));

		// "ask" behind the login gate: after the login it opens the question form
		doctors.findViewById(R.id.ask_problem).performClick();
		Intent login = started(doctors, RequestLoginActivity.class);
		logIn("13900000001");
		shadowOf(doctors).receiveResult(login, Activity.RESULT_OK, null);
		started(doctors, CreateProblemActivity.class);

		// The recommended list is the same Activity, reached from another entry. It holds 8
		// doctors and its own title.
		home.findViewById(R.id.all_recommended_doctor_view).performClick();
		DoctorListActivity recommended = open(DoctorListActivity.class, started(home, DoctorListActivity.class)).get();
		waitFor(() -> rows(recommended) == 8);
		assertEquals("推荐医生列表", ((TextView) recommended.findViewById(R.id.navigation_title)).getText().toString());
	}

	/**
	 * Doctor 1's page shows its title, department, hospital, counts, clinics including a closed
	 * one, and a first batch of 10 assessments. The full list then pages from 20 to 23.
	 */
	@Test
	public void doctorDetailShowsProfileCountsClinicsAndAssessmentsWithAllOfThemPaged() throws Exception {
		NewDoctorDetailActivity detail = open(NewDoctorDetailActivity.class, intentFor(NewDoctorDetailActivity.class)
				.putExtra(NewDoctorDetailActivity.EXTRAS_DOCTOR_ID, 1L)).get();
		waitFor(() -> screen(detail).contains("林海"));
		String shown = screen(detail);
		for (String part : new String[] { "主任医师", "男科", "滨江市第一人民医院", "已接诊50次", "回复时间10分钟", "(23条)", "城南中医院", "暂停出诊，无法预约",
				"回答很及时，讲得很清楚。", "查看全部评价" })
			assertTrue(part + " not in\n" + shown, shown.contains(part));
		assertEquals(10, rows(detail));

		// the full introduction on a tap, and back
		View shortIntro = detail.findViewById(R.id.introduction_sub), fullIntro = detail.findViewById(R.id.introduction_all);
		// The initial state is read instead of assumed, and the tap must swap which introduction
		// is shown.
		boolean shortFirst = shortIntro.getVisibility() == View.VISIBLE;
		detail.findViewById(R.id.introduction_view).performClick();
		assertEquals(shortFirst ? View.VISIBLE : View.GONE, fullIntro.getVisibility());
		assertEquals(shortFirst ? View.GONE : View.VISIBLE, shortIntro.getVisibility());
		assertTrue(((TextView) fullIntro).getText().toString().startsWith("林海医生从事男科临床工作"));

		detail.findViewById(R.id.hot_circle_list_footer_view).performClick();
		AssessmentListActivity all = open(AssessmentListActivity.class, started(detail, AssessmentListActivity.class)).get();
		waitFor(() -> rows(all) == 20);
		scrollToEnd(all);
		waitFor(() -> rows(all) == 23);
	}

	/**
	 * Doctor 5 starts uncollected. Collecting without a login goes through the login screen and
	 * completes after RESULT_OK.
	 */
	@Test
	public void collectingFollowsTheServerAndMyCollectListsAndOpensTheDoctor() throws Exception {
		Intent toDoctor = intentFor(NewDoctorDetailActivity.class).putExtra(NewDoctorDetailActivity.EXTRAS_DOCTOR_ID, 5L);
		NewDoctorDetailActivity detail = open(NewDoctorDetailActivity.class, toDoctor).get();
		waitFor(() -> screen(detail).contains("吴海"));
		assertEquals(R.drawable.icon_navi_collect, iconOf(detail));

		detail.findViewById(R.id.navigation_right_view).performClick();
		Intent login = started(detail, RequestLoginActivity.class);
		StubServer.Account me = logIn("13900000002");
		shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_navi_collected, iconOf(detail));
		// The collect is stored in the stub account, so the fresh page below must read the
		// collected state from the server.
		assertTrue(StubServer.account("13900000002").collects.contains(5L));

		NewDoctorDetailActivity again = open(NewDoctorDetailActivity.class, toDoctor).get();
		waitFor(() -> screen(again).contains("吴海"));
		assertEquals(R.drawable.icon_navi_collected, iconOf(again));

		UserCenterHomeActivity center = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		center.findViewById(R.id.my_collect).performClick();
		MyCollectActivity mine = open(MyCollectActivity.class, started(center, MyCollectActivity.class)).get();
		waitFor(() -> rows(mine) == 1);
		assertTrue(screen(mine).contains("吴海"));
		clickRow(list(mine), 0);
		assertEquals(5L, started(mine, NewDoctorDetailActivity.class).getLongExtra(NewDoctorDetailActivity.EXTRAS_DOCTOR_ID, -1));

		// Already logged in, so this tap uncollects directly. The icon and the server's list both
		// go back to empty.
		again.findViewById(R.id.navigation_right_view).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_navi_collect, iconOf(again));
		assertTrue(StubServer.account(String.valueOf(me.id)).collects.isEmpty());
	}

	/**
	 * A booking needs a clinic, a name, a time and an 11-digit phone number. It then ends up as
	 * one stored line and in the history screen.
	 */
	@Test
	public void reservingAClinicNeedsAFullPhoneNumberAndShowsInTheHistory() throws Exception {
		StubServer.Account me = logIn("13900000003");
		NewDoctorDetailActivity detail = open(NewDoctorDetailActivity.class, intentFor(NewDoctorDetailActivity.class)
				.putExtra(NewDoctorDetailActivity.EXTRAS_DOCTOR_ID, 2L)).get();
		waitFor(() -> screen(detail).contains("陈海"));
		detail.findViewById(R.id.reservate_view).performClick();
		ReservateDoctorActivity reserve = open(ReservateDoctorActivity.class, started(detail, ReservateDoctorActivity.class)).get();
		assertTrue(screen(reserve).contains("明湖妇幼保健院"));

		clickRow(list(reserve), 1);
		((EditText) reserve.findViewById(R.id.name)).setText("王小明");
		((EditText) reserve.findViewById(R.id.phone)).setText("1390000");
		reserve.findViewById(R.id.time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// an afternoon on January 31st, then April, which has no 31st: the day goes back to the 1st
		turn(picker.findViewById(R.id.noon), 1);
		// Moving 12 strings back from the opening month lands on the first month, which the
		// comment above calls January.
		turn(picker.findViewById(R.id.month), -12);
		turn(picker.findViewById(R.id.day), 31);
		turn(picker.findViewById(R.id.month), 3);
		picker.findViewById(R.id.positive_button).performClick();
		String time = ((TextView) reserve.findViewById(R.id.time)).getText().toString();
		// April has no 31st, so the day picked above falls back to the 1st and the noon wheel
		// keeps the afternoon.
		assertEquals("4月1日下午", time);

		// The seven-digit phone number is refused, and the server gets no booking.
		reserve.findViewById(R.id.submit).performClick();
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.reservations(me.id).isEmpty());

		((EditText) reserve.findViewById(R.id.phone)).setText("13912345678");
		reserve.findViewById(R.id.submit).performClick();
		waitFor(() -> reserve.isFinishing());
		assertEquals("操作成功，稍后客服会与您联系确认预约", ShadowToast.getTextOfLatestToast());
		// The stored line is built from the doctor, the clinic, the picked time, the patient name
		// and the phone.
		String booked = "预约陈海医生（明湖妇幼保健院），" + time + "，就诊人：王小明，电话：13912345678";
		assertEquals(java.util.List.of(booked), StubServer.reservations(me.id));

		UserCenterHomeActivity center = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		center.findViewById(R.id.reservation_history).performClick();
		ReservationHistoryActivity history = open(ReservationHistoryActivity.class, started(center, ReservationHistoryActivity.class)).get();
		waitFor(() -> screen(history).contains(booked));

		// the next booking's picker starts in the morning, as its wheel shows
		detail.findViewById(R.id.reservate_view).performClick();
		ReservateDoctorActivity next = open(ReservateDoctorActivity.class, started(detail, ReservateDoctorActivity.class)).get();
		next.findViewById(R.id.time).performClick();
		// Confirming without turning any wheel shows the picker's default, which must be a
		// morning.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		String nextTime = ((TextView) next.findViewById(R.id.time)).getText().toString();
		assertTrue(nextTime, nextTime.matches("\\d+月\\d+日上午"));
	}

	/**
	 * Native graphics decode the avatar for real, so its 120-pixel width tells the server's
	 * picture apart from the default.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void olderDoctorPageShowsTheProfile() throws Exception {
		Intent intent = intentFor(DoctorDetailActivity.class).putExtra(DoctorDetailActivity.EXTRAS_DOCTOR_ID, "3");
		DoctorDetailActivity detail = open(DoctorDetailActivity.class, intent).get();
		waitFor(() -> screen(detail).contains("赵海"));
		String shown = screen(detail);
		assertTrue(shown, shown.contains("主治医师") && shown.contains("明湖妇幼保健院") && shown.contains("痤疮、湿疹、过敏性皮肤病")
				&& shown.contains("赵海医生从事皮肤科临床工作"));
		// the doctor's own picture (the server's is 120 pixels wide), not the default one
		ImageView avatar = (ImageView) detail.findViewById(R.id.avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);
	}

	@Test
	public void olderProblemHomeTurnsTheDailyDoctorMessages() throws Exception {
		// A reply to this account's first problem gives the daily request a doctor message to
		// carry.
		long problem = StubServer.problems(StubServer.account("13900000001").id).get(0).id;
		StubServer.answerProblem(problem, 7, "再补充一点：晚饭别吃太饱。");
		DailyRequestManager.getInstance(RuntimeEnvironment.getApplication()).getNewDailyRequest();
		// The daily request has to be saved with a "doctormsg" entry before the problem home
		// opens, so the page has messages to show.
		waitFor(() -> DailyRequestManager.getInstance(RuntimeEnvironment.getApplication()).getSavedDailyRequest().has("doctormsg"));

		ProblemHomeActivity home = open(ProblemHomeActivity.class, intentFor(ProblemHomeActivity.class)).get();
		TextView top = (TextView) home.findViewById(R.id.info_top), bottom = (TextView) home.findViewById(R.id.info_bottom);
		waitFor(() -> top.getText().length() > 0);
		String first = top.getText().toString();
		// The top line must change on its own. When it does, the bottom line takes the old top, so
		// the two lines roll one message down.
		waitFor(() -> !top.getText().toString().equals(first));
		assertEquals(first, bottom.getText().toString());
		assertTrue(first + " / " + top.getText(), (first + top.getText()).contains("晚饭别吃太饱") && (first + top.getText()).contains("固定作息时间"));
	}

	/**
	 * Each refusal is shown as a toast and leaves the form open, and the server stores nothing.
	 */
	@Test
	public void closedClinicsAndBookingsWithoutATimeAreRefusedAndNothingIsSent() throws Exception {
		StubServer.Account me = logIn("13900000001");
		// doctor 1's second clinic is closed for booking
		NewDoctorDetailActivity detail = open(NewDoctorDetailActivity.class, intentFor(NewDoctorDetailActivity.class)
				.putExtra(NewDoctorDetailActivity.EXTRAS_DOCTOR_ID, 1L)).get();
		waitFor(() -> screen(detail).contains("林海"));
		detail.findViewById(R.id.reservate_view).performClick();
		ReservateDoctorActivity reserve = open(ReservateDoctorActivity.class, started(detail, ReservateDoctorActivity.class)).get();
		// Row 1 is doctor 1's closed clinic. Tapping it is refused, so no clinic is chosen yet.
		clickRow(list(reserve), 1);
		assertEquals("该医院暂时无法预约", ShadowToast.getTextOfLatestToast());
		((EditText) reserve.findViewById(R.id.name)).setText("王小明");
		((EditText) reserve.findViewById(R.id.phone)).setText("13912345678");
		reserve.findViewById(R.id.submit).performClick();
		assertEquals("请选择预约地点", ShadowToast.getTextOfLatestToast());
		// the open clinic, but no time picked
		clickRow(list(reserve), 0);
		// Row 0 is the open clinic, but no time has been picked.
		reserve.findViewById(R.id.submit).performClick();
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
		assertFalse(reserve.isFinishing());
		assertTrue(StubServer.reservations(me.id).isEmpty());
	}

	@Test
	public void anUnknownDoctorShowsTheLoadingErrorAndKeepsTheIconOff() throws Exception {
		NewDoctorDetailActivity detail = open(NewDoctorDetailActivity.class, intentFor(NewDoctorDetailActivity.class)
				.putExtra(NewDoctorDetailActivity.EXTRAS_DOCTOR_ID, 999L)).get();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.loading_fail);
		waitFor(() -> screen(detail).contains(failed));
		logIn("13900000001");
		// with nothing loaded, the collect icon does nothing
		detail.findViewById(R.id.navigation_right_view).performClick();
		// With the profile failed, the tap starts no login and no request that changes the icon.
		assertNull(nextStarted(detail));
		assertEquals(R.drawable.icon_navi_collect, iconOf(detail));
	}
}
