/*
 * Screen where a new account sets its password after activation. It reads a phone number and an
 * activation code from the launching intent, checks the password and its confirmation, and sends
 * all three through the scheduler as a RequestActivateOperation. A progress dialog covers the
 * request and is dismissed in both callbacks. Only result code "1" stores the account in User and
 * closes the screen with RESULT_OK; other outcomes leave it open so the user can retry.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestActivateOperation;
import com.galvevia.R;
import com.galvevia.User.User;

import java.util.Timer;
import java.util.TimerTask;

public class RequestActivateActivity extends MXingNetworkActivity {
	/**
	 * Id shared by showDialog, dismissDialog and the switch in onCreateDialog.
	 */
	private static final int DIALOG_SUBMIT = 1;
	/**
	 * Intent extra keys. The caller must set both, since onCreate reads them from the extras
	 * bundle without a null check on the bundle.
	 */
	public static final String EXTRAS_PHONE_NUM = "extras_phone_num";
	public static final String EXTRAS_ACTIVATE_NUM = "extras_activate_num";
	
	private Context context;
	private String activateNumber;
	private String phoneNumber;
	private EditText passwordView;
	private EditText rePasswordView;
	private ImageView viewPassword;
	private ImageView viewRepassword;
	/**
	 * True while the matching field shows plain text. The eye icon's click handler flips it.
	 */
	private boolean isShowPassword = false;
	private boolean isShowRePassword = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_activate_view);
		navigationBar.setTitle("设置密码");		
		context = this;
		
		Bundle extras = getIntent().getExtras();
		phoneNumber = extras.getString(EXTRAS_PHONE_NUM);
		activateNumber = extras.getString(EXTRAS_ACTIVATE_NUM);
		
		passwordView = (EditText)findViewById(R.id.password);	
		passwordView.setFocusable(true);
		passwordView.setFocusableInTouchMode(true);
		passwordView.requestFocus();
		// The keyboard request is deferred 200 ms on a Timer thread, after the focus request
		// above, so it targets the focused password field.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        InputMethodManager inputManager = (InputMethodManager) passwordView
		                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.showSoftInput(passwordView, 0);
		    }
		}, 200);
		rePasswordView = (EditText)findViewById(R.id.re_password);
		
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		viewPassword = (ImageView)findViewById(R.id.view_password);
		viewRepassword = (ImageView)findViewById(R.id.view_repassword);
		findViewById(R.id.view_password).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap flips between HideReturnsTransformationMethod (visible text) and
				// PasswordTransformationMethod (masked) and swaps the icon. For an 8-character
				// password the selection is set to index 8, after the last character.
				if(!isShowPassword){
					isShowPassword = true;
					viewPassword.setImageResource(R.drawable.icon_pwd_view_highlight);
					passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// 设定光标到密码最后
					CharSequence text = passwordView.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}else{
					isShowPassword = false;
					viewPassword.setImageResource(R.drawable.icon_pwd_view_normal);
					passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					// 设定光标到密码最后
					CharSequence text = passwordView.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		});
		// Same toggle as above, applied to the confirmation field with its own flag and icon.
		findViewById(R.id.view_repassword).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isShowRePassword){
					isShowRePassword = true;
					viewRepassword.setImageResource(R.drawable.icon_pwd_view_highlight);
					rePasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// 设定光标到密码最后
					CharSequence text = rePasswordView.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}else{
					isShowRePassword = false;
					viewRepassword.setImageResource(R.drawable.icon_pwd_view_normal);
					rePasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					// 设定光标到密码最后
					CharSequence text = rePasswordView.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		});
	}
	
	private void submit(){
		// isValid shows its own toast on failure, so an invalid form sends nothing and shows no
		// dialog.
		if(isValid()){
			showDialog(DIALOG_SUBMIT);	
			// Captured as final so the success callback stores exactly the password that was sent,
			// even if the field is edited while the request is running.
			final String password = passwordView.getText().toString();
			getScheduler().sendOperation(new RequestActivateOperation(phoneNumber, password, activateNumber, new WebOperation.WebOperationCallback(){
                @Override
                public void operationExecutedSuccess(WebOperation operation,
                        WebOperation.WebOperationRequestResult data) {
                    // the dialog may already be gone
					try {
						dismissDialog(DIALOG_SUBMIT);
					} catch (IllegalArgumentException e) {

					}

					RequestActivateOperation.ActivateResult result = (RequestActivateOperation.ActivateResult)data.getResponseContent();
					// Null response content is routed to the failure path with a null exception.
					// That path only dismisses the dialog and shows nothing.
					if(result == null){
						operationExecutedFailed(operation, null);
					}else{
						// Any server message is shown first. A code-specific toast may follow it.
						if(!TextUtils.isEmpty(result.message)){
							Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						}
						// Result codes: "0" means a wrong code, "1" means success, "2" means an
						// expired code. Any other value gets no code-specific toast.
						if(result.result.equals("0")){ 
							Toast.makeText(context, "验证码不正确.", Toast.LENGTH_SHORT).show();
						}else if(result.result.equals("1")){ 
							// Records the user id, phone number, password, account type 0 and the
							// logged-in flag, before the success toast and finish.
							User.getUser(context).setUserId(result.userId);
							User.getUser(context).setPhoneNum(phoneNumber);
							User.getUser(context).setPassword(password);
							User.getUser(context).setAccountType(0);
							User.getUser(context).setIsLoggedIn(true);
							Toast.makeText(RequestActivateActivity.this, R.string.register_succeed, Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else if(result.result.equals("2")){ 
							Toast.makeText(context, "验证码已过期,请重新获取激活码.", Toast.LENGTH_SHORT).show();
						}
					}
                }

                @Override
                public void operationExecutedFailed(WebOperation operation,
                        Exception exception) {
                    // the dialog may already be gone
					try {
						dismissDialog(DIALOG_SUBMIT);
					} catch (IllegalArgumentException e) {

					}

					// Only a non-null exception produces a toast, showing its toString text.
					if(exception != null){
						Toast.makeText(RequestActivateActivity.this, exception.toString(), Toast.LENGTH_SHORT).show();
					}
                }
			}));
		}
	}
	
	/**
	 * Checks run in order and the first failure returns after one toast. Both fields must be 6 to
	 * 12 characters inclusive, so 5 is rejected and 12 is accepted. They must then match exactly,
	 * which is case-sensitive.
	 */
	private boolean isValid(){
		String password = passwordView.getText().toString();
		String rePassword = rePasswordView.getText().toString();
		if(password.length() < 6 || password.length() > 12){
			Toast.makeText(this, "密码请输入6-12位", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(rePassword.length() < 6 || rePassword.length() > 12){
			Toast.makeText(this, "密码请输入6-12位", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!password.equals(rePassword)){
			Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The framework calls this the first time showDialog runs with an id. Ids other than
		// DIALOG_SUBMIT are passed to the superclass.
		switch (id) {
		case DIALOG_SUBMIT:
			dialog = CustomDialog.show(this, getString(R.string.submitting), false, null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
}
