/*
 * Builds the same centred, dimmed window as the loading dialog, but with two text views and two
 * buttons. The static show wires each button to its own no-argument listener and returns the shown
 * dialog, which stays open until the caller dismisses it or the user cancels it.
 */
package com.galvevia.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvevia.R;

/**
 * Two-button confirm dialog. The buttons only call their listeners; callers dismiss the dialog
 * themselves. The constructor sets no layout, so CustomCheckDialog can fill it with its own.
 */
public class CustomSelectDialog extends Dialog {

	public CustomSelectDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The callbacks take no arguments, so a listener that closes the dialog needs its own
	 * reference to the dialog that show returns.
	 */
	public interface OnPositiveButtonClickListener {
		void onClick();
	}

	public interface OnNegativeButtonClickListener {
		void onClick();
	}

	/**
	 * Shows a centered dialog with a message, a sub message and two buttons. A null or empty
	 * message or sub message hides its view.
	 */
	public static CustomSelectDialog show(Context context, CharSequence message,
			CharSequence subMessage, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener,
			final OnPositiveButtonClickListener onPositiveButtonClickListener,
			final OnNegativeButtonClickListener onNegativeButtonClickListener) {
		CustomSelectDialog dialog = new CustomSelectDialog(context, R.style.CustomProgressDialog);
		dialog.setTitle("");
		dialog.setContentView(R.layout.custom_select_dialog_view);

		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		if (subMessage == null || subMessage.length() == 0) {
			dialog.findViewById(R.id.sub_message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.sub_message);
			txt.setText(subMessage);
		}

		// cancelListener runs only when the dialog is cancelled, for example by Back while it is
		// cancelable; the two buttons never trigger it.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		// Both listeners are called without a null check, so callers must pass non-null listeners
		// or the click throws.
		dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPositiveButtonClickListener.onClick();
			}
		});
		dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNegativeButtonClickListener.onClick();
			}
		});

		// Centred, full width, content height and dim 0.5, the same as CustomDialog.show.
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
