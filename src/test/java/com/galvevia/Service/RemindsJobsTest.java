/*
 * Checks the reminder service that polls the server. Each test drives it by hand: the shadow
 * records the start request, pull builds the service, runs one command and waits for the alarm it
 * schedules next. The checks then read the posted notifications, the flags and counts stored on
 * User, the badges on the screens, and where each notification leads. One test clears the
 * service's and User's statics before firing the alarm's Intent, which mimics a wake-up in a new
 * process.
 */
package com.galvevia.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvevia.AppTestCase;
import com.galvevia.R;
import com.galvevia.Activities.TabHostActivity;
import com.galvevia.Activities.Circle.CircleHomeActivity;
import com.galvevia.Activities.Circle.CircleNewsActivity;
import com.galvevia.Activities.Problem.NewProblemHomeActivity;
import com.galvevia.Activities.Problem.ProblemDetailActivity;
import com.galvevia.Activities.Problem.ProblemHistoryActivity;
import com.galvevia.Activities.Problem.ProblemJobsTest;
import com.galvevia.Activities.UserCenter.UserCenterHomeActivity;
import com.galvevia.User.User;
import com.galvevia.stubserver.StubServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class RemindsJobsTest extends AppTestCase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * All notifications posted so far in this test, taken from the shadow NotificationManager.
	 */
	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs the service with this intent until it has asked the server and set the alarm for its next ask. */
	private static void pull(Intent intent) throws Exception {
		// The alarm seen before the run is compared by identity, so the wait ends only when the
		// service schedules a new alarm after its ask.
		ShadowAlarmManager.ScheduledAlarm before = alarms().peekNextScheduledAlarm();
		// Robolectric does not run services on their own; this runs onCreate and then one
		// onStartCommand with start id 1.
		Robolectric.buildService(RemindsPullService.class, intent).create().startCommand(0, 1);
		waitFor(() -> alarms().peekNextScheduledAlarm() != before);
		// The new alarm must restart this same service.
		assertEquals(RemindsPullService.class.getName(), shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	/** What the posted notification that opens this screen opens. */
	private static Intent opened(Class<?> screen) {
		// The first posted notification whose content Intent targets the screen wins.
		for (Notification n : notifications())
			if (shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName().equals(screen.getName()))
				return shadowOf(n.contentIntent).getSavedIntent();
		throw new AssertionError("no notification opens " + screen.getSimpleName());
	}

	private static Intent started(Activity activity, Class<?> type) {
		Intent next = nextStarted(activity);
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void aNewAnswerSetsTheBadgesAndItsNotificationOpensTheThread() throws Exception {
		StubServer.Account me = logIn("13900000001");
		long id = StubServer.problems(me.id).get(0).id;
		StubServer.answerProblem(id, 0, "复诊时请带上之前的检查结果。");

		// the Problem tab starts the service; it asks the server and plans its next ask
		open(NewProblemHomeActivity.class, intentFor(NewProblemHomeActivity.class));
		// Opening the tab only records the start request; the service runs when pull builds it.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RemindsPullService.class.getName(), service.getComponent().getClassName());
		pull(service);
		assertEquals(1, notifications().size());
		User user = User.getUser(app());
		assertTrue(user.getHasNewAnswer());
		assertTrue(user.getHasNewAnswerNavi());
		// One answered problem gives a count of 1, which the tab host's badge shows below.
		assertEquals(1, user.getNewAnswerCount());
		assertFalse(user.getHasNewReply());

		// the badges: tab host and user center
		TabHostActivity host = open(TabHostActivity.class, intentFor(TabHostActivity.class)).get();
		assertEquals(View.VISIBLE, host.findViewById(R.id.badge).getVisibility());
		assertEquals("1", ((TextView) host.findViewById(R.id.badge_count)).getText().toString());
		UserCenterHomeActivity center = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		assertEquals(View.VISIBLE, center.findViewById(R.id.badge).getVisibility());

		// the notification opens the thread with the answer; back goes to the Problem tab
		Intent open = opened(ProblemDetailActivity.class);
		// The action marks the start as coming from a notification, which sends back to the tab
		// host.
		assertEquals(ProblemDetailActivity.ACTION_FROMALERT, open.getAction());
		assertEquals(String.valueOf(id), open.getStringExtra(ProblemDetailActivity.PROBLEM_ID_KEY));
		ProblemDetailActivity thread = open(ProblemDetailActivity.class, open).get();
		waitFor(() -> texts(thread.getWindow().getDecorView()).contains("复诊时请带上之前的检查结果。"));
		thread.onBackPressed();
		// Position 1 is the second tab, tag B, the Problem tab.
		assertEquals(1, started(thread, TabHostActivity.class).getIntExtra(TabHostActivity.POSITION, -1));
	}

	@Test
	public void answersToSeveralOpenMyConsultationsRepliesAloneOpenTheCircleMessages() throws Exception {
		StubServer.Account me = logIn("13900000002");
		StubServer.answerProblem(ProblemJobsTest.ask(me, "嗓子疼了两天，吞咽时更明显"), 0, "多喝温水，少说话。");
		StubServer.answerProblem(ProblemJobsTest.ask(me, "膝盖爬楼梯时会响，需要检查吗"), 0, "不痛不肿一般无妨。");
		RemindsPullService.startServiceInstance(app());
		pull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// Two new answers give a count of 2, and this time the notification opens the history of
		// consultations instead of a single thread.
		assertEquals(2, User.getUser(app()).getNewAnswerCount());

		Intent open = opened(ProblemHistoryActivity.class);
		ProblemHistoryActivity history = open(ProblemHistoryActivity.class, open).get();
		// The flag is cleared as soon as the history opens, before its list has loaded.
		assertFalse(User.getUser(app()).getHasNewAnswer());
		waitFor(() -> texts(history.getWindow().getDecorView()).contains("膝盖爬楼梯时会响"));
		history.onBackPressed();
		assertEquals(1, started(history, TabHostActivity.class).getIntExtra(TabHostActivity.POSITION, -1));

		// someone replies to my circle post; the alarm wakes the service in a new process
		long mine = StubServer.postsBy(me.id).stream().filter(p -> p.parent == 0 && !p.whisper).findFirst().get().id;
		StubServer.Account other = StubServer.account("13900000003");
		ProblemJobsTest.post("/api/account/replyTopic.do", "userid", String.valueOf(other.id), "topicid", String.valueOf(mine), "content", "同感，谢谢分享");
		// The pending alarm is read before the singletons are cleared, so its Intent is the one
		// the system would deliver.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Clearing con and the User singleton makes both get rebuilt on next use, as in a new
		// process.
		forget(RemindsPullService.class, "con");
		forget(User.class, "user");
		pull(shadowOf(alarm.operation).getSavedIntent());
		// The earlier answer notification stays and the reply adds one more.
		assertEquals(2, notifications().size());
		assertTrue(User.getUser(app()).getHasNewReply());
		Intent news = opened(CircleNewsActivity.class);
		// Tab position 2 of the circle messages screen is the one the reply notification selects.
		assertEquals(2, news.getIntExtra(CircleNewsActivity.EXTRAS_TAB_POSITION, -1));
		CircleHomeActivity circles = open(CircleHomeActivity.class, intentFor(CircleHomeActivity.class)).get();
		assertEquals(View.VISIBLE, circles.findViewById(R.id.navigation_right_badge).getVisibility());
	}

	@Test
	public void theServiceStartsOnceAnHourAndAsksNothingForNoOne() throws Exception {
		// No one is logged in: the service still runs and schedules its alarm, but posts nothing
		// and sets no flag.
		RemindsPullService.startServiceInstance(app());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		pull(service);
		assertTrue(notifications().isEmpty());
		assertFalse(User.getUser(app()).getHasNewAnswer());

		// it ran a moment ago: opening the Problem tab again starts nothing
		open(NewProblemHomeActivity.class, intentFor(NewProblemHomeActivity.class));
		// The first start request was already taken off the queue above, so null shows that the
		// tab started nothing new.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
