/*
 * A screen where the user writes a whisper post and publishes it. Tapping the navigation bar's
 * right button runs submit, which shows a progress dialog and checks the trimmed text with
 * isValid. Invalid text just closes the dialog again. Valid text is sent with the current user's
 * id as a RequestCreateWhisperPostOperation through the scheduler. The callback closes the dialog,
 * shows any server message, and finishes the screen only when the result is "1". Touching the
 * scroll view hides the soft keyboard.
 */
package com.galvevia.Activities.Whisper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestCreateWhisperPostOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.HelperUtility;

public class CreateWhipserActivity extends MXingNetworkActivity {
	/**
	 * Dialog id passed to showDialog and dismissDialog; onCreateDialog turns it into the
	 * "submitting" progress dialog.
	 */
	private static final int DIALOG_SUBMIT = 1;

	private EditText contentEdit;

	private InputMethodManager inputManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_whisper_view);
		navigationBar.setTitle("编辑悄悄话");
		navigationBar.setRightButton("发布", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		contentEdit = (EditText) findViewById(R.id.content);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findViewById(R.id.scroll_view).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// getCurrentFocus() may return null when nothing has focus, and the empty catch
				// swallows the resulting exception. Returning false leaves the touch to the scroll
				// view, so scrolling still works.
				try {
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				return false;
			}
		});
	}

	private void submit() {
		// The dialog is shown before validation, so the invalid branch has to dismiss it or it
		// would stay on screen.
		showDialog(DIALOG_SUBMIT);
		if (!isValid()) {
			dismissDialog(DIALOG_SUBMIT);
		} else {
			String uid = User.getUser(this).getUserId();
			getScheduler().sendOperation(new RequestCreateWhisperPostOperation(uid, contentEdit.getText().toString().trim(), new WebOperation.WebOperationCallback() {
				@Override
				public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
					dismissDialog(DIALOG_SUBMIT);
					RequestCreateWhisperPostOperation.CreateWhisperPostResult r = (RequestCreateWhisperPostOperation.CreateWhisperPostResult) result.getResponseContent();
					// A missing response body goes to the failure path, so the user sees the
					// generic network-error toast.
					if (r == null) {
						operationExecutedFailed(op, null);
					} else {
						if (!TextUtils.isEmpty(r.message)) {
							Toast.makeText(context, r.message, Toast.LENGTH_SHORT).show();
						}
						// Only "1" counts as success and closes the screen; any other value keeps
						// the typed text so the user can submit again.
						if (r.result.equals("1")) {
							Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void operationExecutedFailed(WebOperation op, Exception e) {
					dismissDialog(DIALOG_SUBMIT);
					Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
				}
			}));
		}
	}

	private boolean isValid() {
		// Trimmed content must be non-empty and its HelperUtility.getLenOfString measure must lie
		// between 20 and 200 inclusive. Each failed check shows its own toast and leaves
		// validation false.
		boolean validation = false;
		String content = contentEdit.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(context, "请输入帖子内容", Toast.LENGTH_SHORT).show();
		} else if (HelperUtility.getLenOfString(content) < 20) {
			Toast.makeText(context, "内容至少要有10个字", Toast.LENGTH_SHORT).show();
		} else if (HelperUtility.getLenOfString(content) > 200) {
			Toast.makeText(context, "内容至多200个字", Toast.LENGTH_SHORT).show();
		} else {
			validation = true;
		}
		return validation;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SUBMIT:
			dialog = CustomDialog.show(this, getString(R.string.submitting), true, null);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
