/*
 * Started service that downloads on a plain thread and reports to the main thread through a
 * Handler with three messages: progress, success and failure. Progress redraws a notification with
 * a bar. Success swaps it for a tappable finished notification and opens the installer. Failure
 * removes it, shows a toast and deletes the partial file. Each outcome ends with stopSelf.
 */
package com.galvevia.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galvevia.MXing;
import com.galvevia.MXingLog;
import com.galvevia.Network.DownloadException;
import com.galvevia.R;
import com.galvevia.Utility.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK named by the "download_url" extra (MXing.UPDATE_DOWNLOAD_URL when it
 * is missing) into the app's folder, showing its progress in a notification, then hands it to
 * the package installer and stops.
 */
public class APKDownloadService extends Service {
	/**
	 * The progress and finished notifications share this id, so each replaces the last and a
	 * failure cancels whichever one is showing.
	 */
	private static final int NOTIFICATION_ID = 49637141;
	/**
	 * 90 seconds, used for both the connect and the read timeout; a stall longer than that throws
	 * and ends in failure.
	 */
	private static final int DOWNLOAD_TIMEOUT = 90000;

	private static final int MSG_PROGRESS = 1;
	private static final int MSG_SUCCESS = 2;
	private static final int MSG_FAILED = 3;

	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// intent is used without a null check. START_NOT_STICKY means the system does not restart
		// the service with a null intent after killing it.
		String url = intent.getStringExtra("download_url");
		if (TextUtils.isEmpty(url))
			url = MXing.UPDATE_DOWNLOAD_URL;
		// A missing "ver" extra makes the file name update_null.apk.
		String ver = intent.getStringExtra("ver");

		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ FileUtility.APP_TEMP_DIR);
		folder.mkdirs();
		File apkFile = new File(folder, "update_" + ver + ".apk");

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		showProgress(0);

		download(url, apkFile);
		return START_NOT_STICKY;
	}

	private void download(final String url, final File apkFile) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				FileOutputStream out = null;
				try {
					MXingLog.log("APKDownloadService", "download url is: " + url);
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(DOWNLOAD_TIMEOUT);
					conn.setReadTimeout(DOWNLOAD_TIMEOUT);
					// Identity encoding asks for an uncompressed body, so getContentLength matches
					// the bytes read and progress can reach 100.
					conn.setRequestProperty("Accept-Encoding", "identity");
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK)
						throw new DownloadException(status);

					// This is -1 when the server sends no length. In that case no progress
					// messages are sent and the bar stays at 0 until success.
					int totalLength = conn.getContentLength();
					InputStream stream = conn.getInputStream();
					out = new FileOutputStream(apkFile);
					byte[] temp = new byte[4096];
					int readLength = 0;
					int readTotal = 0;
					int lastProgress = 0;
					while ((readLength = stream.read(temp)) > 0) {
						out.write(temp, 0, readLength);
						readTotal += readLength;
						if (totalLength > 0) {
							// The long multiply keeps files above about 21 MB from overflowing
							// int; for example, 1,500,000 of 6,000,000 bytes gives 25.
							int progress = (int) (readTotal * 100L / totalLength);
							// Only whole-percent changes update the notification.
							if (progress > lastProgress) {
								lastProgress = progress;
								handler.obtainMessage(MSG_PROGRESS, progress, 0).sendToTarget();
							}
						}
					}
					// The file is closed before success is reported, so the installer sees it
					// complete. out is cleared so the catch block does not close it a second time.
					out.close();
					out = null;

					handler.obtainMessage(MSG_SUCCESS, apkFile).sendToTarget();
				} catch (Throwable e) {
					e.printStackTrace();
					if (out != null) {
						try {
							out.close();
						} catch (Exception ex) {
						}
					}
					// The partial file is removed, so no truncated APK is left under this name.
					apkFile.delete();
					handler.sendEmptyMessage(MSG_FAILED);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				showProgress(msg.arg1);
				break;
			case MSG_SUCCESS:
				showDownloaded((File) msg.obj);
				// stopSelf without a start id stops the service even if a later start is still
				// downloading.
				stopSelf();
				break;
			case MSG_FAILED:
				notificationManager.cancel(NOTIFICATION_ID);
				Toast.makeText(APKDownloadService.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
				stopSelf();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void showProgress(int progress) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.downloading_notification_view);
		views.setProgressBar(R.id.progress_bar, 100, progress, false);

		// setOnlyAlertOnce keeps repeated updates under the same id from alerting again, and
		// setOngoing keeps the user from swiping the notification away.
		Notification n = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setTicker(getString(R.string.app_name) + "正在下载")
				.setContentTitle(getString(R.string.app_name))
				.setContent(views)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.build();

		notificationManager.notify(NOTIFICATION_ID, n);
	}

	/**
	 * Replaces the progress with a finished notification that opens the installer when tapped,
	 * and opens the installer right away.
	 */
	@SuppressWarnings("deprecation")
	private void showDownloaded(File apkFile) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// A file URI of the saved APK, paired with the package-archive MIME type that the
		// installer handles.
		installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because the activity is started from a service, which has no task of its own.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				installIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.downloaded_notification_view);
		// Tapping the layout and tapping the notification both open the installer. Auto cancel
		// removes the notification after the tap.
		views.setOnClickPendingIntent(R.id.layout, contentIntent);

		Notification n = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setTicker(getString(R.string.app_name) + "下载完成")
				.setContentTitle(getString(R.string.app_name))
				.setContent(views)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		notificationManager.notify(NOTIFICATION_ID, n);

		startActivity(installIntent);
	}
}
