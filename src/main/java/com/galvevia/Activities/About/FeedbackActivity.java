/*
 * Collects free-text feedback and an optional contact field, sends them with the stored user's
 * phone number through the base activity's scheduler, and closes once the server confirms. The
 * submit button calls submit, which runs isValid first, so only non-blank content is sent. A modal
 * loading dialog, built lazily by onCreateDialog, stays up until either callback of the network
 * operation dismisses it.
 */
package com.galvevia.Activities.About;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestFeedbackOperation;
import com.galvevia.R;
import com.galvevia.User.User;

public class FeedbackActivity extends MXingNetworkActivity
{
    /**
     * Dialog id passed to showDialog and dismissDialog; onCreateDialog maps it to the loading
     * dialog.
     */
    private static final int DIALOG_LOADING = 1;

    private TextView contentView;
    private TextView contactView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.feedback_view);
        navigationBar.setTitle("意见反馈");

        this.contentView = (TextView) findViewById(R.id.content);
        this.contactView = (TextView) findViewById(R.id.contact);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
    }

    /**
     * Both values are trimmed before sending, so input made only of spaces counts as empty
     * content, and a padded contact is sent without its spaces. The contact itself is never
     * checked and may be sent empty.
     */
    private void submit()
    {
        if (isValid())
        {
            String content = contentView.getText().toString().trim();
            String contact = contactView.getText().toString().trim();
            String phoneNum = User.getUser(context).getPhoneNum();

            showDialog(DIALOG_LOADING);

            getScheduler().sendOperation(new RequestFeedbackOperation(content, contact, phoneNum,
                    new WebOperation.WebOperationCallback()
                    {
                        @Override
                        public void operationExecutedSuccess(WebOperation op,
                                WebOperation.WebOperationRequestResult result)
                        {
                            dismissDialog(DIALOG_LOADING);

                            // The server answers with a bare string, and only exactly "1" counts
                            // as accepted. Null or any other text, such as "0", leaves the screen
                            // open with a retry message, so the typed text is kept.
                            String data = (String) result.getResponseContent();

                            if (data != null && data.equals("1"))
                            {
                                Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            else
                            {
                                Toast.makeText(context, "提交失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void operationExecutedFailed(WebOperation op, Exception ex)
                        {
                            // Transport errors show the shared network error text, not the
                            // exception itself.
                            dismissDialog(DIALOG_LOADING);

                            Toast.makeText(context, R.string.default_network_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }));
        }
    }

    private boolean isValid()
    {
        String content = contentView.getText().toString().trim();

        if (content.length() == 0)
        {
            Toast.makeText(context, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_LOADING:
                // Built by the framework on the first showDialog for this id and reused after
                // that; any other id goes to the base implementation.
                dialog = CustomDialog.show(this, getString(R.string.loading), true, null);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
}
