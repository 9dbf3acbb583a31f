package com.galvevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.User.User;
import com.galvevia.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: the replacement server on loopback with its seed data, the app's
 * singletons and statics made anew for each test (as in a fresh process), and waits for the network work the app posts back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServerAndForgetSingletons() throws Exception {
		System.setProperty(StubServer.HOST_PROPERTY, StubServer.baseUrl() == null ? StubServer.start() : StubServer.baseUrl());
		StubServer.reset();
		for (String[] single : new String[][] { { "com.galvevia.User.User", "user" },
				{ "com.galvevia.Utility.SharedPreUtility", "sharedPreUtility" },
				{ "com.galvevia.Db.DatabaseHelper", "dbHelper" }, { "com.galvevia.Db.DatabaseAdapter", "instance" },
				{ "com.galvevia.Manager.UpdateManager", "manager" },
				{ "com.galvevia.Manager.DailyRequestManager", "manager" },
				{ "com.galvevia.Service.RemindsPullService", "con" },
				{ "com.galvevia.Service.RemindsPullService", "lastActiveTime" } }) {
			Field field = Class.forName(single[0]).getDeclaredField(single[1]);
			field.setAccessible(true);
			field.set(null, field.getType() == long.class ? (Object) 0L : null);
		}
	}

	/**
	 * Stores a seeded account as logged in, as LoginActivity and User.setLoginResult store it, for
	 * jobs behind the login gate (the login itself is tested in the account jobs).
	 */
	protected static StubServer.Account logIn(String phone) {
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

	protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static Intent intentFor(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The next Activity the app started, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Every visible text under a view, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
