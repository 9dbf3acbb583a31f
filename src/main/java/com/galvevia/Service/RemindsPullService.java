/*
 * Polls the server for new answers and replies for the stored user, making one request each time
 * the service is started. Each start reloads the saved failure counter and the user id, then posts
 * a message to the main-thread handler. The handler sends a RequestNewReplyPullOperation through a
 * scheduler that is created on first use. The callback writes flags and counts into the User
 * singleton, may post one of two notifications, arms a one-shot alarm that restarts this service
 * after a delay, and stops the service. Between runs, the only state kept is the failure counter
 * in shared preferences and the static last-active timestamp.
 */
package com.galvevia.Service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galvevia.Activities.Circle.CircleNewsActivity;
import com.galvevia.Activities.Problem.ProblemDetailActivity;
import com.galvevia.Activities.Problem.ProblemHistoryActivity;
import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperationScheduler;
import com.galvevia.Network.WebOperations.RequestNewReplyPullOperation;
import com.galvevia.R;
import com.galvevia.User.User;

public class RemindsPullService extends Service {
	private static final int MSG_ID = 777;

	private WebOperationScheduler scheduler = null;

	/**
	 * Set each time the handler runs. isServiceRunning counts the service as alive while this
	 * value is under an hour old, because the service stops itself after every poll and is
	 * restarted by the alarm.
	 */
	private static long lastActiveTime = 0;
	private static final String FAILED_TIME = "failedNewsTime";
	/**
	 * Delay before the next poll after a success or an ordinary failure: 60 000 ms.
	 */
	private final long normalInterval = 60 * 1000;
	private final long errorInterval = 1 * 60 * 1000;
	/**
	 * Delay used once failedTime reaches MAX_FAILED_TIME; with the values shown it equals
	 * normalInterval.
	 */
	private final long giveupInterval = 1 * 60 * 1000;

	private final int MAX_FAILED_TIME = 1;
	/**
	 * Consecutive failures. It is saved under FAILED_TIME in onDestroy and read back in
	 * onStartCommand, so the count survives the stop between polls.
	 */
	private int failedTime = 0;
	private SharedPreferences sharedPre;

	/**
	 * Context from the last startServiceInstance call; the success callback uses it to reach the
	 * User singleton.
	 */
	private static Context con;
	private String userId;

	/**
	 * Starts the service only when isServiceRunning is false. For example, if lastActiveTime is 30
	 * minutes old, 1 800 000 is below 3 600 000, so nothing is started.
	 */
	public static void startServiceInstance(Context context) {
		con = context;
		MXingLog.log("checkService", String.valueOf(isServiceRunning(context)));
		if (!isServiceRunning(context)) {
			Intent intent = new Intent(context, RemindsPullService.class);

			context.startService(intent);
		}

	}

