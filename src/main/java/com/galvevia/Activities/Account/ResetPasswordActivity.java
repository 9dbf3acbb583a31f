/*
 * Sets a new password for a phone number and verification code received as intent extras. Each
 * password field has a toggle that switches it between masked and plain display. Submit validates
 * both fields, shows a progress dialog and sends a RequestResetPasswordOperation with the phone
 * number, the new password and the code. Only server result "1" finishes the screen with
 * RESULT_OK; other results only show messages and leave it open.
 */
package com.galvevia.Activities.Account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestResetPasswordOperation;
import com.galvevia.R;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends MXingNetworkActivity {
	private static final int DIALOG_SUBMIT = 1;

	/**
	 * Keys the launching code must set. onCreate reads them unchecked, so a missing extras bundle
	 * throws NullPointerException and a missing key yields null.
	 */
	public static final String EXTRAS_PHONE_NUM = "extras_phone_num";
	public static final String EXTRAS_ACTIVATE_NUM = "extras_activate_num";


	private Context context;
	private String phoneNumber;
	private String activateNumber;	

	private EditText passwordView;
	private EditText rePasswordView;
	
	/**
	 * false means the field was last set to masked, or has not been toggled yet; each toggle
	 * button flips its own flag.
	 */
	private boolean isShowPassword = false;
	private boolean isShowRePassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_activate_view);
		navigationBar.setTitle("重置密码");

		context = this;

		Bundle extras = getIntent().getExtras();
		phoneNumber = extras.getString(EXTRAS_PHONE_NUM);
		activateNumber = extras.getString(EXTRAS_ACTIVATE_NUM);
		
		passwordView = (EditText) findViewById(R.id.password);
		passwordView.setFocusable(true);
		passwordView.setFocusableInTouchMode(true);
		passwordView.requestFocus();
		// Requests the soft keyboard for the focused password field 200 ms later from a Timer
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) passwordView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(passwordView, 0);
			}
		}, 200);
		rePasswordView = (EditText) findViewById(R.id.re_password);
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		findViewById(R.id.view_password).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch swaps the transformation method and then puts the cursor back at the
				// end of the text.
				if(!isShowPassword)
				{
					isShowPassword = true;
					passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					CharSequence text = passwordView.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
				else
				{
					isShowPassword = false;
					passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    CharSequence text = passwordView.getText();
                    if (text instanceof Spannable) {
                       Spannable spanText = (Spannable)text;
                       Selection.setSelection(spanText, text.length());
                    }				
				}
			}
		});
		// Same toggle for the confirmation field, using its own flag.
		findViewById(R.id.view_repassword).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isShowRePassword)
				{
					isShowRePassword = true;
					rePasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					CharSequence text = rePasswordView.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}					
				}
				else
				{
					isShowRePassword = false;
					rePasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					CharSequence text = rePasswordView.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
				    }					
				}																							
			}
		});

	}

	private void submit() {
		// Nothing is sent unless isValid passes; the dialog shown here is dismissed in both
		// callbacks.
		if (isValid()) {
			showDialog(DIALOG_SUBMIT);

			// Only the first field is sent, untrimmed; the confirmation field matters only for the
			// equality check in isValid.
			String password = passwordView.getText().toString();
			
			getScheduler().sendOperation(
					new RequestResetPasswordOperation(phoneNumber, password, activateNumber,
							new WebOperation.WebOperationCallback() {

								@Override
								public void operationExecutedSuccess(
										WebOperation operation,
										WebOperation.WebOperationRequestResult data) {
									try {
										// dismissDialog throws IllegalArgumentException when no
										// dialog was shown for this id, so the catch is left
										// empty.
										dismissDialog(DIALOG_SUBMIT);
									} catch (IllegalArgumentException e) {
										
									}

									// A null response goes to the failure path with a null
									// exception, which shows an empty toast.
									RequestResetPasswordOperation.ResetPasswordResult result = (RequestResetPasswordOperation.ResetPasswordResult) data
											.getResponseContent();
									if (null == result) {
										operationExecutedFailed(operation,
												null);
									} else {
										if (!TextUtils
												.isEmpty(result.message)) {
											Toast.makeText(context,
													result.message,
													Toast.LENGTH_SHORT).show();
										}
										// Any server message was already toasted. "0" is shown as
										// a wrong code and "2" as an expired code; only "1" sets
										// RESULT_OK and finishes, and other values add nothing.
										if (result.result.equals("0")) {   //重置密码失败
											Toast.makeText(
													context,
													"验证码不正确",
													Toast.LENGTH_SHORT).show();
										} else if(result.result.equals("1")){  //重置密码成功
											Toast.makeText(
													context,
													"密码重置成功",
													Toast.LENGTH_SHORT).show();
											setResult(RESULT_OK);
											finish();
										}
										else if(result.result.equals("2")){  //验证码已过期
											Toast.makeText(
													context,
													"验证码已过期,请重新获取激活码.",
													Toast.LENGTH_SHORT).show();
										}
									}
								}

								@Override
								public void operationExecutedFailed(
										WebOperation operation,
										Exception exception) {
									try {
										dismissDialog(DIALOG_SUBMIT);
									} catch (IllegalArgumentException e) {
										
									}
									// Shows the exception's toString, or empty text when reached
									// from the success path with null.
									Toast.makeText(ResetPasswordActivity.this,
											exception == null ? "" : exception.toString(),
											Toast.LENGTH_SHORT).show();
								}
							}));
		}
	}

	/**
	 * Both fields must be 6 to 12 characters inclusive, counting spaces, and equal: "abc12" fails
	 * on length, and "abc123" with "abc124" fails the match. Each failure shows one toast and
	 * falls through to return false.
	 */
	private boolean isValid() {
		String password = passwordView.getText().toString();
		String rePassword = rePasswordView.getText().toString();
		if (password.length() < 6 || password.length() > 12) {
			Toast.makeText(this, "密码请输入6-12位", Toast.LENGTH_SHORT).show();
		} else if (rePassword.length() < 6 || rePassword.length() > 12) {
			Toast.makeText(this, "密码请输入6-12位", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(rePassword)) {
			Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SUBMIT:
			dialog = CustomDialog.show(this,
					getString(R.string.submitting), false, null);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	
}
