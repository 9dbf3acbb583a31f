/*
 * Collects a phone number and an SMS verification code as the first registration step. Tapping the
 * activate button checks the number, shows a progress dialog and sends a
 * RequestActivateCodeOperation through the scheduler. When the server reports the code was sent, a
 * background thread posts one message per second to a UI Handler that shows a retry countdown and
 * blocks new requests through isCountingNum. The next button checks both fields and hands them to
 * the activate step with ACTIVITY_REQCODE_ACTIVATE; when that step returns RESULT_OK this screen
 * also finishes with RESULT_OK. A clickable span in the tip text opens the announcement screen.
 */
package com.galvevia.Activities.Account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestActivateCodeOperation;
import com.galvevia.Network.WebOperations.RequestRegisterOperation;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;

import java.util.Timer;
import java.util.TimerTask;

public class RequestRegisterActivity extends MXingNetworkActivity {
	/**
	 * Id passed to showDialog and dismissDialog for the progress dialog built in onCreateDialog
	 * while the code request is in flight.
	 */
	private final static int DIALOG_REQUEST_ACTIVATE_CODE = 1;
	/**
	 * Request code for the activate step; onActivityResult matches it to close this screen too.
	 */
	private final static int ACTIVITY_REQCODE_ACTIVATE = 1;

	private Context context;

	private EditText phoneNumEdit;
	private EditText activateNumEdit;
	private TextView retryView;
	private View activateButton;
	private RelativeLayout nextView;
	private Handler handler;
	/**
	 * True while the retry countdown runs; set and cleared only by the handler on the UI thread,
	 * and checked first in requestActivateCode so a second request is refused until the countdown
	 * reaches 0.
	 */
	private boolean isCountingNum = false;

