/*
 * A screen where the user picks their whisper alias ("花名") and submits it. submit shows a progress
 * dialog, then isValid checks the trimmed text. Valid text is sent with the user's id as a
 * RequestSetWhisperNameOperation; failures and invalid input only close the dialog and show a
 * toast. On a "1" result the name is also stored on the local User, which WhisperHomeActivity
 * reads to decide whether to prompt for an alias. Touching the scroll view hides the soft
 * keyboard.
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
import com.galvevia.Network.WebOperations.RequestSetWhisperNameOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.HelperUtility;

public class SetWhisperNameActivity extends MXingNetworkActivity {
	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog for the "submitting"
	 * progress dialog.
	 */
	private static final int DIALOG_SUBMIT = 1;

	private EditText contentEdit;

	private InputMethodManager inputManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_whisper_name_view);
		navigationBar.setTitle("设置花名");
		navigationBar.setRightButton("提交", new View.OnClickListener() {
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
				// getCurrentFocus() can be null; the exception is swallowed so touch handling
				// never fails. Returning false lets the scroll view handle the event.
				try {
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				return false;
			}
		});
	}

	private void submit() {
		// The dialog is shown before validating, so the invalid branch must dismiss it again.
		showDialog(DIALOG_SUBMIT);
		if (!isValid()) {
			dismissDialog(DIALOG_SUBMIT);
		} else {
			String uid = User.getUser(this).getUserId();
			getScheduler().sendOperation(new RequestSetWhisperNameOperation(uid, contentEdit.getText().toString().trim(), new WebOperation.WebOperationCallback() {
				@Override
				public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
					dismissDialog(DIALOG_SUBMIT);
					RequestSetWhisperNameOperation.SetWhisperNameResult r = (RequestSetWhisperNameOperation.SetWhisperNameResult) result.getResponseContent();
					// A null response body is handled as a network failure.
					if (r == null) {
						operationExecutedFailed(op, null);
					} else {
						if (!TextUtils.isEmpty(r.message)) {
							Toast.makeText(context, r.message, Toast.LENGTH_SHORT).show();
						}
						if (r.result.equals("1")) {
							Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
							// The name is read again from the field and cached on the local User.
							// Once set, WhisperHomeActivity's empty-name check no longer shows the
							// alias prompt.
							User.getUser(context).setWhisperName(contentEdit.getText().toString().trim());
							finish();
						} else {
							Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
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
		boolean validation = false;
		String content = contentEdit.getText().toString().trim();
		// The trimmed name must be non-empty and its HelperUtility.getLenOfString measure at most
		// 20; otherwise a toast explains which check failed.
		if (content.length() == 0) {
			Toast.makeText(context, "请输入花名", Toast.LENGTH_SHORT).show();
		} else if (HelperUtility.getLenOfString(content) > 20) {
			Toast.makeText(context, "您的花名过长", Toast.LENGTH_SHORT).show();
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
