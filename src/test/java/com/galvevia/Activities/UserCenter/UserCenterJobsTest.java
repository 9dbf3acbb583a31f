/*
 * Exercises the user-center screens: the header's login prompt or user details with the new-answer
 * badge, rows that sit behind the login, rating and sharing, and profile editing (avatar through
 * the gallery and crop, nickname rules, password, log-out). It also covers feedback, the about
 * pages and the update check with its APK download. Accounts come from the stub server through
 * logIn, keyed by phone number. The flags that the screens read are staged straight on the shared
 * User.getUser(app()) before a screen is opened or resumed, and server-side effects are checked on
 * StubServer after waitFor has let the requests finish.
 */
package com.galvevia.Activities.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvevia.Activities.About.AnnouncementActivity;
import com.galvevia.Activities.About.FeedbackActivity;
import com.galvevia.Activities.About.TeamActivity;
import com.galvevia.Activities.Account.RequestLoginActivity;
import com.galvevia.Activities.Problem.ProblemHistoryActivity;
import com.galvevia.Activities.Reservation.ReservationHistoryActivity;
import com.galvevia.Activities.Whisper.SetWhisperNameActivity;
import com.galvevia.AppTestCase;
import com.galvevia.R;
import com.galvevia.Service.APKDownloadService;
import com.galvevia.User.User;
import com.galvevia.View.WebImageView;
import com.galvevia.stubserver.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode lets BitmapFactory decode real pixels, so the pixel comparisons in shows
 * hold actual colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterJobsTest extends AppTestCase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String started(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	/** The view shows the picture at url (fetched here from the server): same size, same middle pixel. */
	private static boolean shows(WebImageView view, String url) throws Exception {
		// Returns false while the view has no bitmap yet, so waitFor keeps polling instead of
		// failing on a cast.
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap(), served;
		// The served picture is fetched and decoded afresh on each call, and try-with-resources
		// closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		// Compares only the sizes and the centre pixel: for a 150x150 picture, the pixel at (75,
		// 75) in each.
		return shown.getWidth() == served.getWidth() && shown.getHeight() == served.getHeight()
				&& shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
	}

	private static String head(Activity activity) {
		return texts(activity.findViewById(R.id.top_view));
	}

	@Test
	public void headerShowsTheLoginPromptOrTheUserAndTheBadgeFollowsTheFlags() throws Exception {
		UserCenterHomeActivity home = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		assertTrue(head(home).contains("请登录"));

		StubServer.Account account = logIn("13900000001");
		// These are set on the local user, and the screen reopened below picks up the avatar URL,
		// the new-answer flag and the count 2.
		User.getUser(app()).setUserAvatar(account.avatar);
		User.getUser(app()).setHasNewAnswer(true);
		User.getUser(app()).setNewAnswerCount(2);
		// The controller is kept so the screen can be paused and resumed after the consultations
		// screen has opened.
		ActivityController<UserCenterHomeActivity> again = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class));
		home = again.get();
		assertTrue(head(home).contains(account.nickname));
		// Logged in, the right navigation button is hidden.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.navigation_right_button).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.badge).getVisibility());
		assertEquals("2", ((TextView) home.findViewById(R.id.badge_count)).getText().toString());
		WebImageView avatar = home.findViewById(R.id.user_avatar);
		assertEquals(account.avatar, avatar.getImageURL());
		waitFor(() -> shows(avatar, account.avatar));

		// Opening my consultations clears the flag, so the badge goes on return.
		home.findViewById(R.id.problem_history).performClick();
		assertEquals(ProblemHistoryActivity.class.getName(), started(home));
		// Resuming makes the screen read the flag again, and clicking the consultations row has
		// cleared it, so the badge is gone.
		again.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.badge).getVisibility());
	}

	@Test
	public void rowsOpenTheirScreensBehindTheLoginGateAndSendRateAndShare() throws Exception {
		UserCenterHomeActivity home = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		// Logged out, each row asks for the login first and opens its screen once it is done.
		int[] gated = { R.id.problem_history, R.id.reservation_history, R.id.my_collect };
		Class<?>[] behind = { ProblemHistoryActivity.class, ReservationHistoryActivity.class, MyCollectActivity.class };
		for (int i = 0; i < gated.length; i++) {
			home.findViewById(gated[i]).performClick();
			Intent login = nextStarted(home);
			assertEquals(RequestLoginActivity.class.getName(), login.getComponent().getClassName());
			logIn("13900000002");
			shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
			assertEquals(behind[i].getName(), started(home));
			// Logging out again keeps the next row behind the gate.
			User.getUser(app()).setIsLoggedIn(false);
		}

		// The rest need no login; the header asks for it when logged out.
		int[] rows = { R.id.about_team, R.id.feedback, R.id.announce, R.id.settings, R.id.top_view };
		Class<?>[] screens = { TeamActivity.class, FeedbackActivity.class, AnnouncementActivity.class, SettingsActivity.class, RequestLoginActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(home));
		}

		home.findViewById(R.id.market_score).performClick();
		Intent rate = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.galvevia", rate.getDataString());
		home.findViewById(R.id.share).performClick();
		Intent share = nextStarted(home);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser carries the SEND intent in EXTRA_INTENT, and that intent holds the share
		// text.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("下载地址"));
	}

	/** The profile screen as the user center's header opens it for a logged-in user. */
	private static InfoSettingActivity openInfoSetting() {
		// The caller must log in first, since a logged-out header opens the login screen instead
		// of the profile.
		UserCenterHomeActivity home = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		home.findViewById(R.id.top_view).performClick();
		return open(InfoSettingActivity.class, nextStarted(home)).get();
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		StubServer.Account account = logIn("13900000003");
		UserCenterHomeActivity home = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		home.findViewById(R.id.top_view).performClick();
		Intent infoIntent = nextStarted(home);
		InfoSettingActivity info = open(InfoSettingActivity.class, infoIntent).get();

		info.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_image_view).performClick();
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// The gallery hands back a picture; the crop that follows returns its 150x150 bitmap.
		File picture = new File(app().getCacheDir(), "picked.jpg");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = nextStarted(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop asks for 150 pixels of width, the size of the bitmap handed back below.
		assertEquals(150, crop.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// A solid colour gives every pixel the same value, so the centre-pixel check in shows
		// tells whether this picture arrived.
		cropped.eraseColor(0xff3399cc);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The stub account's avatar stays empty until the upload lands; its URL is then waited for
		// on the local user as well.
		waitFor(() -> !account.avatar.isEmpty());
		String url = account.avatar;
		waitFor(() -> url.equals(User.getUser(app()).getUserAvatar()));
		WebImageView avatar = info.findViewById(R.id.avatar);
		waitFor(() -> shows(avatar, url));

		// Back on the user center, its header shows the new avatar too.
		info.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		shadowOf(home).receiveResult(infoIntent, Activity.RESULT_OK, null);
		WebImageView header = home.findViewById(R.id.user_avatar);
		waitFor(() -> shows(header, url));
	}

	@Test
	public void nicknameRulesRefuseThenANewOneIsSavedAndThirdPartyAccountsHaveNoPasswordRow() throws Exception {
		logIn("13900000003");
		InfoSettingActivity info = openInfoSetting();
		info.findViewById(R.id.nickname_view).performClick();
		// The dialog is built on the first click; its field is kept and the dialog dismissed, and
		// the loop reuses both after each later click.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		dialog.dismiss();
		// The name it has, three letters, eight Chinese characters (16 units, over the limit of 14), blanks.
		String[] names = { "Lily", "abc", "健康生活每一天好", "   " };
		// Each toast answers the name at the same index; the unchanged name "Lily" is refused as
		// no new name.
		String[] said = { "请填写新昵称", "昵称至少4个字符，1个汉字算2个字符", "昵称至多14个字符，1个汉字算2个字符", "昵称不能为空" };
		for (int i = 0; i < names.length; i++) {
			info.findViewById(R.id.nickname_view).performClick();
			field.setText(names[i]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(said[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the four refused names reached the server.
		assertEquals("Lily", StubServer.account("13900000003").nickname);

		// Spaces are dropped from the new name.
		info.findViewById(R.id.nickname_view).performClick();
		field.setText("小 明同学");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits for both the server's copy and the success toast, since the save goes through the
		// server.
		waitFor(() -> "小明同学".equals(StubServer.account("13900000003").nickname) && "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明同学", ((TextView) info.findViewById(R.id.nickname)).getText().toString());
		assertEquals("小明同学", User.getUser(app()).getNickname());

		// With account type 1 set on the local user, the reopened profile hides other_view.
		User.getUser(app()).setAccountType(1);
		info = openInfoSetting();
		assertEquals(View.GONE, info.findViewById(R.id.other_view).getVisibility());
	}

	@Test
	public void passwordChangeReachesTheServer() throws Exception {
		logIn("13900000004");
		InfoSettingActivity info = openInfoSetting();
		info.findViewById(R.id.password_view).performClick();
		ChangePasswordActivity change = open(ChangePasswordActivity.class, nextStarted(info)).get();
		((EditText) change.findViewById(R.id.old_password)).setText("123456");
		((EditText) change.findViewById(R.id.new_password)).setText("n3wpass");
		((EditText) change.findViewById(R.id.check_new_password)).setText("n3wpass");
		change.findViewById(R.id.navigation_right_button).performClick();
		// The screen finishes once the server accepts the change, and it must return RESULT_OK.
		waitFor(change::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertTrue(StubServer.checkPassword("13900000004", "n3wpass"));
	}

	@Test
	public void passwordChangeRefusesAMismatchAndAWrongOldPassword() throws Exception {
		logIn("13900000001");
		// Opened directly, with no route through the profile; the logged-in account's password is
		// 123456.
		ChangePasswordActivity change = open(ChangePasswordActivity.class, intentFor(ChangePasswordActivity.class)).get();
		((EditText) change.findViewById(R.id.old_password)).setText("654321");
		((EditText) change.findViewById(R.id.new_password)).setText("abcdefg");
		((EditText) change.findViewById(R.id.check_new_password)).setText("abcdefh");
		// The mismatch is refused at once with a toast, before anything reaches the server.
		change.findViewById(R.id.navigation_right_button).performClick();
		assertEquals("密码前后不一致", ShadowToast.getTextOfLatestToast());

		((EditText) change.findViewById(R.id.check_new_password)).setText("abcdefg");
		change.findViewById(R.id.navigation_right_button).performClick();
		// The old password given is wrong, so the server refuses the change; the screen stays open
		// and the stored password is still 123456.
		waitFor(() -> "修改失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		assertTrue(StubServer.checkPassword("13900000001", "123456"));
	}

	@Test
	public void penNameScreenOpensAndLogOutClearsTheAccount() throws Exception {
		logIn("13900000001");
		InfoSettingActivity info = openInfoSetting();
		info.findViewById(R.id.change_whisper_name).performClick();
		assertEquals(SetWhisperNameActivity.class.getName(), started(info));

		info.findViewById(R.id.logout).performClick();
		// Logging out finishes the profile and clears the local user to not logged in, with an
		// empty id and phone.
		assertTrue(info.isFinishing());
		User user = User.getUser(app());
		assertFalse(user.isLoggedIn());
		assertEquals("", user.getUserId());
		assertEquals("", user.getPhoneNum());
		UserCenterHomeActivity home = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		assertTrue(head(home).contains("请登录"));
	}

	@Test
	public void feedbackEmptyIsRefusedThenItReachesTheServerAndCloses() throws Exception {
		logIn("13900000003");
		SettingsActivity settings = open(SettingsActivity.class, intentFor(SettingsActivity.class)).get();
		settings.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = open(FeedbackActivity.class, nextStarted(settings)).get();
		// An empty submission is refused with a toast, and nothing is sent.
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.feedbacks().isEmpty());

		((EditText) feedback.findViewById(R.id.content)).setText("希望增加夜间模式");
		((EditText) feedback.findViewById(R.id.contact)).setText("qq 12345");
		feedback.findViewById(R.id.submit).performClick();
		// The server's record holds the content, the contact and the logged-in account's mobile
		// number.
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间模式", StubServer.feedbacks().get(0).get("content"));
		assertEquals("qq 12345", StubServer.feedbacks().get(0).get("contact"));
		assertEquals("13900000003", StubServer.feedbacks().get(0).get("mobile"));
	}

	@Test
	public void aboutAndDisclaimerShowTheirPagesFromTheAssets() throws Exception {
		SettingsActivity settings = open(SettingsActivity.class, intentFor(SettingsActivity.class)).get();
		int[] rows = { R.id.about_team, R.id.announce };
		Class<?>[] screens = { TeamActivity.class, AnnouncementActivity.class };
		String[] pages = { "about_team.html", "law.html" };
		String[] titles = { "关于我们", "免责声明" };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			// asSubclass lets open take the class from the array, typed as an Activity.
			Activity page = open(screens[i].asSubclass(Activity.class), nextStarted(settings)).get();
			WebView web = page.findViewById(R.id.web_view);
			// Both pages load from the app's assets, and each title appears in the navigator bar.
			assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
			assertTrue(texts(page.findViewById(R.id.navigator_bar)).contains(titles[i]));
		}
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndDownloadsItsApk() throws Exception {
		// The server reports version 5 as the latest, which makes the check offer an update.
		StubServer.setLatestVersion(5);
		SettingsActivity settings = open(SettingsActivity.class, intentFor(SettingsActivity.class)).get();
		settings.findViewById(R.id.update).performClick();
		assertEquals("正在检测新版本", ShadowToast.getTextOfLatestToast());
		// The offer dialog appears only after the check returns, so it is polled for.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().contains("新增每日医生答疑"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clicking the positive button starts the download service; the looper is idled so the
		// start is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(APKDownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals(StubServer.baseUrl() + "/download/meixing.apk", start.getStringExtra("download_url"));
		// The service is built from the recorded intent and given one start command (flags 0,
		// start id 1), which runs the download.
		APKDownloadService service = Robolectric.buildService(APKDownloadService.class, start).create().startCommand(0, 1).get();
		// The APK path is built from the intent's ver extra, inside MeiXing under external
		// storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "MeiXing/update_" + start.getStringExtra("ver") + ".apk");
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, whose ticker text ends with the completion words, marks the
		// download as finished.
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1
				&& String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText).endsWith("下载完成"));
		assertTrue(apk.length() > 0);
		// The service then starts an install view on the downloaded file, typed as a package
		// archive.
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateCheckSaysLatestWhenTheServerHasNothingNewer() throws Exception {
		// The server's latest version is 1, so the check ends with a toast saying this version is
		// current.
		StubServer.setLatestVersion(1);
		UserCenterHomeActivity home = open(UserCenterHomeActivity.class, intentFor(UserCenterHomeActivity.class)).get();
		home.findViewById(R.id.update).performClick();
		waitFor(() -> "当前版本已为最新!".equals(ShadowToast.getTextOfLatestToast()));
		// No offer dialog is shown when nothing newer exists.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
