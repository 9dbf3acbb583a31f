/*
 * Lets a logged-in user change their password. The navigation bar's right button runs submit,
 * which checks the new password and its confirmation locally and then sends the old password, the
 * new password and the stored phone number as a RequestChangePasswordOperation through the
 * activity's scheduler. A managed progress dialog, built in onCreateDialog, is shown before the
 * request and dismissed in both callbacks. When the server answers "1", the activity returns
 * RESULT_OK to its caller and closes; otherwise it stays open and shows a failure toast.
 */
package com.galvevia.Activities.UserCenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestChangePasswordOperation;
import com.galvevia.R;
import com.galvevia.User.User;

public class ChangePasswordActivity extends MXingNetworkActivity
{
    /**
     * Kept so the anonymous callbacks can show toasts, since inside them "this" is the callback
     * object, not the activity.
     */
    private Context context;
    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText checkPasswordView;
    /**
     * Id passed to showDialog and dismissDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_CHANGE_PASSWORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_password_view);
        navigationBar.setTitle("密码修改");

        context = this;

        oldPasswordView = (EditText)findViewById(R.id.old_password);
        newPasswordView = (EditText)findViewById(R.id.new_password);
        checkPasswordView = (EditText)findViewById(R.id.check_new_password);

        navigationBar.setRightButton("完成", new View.OnClickListener()
        {
            public void onClick(View v)
            {
                submit();
            }
        });
    }

    /**
     * Checks only the new password and its confirmation, each after trimming, and shows a toast
     * for the first rule that fails. For example, "  abc123 " trims to "abc123" with length 6,
     * which passes the 6 to 12 range. The length of the new field is checked before the
     * confirmation's length, and both before equality, so a short confirmation gives the length
     * message rather than the mismatch message.
     */
    private boolean isValid()
    {
        boolean valid = false;

        String newPassword = newPasswordView.getText().toString().trim();
        String checkPassword = checkPasswordView.getText().toString().trim();

        if (newPassword.length() < 6 || newPassword.length() > 12)
        {
            Toast.makeText(this, "密码长度为6～12位", Toast.LENGTH_SHORT).show();
        }
        else if (checkPassword.length() < 6 || checkPassword.length() > 12)
        {
            Toast.makeText(this, "密码长度为6～12位", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (!newPassword.equals(checkPassword))
            {
                Toast.makeText(this, "密码前后不一致", Toast.LENGTH_SHORT).show();
            }
            else
            {
                valid = true;
            }
        }

        return valid;
    }

    private void submit()
    {
        if (isValid())
        {
            // The old password is only trimmed and has no local check; the phone number comes from
            // the cached User and identifies the account to the server.
            String oldPassword = oldPasswordView.getText().toString().trim();
            String newPassword = newPasswordView.getText().toString().trim();
            String phoneNumber = User.getUser(this).getPhoneNum();

            // Shown before sending so that whichever callback runs can dismiss it.
            showDialog(DIALOG_CHANGE_PASSWORD);

            getScheduler().sendOperation(
                        new RequestChangePasswordOperation(oldPassword, newPassword, phoneNumber, new WebOperation.WebOperationCallback()
                            {
                                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data)
                                {
                                    dismissDialog(DIALOG_CHANGE_PASSWORD);

                                    RequestChangePasswordOperation.ChangePasswordResult result = (RequestChangePasswordOperation.ChangePasswordResult)data.getResponseContent();

                                    // A reply with no parsed content is treated as a network
                                    // failure, so the user sees the default network error toast.
                                    if (result == null)
                                    {
                                        operationExecutedFailed(operation, null);
                                    }
                                    else
                                    {
                                        // A non-empty server message is shown first, and the
                                        // success or failure toast follows it, so two toasts can
                                        // appear in a row.
                                        if (!TextUtils.isEmpty(result.message))
                                        {
                                            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                                        }
                                        if (result.result.equals("1"))
                                        {
                                            Toast.makeText(context, "修改成功!", Toast.LENGTH_SHORT).show();

                                            // RESULT_OK tells the starting activity that the
                                            // change succeeded before this screen closes.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                        else
                                        {
                                            Toast.makeText(context, "修改失败!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                public void operationExecutedFailed(WebOperation operation, Exception exception)
                                {
                                    dismissDialog(DIALOG_CHANGE_PASSWORD);

                                    Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                                }
                            }));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            // Built the first time showDialog uses this id; it shows the updating text with the
            // flag set to true.
            case DIALOG_CHANGE_PASSWORD:
                dialog = CustomDialog.show(this, getString(R.string.updating), true, null);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
}
