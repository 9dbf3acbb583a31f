/*
 * Base class for login screens: it sets no layout of its own, and subclasses call login with an
 * account type and the entered credentials. login checks both fields, stores the credentials in
 * the shared User, shows a loading dialog and sends the login operation. The reply goes to
 * onLoginSucceded or onLoginFailed, and subclasses can override either. A parsed reply with result
 * "1" is saved in User and ends the screen with RESULT_OK.
 */
package com.galvevia.Activities.Account;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestLoginOperation;
import com.galvevia.R;
import com.galvevia.User.User;

public class LoginActivity extends MXingNetworkActivity
{
    /**
     * Dialog ids, protected so that subclasses can show them; onCreateDialog below builds both.
     */
    protected static final int DIALOG_LOGIN = 1;
    protected static final int DIALOG_THIRD_ACCOUNT_LOADING = 2;

    /**
     * Empty means null or zero length, so input made only of spaces still goes to the server. The
     * username hint is a short toast and the password hint a long one.
     */
    protected void login(int accountType, String username, String password)
    {
        if (TextUtils.isEmpty(username))
        {
            Toast.makeText(this, R.string.login_username_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        else if (TextUtils.isEmpty(password))
        {
            Toast.makeText(this, R.string.login_password_hint, Toast.LENGTH_LONG).show();
            return;
        }

        showDialog(DIALOG_LOGIN);

        // Credentials are saved before the server replies, so they remain stored even when the
        // login fails; the password only in memory, never in the preferences.
        User.getUser(this).setPhoneNum(username);
        User.getUser(this).setPassword(password);
        User.getUser(this).setAccountType(accountType);

        getScheduler().sendOperation(new RequestLoginOperation(username, password, new WebOperation.WebOperationCallback()
        {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result)
            {
                // The login dialog is dismissed here once a reply arrives. A null parsed reply is
                // then handled as a failure with no exception, which shows the default network
                // error.
                dismissDialog(DIALOG_LOGIN);

                RequestLoginOperation.LoginResult loginResult = (RequestLoginOperation.LoginResult) result.getResponseContent();

                if (loginResult == null)
                {
                    operationExecutedFailed(op, null);
                }
                else
                {
                    onLoginSucceded(loginResult);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception ex)
            {
                onLoginFailed(ex);
            }
        }));
    }

    /**
     * Runs after the loading dialog is gone. Any server message is toasted first, so two toasts
     * may queue. Result "1" stores the whole LoginResult in User and returns RESULT_OK; "2" means
     * a wrong username or password and keeps the screen open; any other code shows a generic
     * failure.
     */
    protected void onLoginSucceded(RequestLoginOperation.LoginResult loginResult)
    {
        if (!TextUtils.isEmpty(loginResult.message))
        {
            Toast.makeText(this, loginResult.message, Toast.LENGTH_SHORT).show();
        }

        if (loginResult.result.equals("1"))
        {
            User.getUser(this).setLoginResult(loginResult);

            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
        else if (loginResult.result.equals("2"))
        {
            Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only an HTTP 401 from the operation is reported as a bad username; any other exception,
     * including null, shows the default network error.
     */
    protected void onLoginFailed(Exception ex)
    {
        dismissDialog(DIALOG_LOGIN);

        if (ex instanceof WebOperation.WebOperationHttpException)
        {
            WebOperation.WebOperationHttpException httpException = (WebOperation.WebOperationHttpException) ex;

            if (httpException.getHttpCode() == 401)
            {
                Toast.makeText(this, R.string.username_error, Toast.LENGTH_LONG).show();
                return;
            }
        }

        Toast.makeText(this, R.string.default_network_error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
        // Each id gets its own message text, and any other id goes to the base implementation.
        case DIALOG_LOGIN:
            dialog = CustomDialog.show(this, getString(R.string.loggingin_hint), true, null);
            break;
        case DIALOG_THIRD_ACCOUNT_LOADING:
            dialog = CustomDialog.show(this, getString(R.string.loading), true, null);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }
}