	private TextView registerTipView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_register_view);

		navigationBar.setTitle("验证手机");

		context = this;

		phoneNumEdit = (EditText) findViewById(R.id.username);
		phoneNumEdit.setFocusable(true);
		phoneNumEdit.setFocusableInTouchMode(true);
		phoneNumEdit.requestFocus();
		// Requests the soft keyboard for the focused phone field 200 ms later from a Timer thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) phoneNumEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneNumEdit, 0);
			}
		}, 200);

		activateNumEdit = (EditText) findViewById(R.id.activate_num);
		retryView = (TextView) findViewById(R.id.retry);
		activateButton = findViewById(R.id.activate_button);
		findViewById(R.id.activate_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestActivateCode();
					}
				});
		nextView = (RelativeLayout) findViewById(R.id.next);

		nextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isValid checks only trimmed lengths, and the values are passed on untrimmed,
				// exactly as typed.
				if (isValid()) {
					
					ActivityUtility.gotoRequestActivateActivity(RequestRegisterActivity.this,
							phoneNumEdit.getText().toString(), activateNumEdit.getText().toString(),
							ACTIVITY_REQCODE_ACTIVATE);
				}

			}
		});
		registerTipView = (TextView)findViewById(R.id.register_tip);
		try 
		{
			String tipsStr = getResources().getString(
					R.string.register_tips);
			SpannableString ss = new SpannableString(tipsStr);
			// The span runs from character 13 to the end of the tip string; if the string were
			// shorter, setSpan would throw and the empty catch below would leave the tip view
			// unchanged.
			ss.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.BLUE);
					ds.setUnderlineText(true);
				}
				@Override
				public void onClick(View widget) 
				{
					ActivityUtility.gotoAnnouncementActivity(context);
				}
			}, 13, tipsStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 0x000000 has alpha 0, so tapping the link shows a fully transparent highlight.
			registerTipView.setHighlightColor(0x000000);
			registerTipView.setText(ss);
			// LinkMovementMethod is what routes taps on the text to the ClickableSpan.
			registerTipView.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
		catch (Exception e) 
		{
	
		}	
		
	}

	/**
	 * Only minimum trimmed lengths are checked: at least 11 characters for the phone and at least
	 * 6 for the code, so a 12-character phone entry or non-digit characters still pass.
	 */
	private boolean isValid() {
		if (phoneNumEdit.getText().toString().trim().length() < 11) {
			Toast.makeText(context, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (activateNumEdit.getText().toString().trim().length() < 6) {
			Toast.makeText(context, "请输入6位验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private void requestActivateCode() {
		// The countdown check comes first, then the number format; only when both pass is a
		// request sent.
		if (isCountingNum) {
			Toast.makeText(this, "验证码已发送,请注意短信查收.", Toast.LENGTH_SHORT).show();
		} else if (!isPhoneNumValid(phoneNumEdit.getText().toString())) {
			Toast.makeText(this, R.string.register_username_err,
					Toast.LENGTH_SHORT).show();
		} else {
			// A new Handler is made per request on the UI thread, where this click runs. msg.what
			// carries the seconds left: nonzero shows the retry text, greys the button and sets
			// isCountingNum; 0 hides the text, restores the button and clears the flag.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what != 0) {
						retryView.setText(String.format("(%s秒后重试)",
								String.valueOf(msg.what % 60)));
						retryView.setVisibility(View.VISIBLE);
						activateButton
								.setBackgroundResource(R.drawable.icon_circular_pressed);
						isCountingNum = true;
					} else {
						retryView.setText("(60秒后重试)");
						retryView.setVisibility(View.GONE);
						activateButton.setBackgroundResource(R.drawable.jxe);
						isCountingNum = false;
					}

				}
			};

			// Created here but started only from the success callback. It sleeps 1 s before each
			// message, so the display goes 59, 58 … 1, and the finally block posts 0 to end the
			// countdown even if the sleep is interrupted.
			final Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						int counter = 59;
						while (counter > 0) {
							Thread.sleep(1000);
							handler.sendEmptyMessage(counter--);
						}
					} catch (Exception e) {

					} finally {
						handler.sendEmptyMessage(0);
					}
				}
			};

			// The dialog is shown before sending and dismissed in both callbacks; dismissDialog
			// throws IllegalArgumentException if no dialog was shown for that id, hence the empty
			// catches.
			showDialog(DIALOG_REQUEST_ACTIVATE_CODE);
			getScheduler().sendOperation(
					new RequestActivateCodeOperation(phoneNumEdit.getText()
							.toString(),
							new WebOperation.WebOperationCallback() {

								@Override
								public void operationExecutedSuccess(
										WebOperation operation,
										WebOperation.WebOperationRequestResult data) {
									try {
										RequestRegisterActivity.this
												.dismissDialog(DIALOG_REQUEST_ACTIVATE_CODE);
									} catch (IllegalArgumentException e) {

									}
									// A null response goes through the failure path with a null
									// exception, which shows the failure dialog with an empty
									// message.
									RequestRegisterOperation.RegisterResult result = (RequestRegisterOperation.RegisterResult) data
											.getResponseContent();
									if (null == result) {
										operationExecutedFailed(operation, null);
									} else {
										// Any server message is toasted first. Then only result
										// "1" or "3" starts the countdown; "0" shows the generic
										// request error, "2" says the number is already
										// registered, and other values add nothing.
										if (!TextUtils.isEmpty(result.message)) {
											Toast.makeText(context,
													result.message,
													Toast.LENGTH_SHORT).show();
										}
										if (result.result.equals("0")) {
											Toast.makeText(
													context,
													context.getResources()
															.getString(
																	R.string.request_error),
													Toast.LENGTH_SHORT).show();
											
										} else if (result.result.equals("1")){  //发送验证码
											Toast.makeText(context,
													"已发送验证码,请注意查收.",
													Toast.LENGTH_SHORT).show();
											thread.start();
										}
										else if (result.result.equals("2")){   //手机号已注册
											Toast.makeText(context,
													"该手机号已经注册.",
													Toast.LENGTH_SHORT).show();											
										}
										else if (result.result.equals("3")){
											Toast.makeText(context,
													"已发送验证码,请注意查收.",
													Toast.LENGTH_SHORT).show();	
											thread.start();
										}

									}

								}

								@Override
								public void operationExecutedFailed(
										WebOperation operation,
										Exception exception) {
									try {
										RequestRegisterActivity.this
												.dismissDialog(DIALOG_REQUEST_ACTIVATE_CODE);
									} catch (IllegalArgumentException e) {

									}
									// The message is the exception's toString, or empty when
									// called with null from the success path.
									new AlertDialog.Builder(context)
											.setTitle("注册失败,请重试.")
											.setMessage(exception == null ? "" : exception.toString())
											.setPositiveButton("确定", null)
											.show();
								}
							}));
		}
	}

	/**
	 * True only for exactly 11 ASCII digits: "12345678901" passes, while "1234567890a" or a
	 * 10-digit string fails. A null argument throws NullPointerException.
	 */
	public static boolean isPhoneNumValid(String name) {
		if (name.length() == 11) {
			for (int i = 0; i < 11; i++) {
				if (name.charAt(i) < '0' || name.charAt(i) > '9') {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_REQUEST_ACTIVATE_CODE:
			dialog = CustomDialog
					.show(this, getString(R.string.requesting_activate),
							false, null);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/*
	 * ActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and super.onActivityResult is called only in this branch. A
		// successful activate step makes this screen return RESULT_OK too and finish.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQCODE_ACTIVATE:
				setResult(RESULT_OK);
				this.finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
