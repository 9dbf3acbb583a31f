/*
 * Shows a short toast from any thread by posting it through runOnUiThread, which runs it at once
 * when already on the UI thread.
 */
package com.galvevia.Tencent;

import android.app.Activity;
import android.widget.Toast;

/**
 * Helpers for the QQ share listeners, which may be called off the UI thread.
 */
public class Util {

	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
