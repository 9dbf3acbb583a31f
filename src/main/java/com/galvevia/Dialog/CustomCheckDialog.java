/*
 * Provides a centered, dimmed message dialog with one positive button. The static show method
 * builds it from the check layout, hides the message view when there is no text, routes the button
 * tap through a static listener and returns the dialog already shown. setMessage fills in and
 * reveals the message view of an instance later.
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

public class CustomCheckDialog extends Dialog {

	public CustomCheckDialog(Context context) {
		super(context);
	}

	public CustomCheckDialog(Context context, int theme) {
		super(context, theme);
	}

	public interface OnPositiveButtonClickListener{
		void onClick();
	}
	

	/**
	 * Null or empty text is ignored, which leaves the current text and visibility as they were.
	 * Otherwise the message view is made visible before its text is set.
	 */
	public void setMessage(CharSequence message){
		if(message != null && message.length() > 0){
			findViewById(R.id.message).setVisibility(View.VISIBLE);

		    TextView txt = (TextView)findViewById(R.id.message);
		    txt.setText(message);
		    txt.invalidate();
		}
	}
	

	/**
	 * Shows a centered dialog with a message and a single positive button.
	 */
	public static CustomSelectDialog show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener, final OnPositiveButtonClickListener onPositiveButtonClickListener) {
		CustomSelectDialog dialog = new CustomSelectDialog(context,
				R.style.CustomProgressDialog);
		dialog.setTitle("");

		dialog.setContentView(R.layout.custom_check_dialog_view);
		
		if (message == null || message.length() == 0)
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		else{
			TextView txt = (TextView)dialog.findViewById(R.id.message);
			txt.setText(message);
		}

		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The listener lives in a static field, so every dialog shown through this method shares
		// it and each call replaces it. A tap invokes whichever listener was registered last.
		positiveButtonListener = onPositiveButtonClickListener;
		
		dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only calls the listener; it does not dismiss the dialog.
				positiveButtonListener.onClick();
			}
		});
		
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);

		dialog.show();
		return dialog;
	}
	
	private static OnPositiveButtonClickListener positiveButtonListener;
}
