/*
 * Shows at once a full-width, dimmed dialog offering two actions, taking a photo or picking an
 * existing image, and returns it. A tap on each view calls its own listener and nothing else, so
 * the caller dismisses the dialog through the returned reference.
 */
package com.galvevia.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galvevia.R;

public class SelectImageDialog extends Dialog {

	public interface OnTakePhotoViewClickListener {
		void onClick();
	}

	public interface OnSelectImageViewClickListener {
		void onClick();
	}

	public SelectImageDialog(Context context, int theme) {
		super(context, theme);
	}

	public SelectImageDialog(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	public static SelectImageDialog show(Context context, 
			final OnTakePhotoViewClickListener takePhotoListener,
			final OnSelectImageViewClickListener selectImageListener) {

		SelectImageDialog dialog = new SelectImageDialog(context, R.style.CustomProgressDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.select_image_dialog_view, null);
		dialog.setContentView(view);

		// Both listeners are invoked without a null check, so both must be supplied.
		view.findViewById(R.id.take_photo_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhotoListener.onClick();
			}
		});

		view.findViewById(R.id.select_image_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImageListener.onClick();
			}
		});

		// The width fills the screen and the height follows the layout's content.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		// Besides the default back-key cancel, a touch outside the window also cancels the dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return dialog;
	}
}
