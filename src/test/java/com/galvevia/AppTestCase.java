/*
 * Base class of the app's tests. Before each test it makes sure the stub server runs, reseeds its
 * data, and clears the app's static singletons through reflection. After each test it closes every
 * screen opened through open(). The helpers log a seeded account in, cut the app off from the
 * server, fake a pull-down, read started Intents and collect visible texts. waitFor is the one
 * place that idles the main looper until the answers from worker threads arrive.
 */
package com.galvevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevia.User.User;
import com.galvevia.stubserver.StubServer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: the replacement server on loopback with its seed data, the app's
 * singletons and statics made anew for each test (as in a fresh process), the screens a test opened ended after it,
 * and waits for the network work the app posts back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The screens open() started in this test, in the order started. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startServerAndForgetSingletons() throws Exception {
		// The server is started once per JVM and then reused. The property is set again each time
		// because serverUnreachable, or a test, may have pointed it elsewhere.
		System.setProperty(StubServer.HOST_PROPERTY, StubServer.baseUrl() == null ? StubServer.start() : StubServer.baseUrl());
		StubServer.reset();
		// Each pair names a class and a static field that holds a singleton or cached state.
		// Clearing it makes the next getter build it anew against this test's application.
		for (String[] single : new String[][] { { "com.galvevia.User.User", "user" },
				{ "com.galvevia.Utility.SharedPreUtility", "sharedPreUtility" },
				{ "com.galvevia.Db.DatabaseHelper", "dbHelper" }, { "com.galvevia.Db.DatabaseAdapter", "instance" },
				{ "com.galvevia.Manager.UpdateManager", "manager" },
				{ "com.galvevia.Manager.DailyRequestManager", "manager" },
				{ "com.galvevia.Service.RemindsPullService", "con" },
				{ "com.galvevia.Service.RemindsPullService", "lastActiveTime" },
				{ "com.galvevia.Image.ImageLoader", "instance" }, { "com.galvevia.Utility.DeviceUtility", "utility" },
				{ "com.galvevia.Activities.Account.RequestLoginActivity", "mTencent" } })
			forget(Class.forName(single[0]), single[1]);
	}

	/** Ends the screens this test opened, the last opened first, as leaving them would (their workers and timers stop). */
	@After
	public void closeOpenedScreens() {
		try {
			// The list is cleared in finally even if one close throws, so no later test tries to
			// close these controllers again.
			for (int i = opened.size() - 1; i >= 0; i--)
				opened.get(i).close();
		} finally {
			opened.clear();
		}
	}

	/** Sets a static field back to its first value, as in a fresh process: 0 for a number or flag, null otherwise. */
	protected static void forget(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		// setAccessible makes private statics writable. For a long field, Array.get(new long[1],
		// 0) gives a boxed 0L, which set unboxes.
		f.setAccessible(true);
		// a new array's element holds the type's first value
		f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
	}

	/**
	 * Points the app at a loopback port nobody listens on (one just freed), so its requests fail as with
	 * the server out of reach. Set HOST_PROPERTY to StubServer.baseUrl() to reach it again (each test's set-up does).
	 */
	protected static void serverUnreachable() throws IOException {
		int port;
		// Port 0 lets the system pick a free loopback port. Once the socket is closed nothing
		// listens there, so connections are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		System.setProperty(StubServer.HOST_PROPERTY, "http://127.0.0.1:" + port + "/meixing");
	}

	/**
	 * Stores a seeded account as logged in, as LoginActivity and User.setLoginResult store it, for
	 * jobs behind the login gate (the login itself is tested in the account jobs).
	 */
	protected static StubServer.Account logIn(String phone) {
		// Only the login fields are stored, without a pen name; callers that need one set it
		// themselves, as WhisperJobsTest's logInWithPenName does.
		StubServer.Account account = StubServer.account(phone);
		User user = User.getUser(RuntimeEnvironment.getApplication());
		user.setPhoneNum(phone);
		user.setPassword(account.password);
		user.setUserId(String.valueOf(account.id));
		user.setNickname(account.nickname);
		user.setIsLoggedIn(true);
		return account;
	}

	/** Idles the main looper until the condition holds (network answers arrive from worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round runs the main-looper tasks due within 50 ms of looper time, then checks the
		// condition. It then sleeps 20 ms of real time so worker threads can answer. The wait
		// fails after 15 s of real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	/** A finger pulled down from the top of a list, which starts its refresh; its answer is not waited for. */
	protected static void pullDown(ListView list) {
		// The list is scrolled to its top first, because a pull only refreshes from there.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves go from y 40 in 30 px steps, 19 of them with the last at 580, and the finger is
		// lifted at 600.
		for (int y = 40; y <= 600; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The controller is recorded before setup, so a screen that throws during setup is still
		// closed after the test.
		opened.add(controller);
		// setup runs create, start, postCreate, resume and visible in turn.
		return controller.setup();
	}

	protected static Intent intentFor(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The next Activity the app started, or null. */
	protected static Intent nextStarted(Activity activity) {
		// The shadow removes the Intent it returns, so each started Intent is seen only once.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Every visible text under a view, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty TextViews, such as an EditText with no text, add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
