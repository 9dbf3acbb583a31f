/*
 * Lets the user rate the doctor of a problem with one of three choices plus an optional text
 * comment, then sends the rating to the server. onCreate wires the navigation bar's submit button
 * and the three choice views, and each choice click sets the shared star field. submit refuses to
 * send until star has been set, then shows a progress dialog and sends a
 * RequestAssessDoctorOperation whose callback dismisses that dialog. On a result of "1" the
 * activity finishes with RESULT_OK.
 */
package com.galvevia.Activities.Problem;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestAssessDoctorOperation;
import com.galvevia.R;
import com.galvevia.User.User;

/**
 * 评价医生.
 */
public class AssessDoctorActivity extends MXingNetworkActivity {

    /**
     * Intent extra key under which the caller passes the problem id that onCreate reads and submit
     * sends.
     */
    public final static String EXTRAS_PROBLEM_ID = "problem_id";

    /**
     * Id shared by showDialog, dismissDialog and onCreateDialog for the progress dialog.
     */
    private final static int DIALOG_SUBMITTING = 1;

    private EditText contentView;
    private String problemId;
    /**
     * -1 means nothing chosen yet; a choice click sets 1, 3 or 5, and submit blocks while it stays
     * -1.
     */
    private int star = -1;

    /**
     * Choice views in order; the index maps to a star value: 0 gives 1, 1 gives 3, 2 gives 5.
     */
    private static final int[] itemIds = new int[]{
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
    };

    private static final int[] contentIds = new int[]{
            R.id.content_1,
            R.id.content_2,
            R.id.content_3,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.assess_doctor_view);

        navigationBar.setTitle("评价医生");

        navigationBar.setRightButton("提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        this.problemId = this.getIntent().getStringExtra(EXTRAS_PROBLEM_ID);

        contentView = (EditText) findViewById(R.id.content);

        for (int i = 0; i < itemIds.length; i++) {
            // Final copy of the loop index so each listener knows which choice it belongs to.
            final int position = i;

            findViewById(itemIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks all choices so that only the clicked one stays selected; for example,
                    // clicking the second item selects it, deselects the other two and sets star
                    // to 3.
                    for (int j = 0; j < itemIds.length; j++) {
                        if (j == position) {
                            findViewById(itemIds[j]).setSelected(true);
                            if (position == 0) {
                                star = 1;
                            } else if (position == 1) {
                                star = 3;
                            } else {
                                star = 5;
                            }
                        } else {
                            findViewById(itemIds[j]).setSelected(false);
                        }
                    }
                }
            });
        }
    }

    private void submit() {
        if (star == -1) {
            Toast.makeText(context, "请选择对医生的评价", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the request starts; both callback paths dismiss it.
        showDialog(DIALOG_SUBMITTING);
        String userId = User.getUser(context).getUserId();
        String comment = contentView.getText().toString().trim();

        // Sends the problem id, the current user's id, the star value and the trimmed comment,
        // which may be empty.
        getScheduler().sendOperation(new RequestAssessDoctorOperation(problemId, userId, star, comment, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult data) {
                dismissDialog(DIALOG_SUBMITTING);

                RequestAssessDoctorOperation.AssessDoctorResult requestedData = (RequestAssessDoctorOperation.AssessDoctorResult) data.getResponseContent();
                if (requestedData == null) {
                    // A missing response body goes through the failure path, so the dialog is
                    // still dismissed and the network error toast is shown.
                    operationExecutedFailed(op, null);
                } else {
                    // Any server message is shown first, followed by the success or failure toast
                    // below.
                    if (!TextUtils.isEmpty(requestedData.message)) {
                        Toast.makeText(context, requestedData.message, Toast.LENGTH_SHORT).show();
                    }

                    // Result "1" counts as success; RESULT_OK lets the calling activity know a
                    // rating was saved.
                    if (requestedData.result.equals("1")) {
                        Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception e) {
                dismissDialog(DIALOG_SUBMITTING);
                Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    protected android.app.Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_SUBMITTING:
                // The Activity creates this dialog once per id and reuses it on later showDialog
                // calls.
                return CustomDialog.show(this, getString(R.string.submitting), true, null);
            default:
                return super.onCreateDialog(id);
        }
    }
}