	/**
	 * Returns true when lastActiveTime is within the last 3 600 000 ms. At process start
	 * lastActiveTime is 0, so the difference is huge and the result is false.
	 */
	private static boolean isServiceRunning(Context context) {

		long now = System.currentTimeMillis();

		return now - lastActiveTime > 3600 * 1000 ? false : true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Saves the counter so that the next onStartCommand continues the same count.
		this.sharedPre.edit().putInt(FAILED_TIME, this.failedTime).commit();

		// The scheduler exists only if a request was sent during this instance.
		if (scheduler != null)
			scheduler.destroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Same preferences file that User reads, so FAILED_TIME is stored beside the user's
		// fields.
		this.sharedPre = getSharedPreferences("mei_xing",
				Context.MODE_PRIVATE);

		failedTime = this.sharedPre.getInt(FAILED_TIME, 0);
		// The id is read once per start; an empty id makes the handler skip the request.
		userId = User.getUser(this).getUserId();

		// Polling runs on the handler, so the request is sent after this method returns.
		handler.sendEmptyMessage(MSG_ID);
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_ID) {
				lastActiveTime = System.currentTimeMillis();
				MXingLog.log("userId_handler", userId);
				// No user id: count a failure, schedule a retry after normalInterval, and stop
				// without making a network call.
				if (TextUtils.isEmpty(userId)) {
					failedTime++;
					putNewPull(normalInterval);
					stopSelf();
					return;
				}

				getScheduler().sendOperation(
						new RequestNewReplyPullOperation(userId,
								new WebOperation.WebOperationCallback() {

									@Override
									public void operationExecutedSuccess(
											WebOperation op,
											WebOperation.WebOperationRequestResult result) {

										RequestNewReplyPullOperation.NewReplyPullResult newsInfo = (RequestNewReplyPullOperation.NewReplyPullResult) result
												.getResponseContent();

										// Any delivered response resets the counter, even one with
										// null content.
										failedTime = 0;

										// With failedTime just set to 0, the failure branch
										// increments it to 1 and schedules normalInterval. The
										// second putNewPull then replaces that alarm, because the
										// PendingIntent matches.
										if (newsInfo == null) {
											operationExecutedFailed(op, null);
											putNewPull(normalInterval);
											stopSelf();
										} else {
											int newPullCount = 0;
											int newReplyCount = 0;
											// Counts arrive as strings and an empty string means
											// zero; Integer.parseInt throws NumberFormatException
											// on non-numeric text.
											if (!TextUtils
													.isEmpty(newsInfo.count))
												newPullCount = Integer
														.parseInt(newsInfo.count);

											if (!TextUtils
													.isEmpty(newsInfo.countReply))
												newReplyCount = Integer
														.parseInt(newsInfo.countReply);

											// New answers set the general flag, the navigation
											// flag and the count. This code only ever sets these
											// flags to true and never clears them.
											if (newPullCount > 0) {
												User.getUser(con)
														.setHasNewAnswer(true);

												User.getUser(con)
														.setHasNewAnswerNavi(
																true);

												User.getUser(con)
														.setNewAnswerCount(
																newPullCount);
											}
											if (newReplyCount > 0)
												User.getUser(con)
														.setHasNewReply(true);

											// At most one notification is posted per poll, and
											// answers take priority: with count 2 and countReply
											// 5, only the answer notification appears, though both
											// flags are set.
											if (newPullCount > 0)
												postNewAnswerNotification(
														newPullCount,
														newsInfo.problemId);
											else if (newReplyCount > 0)
												postNewReplyNotification(newReplyCount);

											putNewPull(normalInterval);
											stopSelf();

										}

									}

									@Override
									public void operationExecutedFailed(
											WebOperation op,
											Exception exception) {
										try {
											// With MAX_FAILED_TIME at 1, the first failure moves
											// failedTime from 0 to 1 and retries after
											// normalInterval. The next failure finds 1 >= 1,
											// resets the counter to 0 and uses giveupInterval.
											if (failedTime >= MAX_FAILED_TIME) {
												failedTime = 0;

												putNewPull(giveupInterval);// 失败次数超过最大次数，设置为放弃周期

											} else {
												failedTime++;
												putNewPull(normalInterval);
											}
											stopSelf();
										} catch (Exception e) {
										}

									}
								}));
			}
		}
	};

	/**
	 * Arms a one-shot wakeup alarm on the elapsed-realtime clock that starts this service after
	 * delay ms. Every call uses request code 0 and an equal intent, so a new call replaces any
	 * pending alarm instead of adding another.
	 */
	private void putNewPull(long delay) {

		AlarmManager alarm = (AlarmManager) (this)
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent peddingIntent = PendingIntent.getService(this, 0,
				new Intent("test", null, this, RemindsPullService.class), 0);

		alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + delay, peddingIntent);
	}

	/**
	 * Reused across polls within one service instance; onDestroy destroys it.
	 */
	private WebOperationScheduler getScheduler() {
		if (scheduler == null)
			scheduler = new WebOperationScheduler(this);
		return scheduler;
	}

	/**
	 * Builds an auto-cancelling notification with the default light, sound and vibration;
	 * recoverBuilder then adds the title, the text and the tap intent. The text is a fixed
	 * sentence when the count is 1 and otherwise includes the count.
	 */
	@SuppressWarnings("deprecation")
	private void postNewReplyNotification(int newReplyCount) {

		String title = "美杏医生回帖提醒";

		Notification n = new Notification();
		n.icon = R.drawable.icon;
		n.defaults = Notification.DEFAULT_LIGHTS;
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		n.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		n.when = System.currentTimeMillis();
		n.tickerText = title;

		StringBuffer sb = new StringBuffer();

		if (newReplyCount == 1)
			sb.append("您在美杏医生中有新的帖子回复信息");
		else
			sb.append(String.format("您在美杏医生中有%d条新的帖子回复信息",
					newReplyCount));

		Intent intent = new Intent(this, CircleNewsActivity.class);
		intent.putExtra("tab_position", 2);
		intent.setAction("com.meixing.app.Activities.Circle.CircleNewsActivity.FROMALERT");

		// FLAG_UPDATE_CURRENT with request code 0 makes an existing matching PendingIntent take
		// this intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The fixed id passed to notify means a newer reply notification replaces the earlier one
		// instead of stacking.
		n = Notification.Builder.recoverBuilder(this, n).setContentTitle(title).setContentText(sb.toString()).setContentIntent(contentIntent).build();

		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				49537140, n);
	}

	/**
	 * Links to one problem only when exactly one answer is new and a problemId came back.
	 * Otherwise, for example with a count of 3 or an empty id, it opens the history list and puts
	 * the count in the text.
	 */
	@SuppressWarnings("deprecation")
	private void postNewAnswerNotification(int newAnswerCount, String problemId) {

		String title = "美杏医生回复提醒";

		Notification n = new Notification();
		n.icon = R.drawable.icon;
		n.defaults = Notification.DEFAULT_LIGHTS;
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		n.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		n.when = System.currentTimeMillis();

		n.tickerText = title;

		StringBuffer sb = new StringBuffer();

		if (newAnswerCount == 1 && !TextUtils.isEmpty(problemId)) {
			sb.append("您在美杏医生中提问的问题有新回复");

			Intent intent = new Intent(this, ProblemDetailActivity.class);
			intent.putExtra("problemId", problemId);
			intent.setAction("com.meixing.app.Activities.Problem.ProblemDetailActivity.FROMALERT");

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			n = Notification.Builder.recoverBuilder(this, n).setContentTitle(title).setContentText(sb.toString()).setContentIntent(contentIntent).build();
		} else {
			sb.append(String.format("您在美杏儿医生中提问的%d个问题有新回复", newAnswerCount));

			Intent intent = new Intent(this, ProblemHistoryActivity.class);
			intent.setAction("com.meixing.app.Activities.Problem.ProblemHistoryActivity.FROMALERT");

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// This method uses its own fixed id, distinct from the reply notification's, so both
			// kinds can show at once while each replaces its own predecessor.
			n = Notification.Builder.recoverBuilder(this, n).setContentTitle(title).setContentText(sb.toString()).setContentIntent(contentIntent).build();

		}

		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				49837139, n);
	}
}
