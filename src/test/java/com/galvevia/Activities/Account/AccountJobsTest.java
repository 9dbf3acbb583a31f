/*
 * Drives the account screens end to end under Robolectric against StubServer. Each test opens an
 * activity, types into its fields and presses its buttons, then waits for a toast or for the
 * screen to finish. It then checks the result code, the User the application holds and the account
 * StubServer holds. The tests cover login, registration with an SMS code, password reset, server
 * refusals and the Weibo, QQ and WeChat sign-ins. A screen that starts another for a result is
 * answered by handing the captured Intent back through receiveResult, the way the finished screen
 * would.
 */
package com.galvevia.Activities.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.galvevia.AppTestCase;
import com.galvevia.MXing;
import com.galvevia.R;
import com.galvevia.Activities.Problem.ProblemHistoryActivity;
import com.galvevia.Activities.UserCenter.UserCenterHomeActivity;
import com.galvevia.Service.RemindsPullService;
import com.galvevia.User.User;
import com.galvevia.stubserver.StubServer;
import com.galvevia.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestCase {

	/**
	 * The accounts set on SsoHandler, Tencent and WXAPIFactory, and MXing.WX_AUTH_CODE, are static
	 * and outlive a test. Resetting them after each test stops a later test from signing in with
	 * an account set earlier. The Weibo and QQ tests rely on this, because they expect a cancel
	 * while no account is set.
	 */
	@After
	public void forgetStandInAccounts() {
		SsoHandler.setAccount(null, null, null, null);
		Tencent.setAccount(null, null, null, null);
		WXAPIFactory.setAccount(null);
		MXing.WX_AUTH_CODE = "";
	}

	/**
	 * Looked up on each call rather than kept, so each assertion sees the User as the app most
	 * recently stored it.
	 */
	private static User user() {
		return User.getUser(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Checks that the last started screen is the expected class before opening its Intent. A test
	 * that went to the wrong screen then fails at that step, not later on a missing view.
	 */
	private static <T extends Activity> T openNext(Activity from, Class<T> type) {
		Intent next = nextStarted(from);
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next).get();
	}

	@Test
	public void logInFromTheUserCenterGoesOnToMyConsultations() throws Exception {
		UserCenterHomeActivity center = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		press(center, R.id.problem_history);
		// Peeking leaves the started activity in place for openNext. The request Intent is kept so
		// that it can be handed back to the center at the end.
		Intent loginIntent = shadowOf(center).peekNextStartedActivityForResult().intent;
		RequestLoginActivity login = openNext(center, RequestLoginActivity.class);

		// With the username empty, the client refuses the login and shows the username hint as a
		// toast.
		press(login, R.id.login);
		assertEquals(login.getString(R.string.login_username_hint), ShadowToast.getTextOfLatestToast());

		type(login, R.id.username, "13900000001");
		type(login, R.id.password, "654321");
		// The view-password toggle switches the field to HideReturnsTransformationMethod, which
		// shows the typed characters.
		press(login, R.id.view_password);
		assertTrue(((TextView) login.findViewById(R.id.password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		press(login, R.id.login);
		// With a wrong password, both the app's refusal toast and the server's message must have
		// been shown, and nothing is logged in.
		waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
		assertTrue("the server's answer", ShadowToast.showedToast("密码错误"));
		assertFalse(user().isLoggedIn());

		type(login, R.id.password, "123456");
		press(login, R.id.login);
		// With the right password the screen finishes itself, so the test waits on isFinishing
		// rather than on a toast.
		waitFor(login::isFinishing);
		StubServer.Account account = StubServer.account("13900000001");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(user().isLoggedIn());
		assertEquals(String.valueOf(account.id), user().getUserId());
		assertEquals(account.nickname, user().getNickname());
		// the password is kept off the app's preferences
		assertFalse(login.getSharedPreferences("mei_xing", Context.MODE_PRIVATE).getAll().containsValue("123456"));
		// A successful login starts RemindsPullService.
		assertEquals(RemindsPullService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// Returning RESULT_OK to the center with the Intent it sent makes it go on to
		// ProblemHistoryActivity, the screen first asked for.
		shadowOf(center).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertEquals(ProblemHistoryActivity.class.getName(), nextStarted(center).getComponent().getClassName());
	}

	@Test
	public void registerWithTheSmsCodeCreatesTheAccountLoggedIn() throws Exception {
		UserCenterHomeActivity center = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		press(center, R.id.navigation_right_button);
		RequestRegisterActivity register = openNext(center, RequestRegisterActivity.class);

		// A seven-digit number is refused on the client with register_username_err, before any
		// code is sent.
		type(register, R.id.username, "1391234");
		press(register, R.id.activate_button);
		assertEquals(register.getString(R.string.register_username_err), ShadowToast.getTextOfLatestToast());

		String phone = "13912345678";
		type(register, R.id.username, phone);
		press(register, R.id.activate_button);
		waitFor(() -> ShadowToast.showedToast("已发送验证码,请注意查收."));
		TextView retry = register.findViewById(R.id.retry);
		// The retry label becomes a countdown of seconds in parentheses once a code is sent.
		// Waiting for that pattern shows the send has reached the screen before the code is read
		// from StubServer.
		waitFor(() -> retry.getText().toString().matches("\\(\\d+秒后重试\\)"));
		// StubServer.codeFor gives the code that StubServer issued to that phone.
		type(register, R.id.activate_num, StubServer.codeFor(phone));
		press(register, R.id.next);
		// Kept so that the activate screen's OK can be handed back to the register screen at the
		// end.
		Intent activateIntent = shadowOf(register).peekNextStartedActivityForResult().intent;
		RequestActivateActivity activate = openNext(register, RequestActivateActivity.class);

		type(activate, R.id.password, "abc123");
		type(activate, R.id.re_password, "abc123");
		press(activate, R.id.submit);
		waitFor(activate::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
		StubServer.Account account = StubServer.account(phone);
		// The password chosen on activation is the one StubServer now checks, and the app is
		// logged in with that account's id and phone.
		assertTrue(StubServer.checkPassword(phone, "abc123"));
		assertTrue(user().isLoggedIn());
		assertEquals(String.valueOf(account.id), user().getUserId());
		assertEquals(phone, user().getPhoneNum());

		// Once activation answers OK, the register screen finishes with OK as well, passing the
		// success on to whatever opened it.
		shadowOf(register).receiveResult(activateIntent, Activity.RESULT_OK, null);
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
	}

	@Test
	public void forgotPasswordResetsItAndTheNewOneLogsIn() throws Exception {
		String phone = "13900000002";
		ActivityController<RequestLoginActivity> controller = open(RequestLoginActivity.class, intentFor(RequestLoginActivity.class));
		RequestLoginActivity login = controller.get();
		press(login, R.id.forget_pass);
		FindPasswordActivity find = openNext(login, FindPasswordActivity.class);

		type(find, R.id.username, phone);
		press(find, R.id.activate_button);
		waitFor(() -> ShadowToast.showedToast("已发送验证码,请注意查收."));
		// Pressing next with no code typed is refused on the client with a toast.
		press(find, R.id.next);
		assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.activate_num, StubServer.codeFor(phone));
		press(find, R.id.next);
		ResetPasswordActivity reset = openNext(find, ResetPasswordActivity.class);

		type(reset, R.id.password, "newpass1");
		type(reset, R.id.re_password, "newpass1");
		press(reset, R.id.submit);
		waitFor(reset::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		assertTrue(StubServer.checkPassword(phone, "newpass1"));

		// The login screen stays open under the reset chain, so the same instance logs in with the
		// new password.
		type(login, R.id.username, phone);
		type(login, R.id.password, "newpass1");
		press(login, R.id.login);
		waitFor(login::isFinishing);
		assertTrue(user().isLoggedIn());
		assertEquals(String.valueOf(StubServer.account(phone).id), user().getUserId());
	}

	@Test
	public void theServerRefusesAKnownPhoneAWrongCodeAndAnUnknownPhone() throws Exception {
		RequestRegisterActivity register = open(RequestRegisterActivity.class, intentFor(RequestRegisterActivity.class)).get();
		type(register, R.id.username, "13900000001");
		press(register, R.id.activate_button);
		waitFor(() -> ShadowToast.showedToast("该手机号已经注册."));
		// A phone that already has an account gets no code issued.
		assertNull(StubServer.codeFor("13900000001"));

		String phone = "13911112222";
		// Opened directly, with a code that was never requested for this phone, so only the server
		// can refuse it.
		RequestActivateActivity activate = open(RequestActivateActivity.class, intentFor(RequestActivateActivity.class)
				.putExtra(RequestActivateActivity.EXTRAS_PHONE_NUM, phone).putExtra(RequestActivateActivity.EXTRAS_ACTIVATE_NUM, "000000")).get();
		type(activate, R.id.password, "abc123");
		// The two differing passwords are refused on the client before the server is asked.
		type(activate, R.id.re_password, "abc124");
		press(activate, R.id.submit);
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(activate, R.id.re_password, "abc123");
		press(activate, R.id.submit);
		// The server refuses the code, no account is created and nothing is logged in.
		waitFor(() -> ShadowToast.showedToast("验证码不正确."));
		assertNull(StubServer.account(phone));
		assertFalse(user().isLoggedIn());

		FindPasswordActivity find = open(FindPasswordActivity.class, intentFor(FindPasswordActivity.class)).get();
		type(find, R.id.username, phone);
		press(find, R.id.activate_button);
		// Asking to reset the password for a phone with no account is refused, and no code is
		// issued.
		waitFor(() -> ShadowToast.showedToast("操作失败，该手机号可能未注册"));
		assertNull(StubServer.codeFor(phone));
	}

	/**
	 * Opens the login screen once its QQ helper, made on a worker thread, is there: a QQ press before
	 * that has nothing to call. There is nothing on screen to tell, so this reads the screen's static
	 * field (AppTestCase empties it before each test, as a new process would).
	 */
	private static RequestLoginActivity openLoginForQQ() throws Exception {
		RequestLoginActivity login = open(RequestLoginActivity.class, intentFor(RequestLoginActivity.class)).get();
		Field tencent = RequestLoginActivity.class.getDeclaredField("mTencent");
		tencent.setAccessible(true);
		// The field is static, so get(null) reads it with no instance.
		waitFor(() -> tencent.get(null) != null);
		return login;
	}

	/**
	 * Looks up StubServer's account by the user id the app stored. It then checks that app and
	 * server agree on the account type and nickname, and that the server kept the third-party id
	 * as ucode.
	 */
	private static void assertThirdPartyAccount(int type, String ucode, String nickname) {
		StubServer.Account account = StubServer.account(user().getUserId());
		assertTrue(user().isLoggedIn());
		assertEquals(type, user().getAccountType());
		assertEquals(type, account.type);
		assertEquals(ucode, account.ucode);
		assertEquals(nickname, user().getNickname());
		assertEquals(nickname, account.nickname);
	}

	@Test
	public void signInWithWeibo() throws Exception {
		RequestLoginActivity login = open(RequestLoginActivity.class, intentFor(RequestLoginActivity.class)).get();
		// with no account set, Weibo cancels; a press before the screen's worker thread has made its
		// Weibo helper does nothing, so it is pressed until the cancel shows
		waitFor(() -> {
			if ("取消授权".equals(ShadowToast.getTextOfLatestToast()))
				return true;
			press(login, R.id.other_login_weibo);
			return false;
		});

		// With an account set, the next press completes the sign-in and the app also stores the
		// avatar URL.
		SsoHandler.setAccount("2871000001", "wb-token-1", "微博小林", "http://img.example/wb1.png");
		press(login, R.id.other_login_weibo);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertThirdPartyAccount(User.AccountType.SINA_ACCOUNT, "2871000001", "微博小林");
		assertEquals("http://img.example/wb1.png", user().getUserAvatar());
	}

	@Test
	public void signInWithQQ() throws Exception {
		RequestLoginActivity login = openLoginForQQ();
		// With no account set, the QQ press ends in a cancel toast.
		press(login, R.id.other_login_qq);
		waitFor(() -> "取消登录".equals(ShadowToast.getTextOfLatestToast()));

		Tencent.setAccount("QQOPENID0001", "qq-token-1", "企鹅阿明", "http://img.example/qq1.png");
		press(login, R.id.other_login_qq);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertThirdPartyAccount(User.AccountType.QQ_ACCOUNT, "QQOPENID0001", "企鹅阿明");
	}

	@Test
	public void signInWithWeChatAnswersThroughWXEntryActivity() throws Exception {
		ActivityController<RequestLoginActivity> controller = open(RequestLoginActivity.class, intentFor(RequestLoginActivity.class));
		RequestLoginActivity login = controller.get();
		// Set before the press so that WXEntryActivity has a code to deliver.
		WXAPIFactory.setAccount("wx-code-0001");
		press(login, R.id.other_login_weixin);
		// Pausing the login screen makes way for WXEntryActivity. That screen stores the code in
		// MXing.WX_AUTH_CODE and finishes at once.
		controller.pause();
		WXEntryActivity entry = openNext(login, WXEntryActivity.class);
		assertTrue(entry.isFinishing());
		assertEquals("wx-code-0001", MXing.WX_AUTH_CODE);

		// On resume the login screen uses the stored code to sign in. Afterwards the field is
		// empty, so a later resume finds no code.
		controller.resume();
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertThirdPartyAccount(User.AccountType.WEIXIN_ACCOUNT, "wx-code-0001", "微信用户0001");
		assertEquals("", MXing.WX_AUTH_CODE);
	}
}
