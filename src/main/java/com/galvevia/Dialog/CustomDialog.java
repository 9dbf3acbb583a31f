/*
 * Builds a themed loading dialog from a layout, fills or hides its message, sizes its window, then
 * shows it and returns it so the caller can dismiss it later. The spinner starts from the focus
 * callback, once the shown window gains focus.
 */
package com.galvevia.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevia.R;

/**
 * Modal loading dialog: a spinning image and a message.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The spinner is the image view's background animation; it can only start once the window
	 * has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus change, whether focus is gained or lost. A layout without the
		// view, or a background that is not animated, is simply skipped.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		if (imageView != null) {
			Drawable background = imageView.getBackground();
			if (background instanceof AnimationDrawable) {
				((AnimationDrawable) background).start();
			}
		}
	}

	/**
	 * Shows a centered loading dialog. A null or empty message hides the message view.
	 */
	public static CustomDialog show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomDialog dialog = new CustomDialog(context, R.style.CustomProgressDialog);
		dialog.setTitle("");
		dialog.setContentView(R.layout.custom_dialog_view);

		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}

		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		// Gravity is written straight into the attributes object. setLayout then makes the window
		// full width and as tall as its content, and dimAmount 0.5 darkens what lies behind it to
		// half.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);

		dialog.show();
		return dialog;
	}
}
