/*
 * Shows a full-width, dimmed dialog with a single copy view and returns it already visible. A tap
 * on that view only calls the supplied listener. The dialog itself neither touches the clipboard
 * nor dismisses, so the listener must do both as needed.
 */
package com.galvevia.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galvevia.R;

/**
 * 复制内容到剪切板
 *
 */
public class CopyContextToClipboardDialog extends Dialog {

	/**
	 * 供外部实现的接口
	 *
	 */
	public interface OnCopyContentToClipboardClickListener {
		void onClick();
	}

	public CopyContextToClipboardDialog(Context context, int theme) {
		super(context, theme);
	}

	public CopyContextToClipboardDialog(Context context) {
		super(context);
	}

	public static CopyContextToClipboardDialog show(Context context, String message,final OnCopyContentToClipboardClickListener clickListener) {

		CopyContextToClipboardDialog dialog = new CopyContextToClipboardDialog(context, R.style.CustomProgressDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.copy_context_to_clipboard_dialog_view, null);
		dialog.setContentView(view);

		// clickListener is called without a null check, so callers must pass one.
		view.findViewById(R.id.copy_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClick();
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		// Besides the default back-key cancel, a touch outside the window also closes the dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return dialog;
	}
}
