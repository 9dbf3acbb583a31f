/*
 * Drives the first step of password recovery: the user enters a phone number, requests an SMS
 * verification code, types the code and moves on to the reset-password screen. requestActivateCode
 * checks the number, shows a blocking dialog and sends the code request. On a "1" reply it starts
 * a 59-second countdown thread whose ticks reach the UI through a Handler. isCountingNum, set and
 * cleared by that Handler, refuses repeat requests while the countdown runs. When the reset screen
 * returns RESULT_OK, this screen passes RESULT_OK to its own caller and closes.
 */
package com.galvevia.Activities.Account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestFindPasswordActivateCodeOperation;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;

import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends MXingNetworkActivity
{
    /**
     * Holds this activity, assigned in onCreate, for the toasts and dialogs raised inside
     * callbacks.
     */
    private Context context;
    private EditText phoneNumEdit;
    private EditText activateNumEdit;
    private RelativeLayout nextView;
    private View activateButton;

    /**
     * 请求激活码后的回调
     */
    private Handler handler;

    /**
     * 正在等待发送短信的VIEW
     */
    private TextView retryView;

    /**
     * 记录当前的状态，是否正在处于计数期间
     */
    private boolean isCountingNum = false;

    /**
     * Request code for the reset-password screen, matched in onActivityResult.
     */
    private static final int ACTIVITY_REQCODE_ACTIVATE = 1;
    /**
     * Dialog id; it shares the value 1 with the request code, but dialog ids and request codes are
     * looked up separately.
     */
    private static final int DIALOG_REQUEST_ACTIVATE_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.find_password_view);
        navigationBar.setTitle("找回密码");
        navigationBar.setTitle("验证手机");

        this.context = this;
        phoneNumEdit = (EditText) findViewById(R.id.username);

        phoneNumEdit.setFocusable(true);
        phoneNumEdit.setFocusableInTouchMode(true);
        phoneNumEdit.requestFocus();
        // The keyboard is shown 200 ms later from the Timer's background thread, after focus has
        // been requested on the phone field above.
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) phoneNumEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneNumEdit, 0);
            }
        }, 200);

        activateNumEdit = (EditText) findViewById(R.id.activate_num);

        retryView = (TextView) findViewById(R.id.retry);

        // 获取激活验证码
        activateButton = findViewById(R.id.activate_button);
        findViewById(R.id.activate_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestActivateCode();
            }
        });

        // 下一步设置密码
        nextView = (RelativeLayout) findViewById(R.id.next);
        // The next step forwards the raw, untrimmed phone and code text together with the request
        // code, so the outcome comes back to onActivityResult.
        nextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isValid())
                {
                    ActivityUtility.gotoResetPasswordActivity(FindPasswordActivity.this,
                            phoneNumEdit.getText().toString(), activateNumEdit.getText().toString(),
                            ACTIVITY_REQCODE_ACTIVATE);
                }
            }
        });
    }

    /**
     * 检查是否正确输入信息
     */
    private boolean isValid()
    {
        // Only lengths are checked here, after trimming: any 11 or more characters pass as the
        // phone, and any 6 or more pass as the code. For example, "abcdefghijk" passes this check,
        // although isPhoneNumValid would reject it.
        if (phoneNumEdit.getText().toString().trim().length() < 11)
        {
            Toast.makeText(context, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (activateNumEdit.getText().toString().trim().length() < 6)
        {
            Toast.makeText(context, "请输入6位验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    private void requestActivateCode()
    {
        // 判断是否正在进行计数
        if (isCountingNum)
        {
            // While a countdown runs, the request is refused and no new Handler or thread is
            // created.
            Toast.makeText(this, "验证码已发送,请注意短信查收.", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (!isPhoneNumValid(phoneNumEdit.getText().toString()))
        {
            Toast.makeText(this, R.string.register_username_err, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new Handler is created on the UI thread for each request that passes the checks, and
        // the field keeps only the latest one, which the countdown thread posts to. Message what
        // carries the seconds left. Values 1 to 59 show the retry label with that number (59 % 60
        // is still 59) and the pressed background. A value of 0 restores the button, hides the
        // label and clears isCountingNum.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what != 0)
                {
                    retryView.setText(String.format("(%s秒后重试)", String.valueOf(msg.what % 60)));
                    retryView.setVisibility(View.VISIBLE);
                    activateButton.setBackgroundResource(R.drawable.icon_circular_pressed);
                    isCountingNum = true;
                }
                else
                {
                    retryView.setText("(60秒后重试)");
                    retryView.setVisibility(View.GONE);
                    activateButton.setBackgroundResource(R.drawable.jxe);
                    isCountingNum = false;
                }
            }
        };

        // The thread is built now but started only when the server confirms that the code was
        // sent. It posts 59, 58 … 1 one second apart, then 0 from the finally block, so the button
        // is restored even if a sleep is interrupted. The whole cycle takes about 59 seconds.
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    for (int i = 59; i > 0; i--)
                    {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(i);
                    }
                }
                catch (Exception e)
                {

                }
                finally
                {
                    handler.sendEmptyMessage(0);
                }
            }
        };

        showDialog(DIALOG_REQUEST_ACTIVATE_CODE);

        getScheduler().sendOperation(
                new RequestFindPasswordActivateCodeOperation(phoneNumEdit.getText().toString(),
                        new WebOperation.WebOperationCallback()
                        {
                            @Override
                            public void operationExecutedSuccess(WebOperation op,
                                    WebOperation.WebOperationRequestResult result)
                            {
                                // dismissDialog throws IllegalArgumentException when no dialog
                                // with that id was shown, so the exception is caught and ignored.
                                try
                                {
                                    dismissDialog(DIALOG_REQUEST_ACTIVATE_CODE);
                                }
                                catch (IllegalArgumentException e)
                                {
                                    // 有时会dismiss不存在的dialog
                                }

                                RequestFindPasswordActivateCodeOperation.FindPasswordActivateCodeResult res = (RequestFindPasswordActivateCodeOperation.FindPasswordActivateCodeResult) result
                                        .getResponseContent();

                                // A null parsed body is treated as a failure with no exception,
                                // which gives an alert with an empty message.
                                if (res == null)
                                {
                                    operationExecutedFailed(op, null);
                                }
                                else
                                {
                                    if (!TextUtils.isEmpty(res.message))
                                    {
                                        Toast.makeText(context, res.message, Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    // Result codes: "0" means the request was refused, and "1"
                                    // means the SMS was sent and the countdown begins. Any other
                                    // code shows only the server message, if there is one.
                                    if (res.result.equals("0"))
                                    {
                                        Toast.makeText(context, "操作失败，该手机号可能未注册",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    else if (res.result.equals("1"))
                                    {
                                        Toast.makeText(context, "已发送验证码,请注意查收.",
                                                Toast.LENGTH_SHORT).show();
                                        // 60秒，等待重试
                                        thread.start();
                                    }
                                }
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation op, Exception ex)
                            {
                                try
                                {
                                    dismissDialog(DIALOG_REQUEST_ACTIVATE_CODE);
                                }
                                catch (IllegalArgumentException e)
                                {
                                    // 有时会dismiss不存在的dialog
                                }

                                // Network failures and null bodies both end in a modal alert that
                                // shows the exception text when there is one.
                                new AlertDialog.Builder(context)
                                        .setTitle("注册失败,请重试.")
                                        .setMessage(ex != null ? ex.toString() : null)
                                        .setPositiveButton("确定", null).show();
                            }

                        }));
    }

    /**
     * Accepts exactly 11 characters, each an ASCII digit from '0' to '9'; a 10-character string,
     * or one containing a space or '+', returns false. The text is not trimmed, so a trailing
     * space after 11 digits makes the check fail.
     */
    public static boolean isPhoneNumValid(String username)
    {
        if (username.length() == 11)
        {
            for (int i = 0; i < 11; i++)
            {
                if (username.charAt(i) < '0' || username.charAt(i) > '9')
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
        case DIALOG_REQUEST_ACTIVATE_CODE:
            // Built on the first showDialog for this id; any other id goes to the base class.
            dialog = CustomDialog.show(this, getString(R.string.requesting_activate), false, null);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK replies are handled. For the reset request, this screen forwards
        // RESULT_OK to its caller and closes, so a completed reset unwinds both screens.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case ACTIVITY_REQCODE_ACTIVATE:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
