/*
 * Submits a new problem. It reads the text, age, sex and a list of media items from the launching
 * intent, uploads each local image not yet marked uploaded, then sends one create-problem request
 * that carries the list with its remote URIs. Uploads run one at a time: submit starts the first
 * pending upload and returns, and that upload's handler, back on the UI thread, marks the item and
 * calls submit again. The request is therefore sent only once no item is pending. The dialog, info
 * text, title and tip view then show the outcome; on failure the activity finishes, and after
 * success Back opens the tab host instead.
 */
package com.galvevia.Activities.Problem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.MXingLog;
import com.galvevia.Model.ContentType;
import com.galvevia.Model.MediaURIUpload;
import com.galvevia.Model.MediaURIUploadSerializableData;
import com.galvevia.Network.MediaUploadClient;
import com.galvevia.Network.UploadException;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestCreateProblemOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class CreateProblemResultActivity extends MXingNetworkActivity
{
	/**
	 * Extras key for the problem text; AGE and SEX below are keys read the same way, as strings.
	 */
	public static final String CONTENT = "content";

	public static final String AGE = "age";

	public static final String SEX = "sex";

	private static final int DIALOG_SUBMIT = 1;

	/**
	 * Extras key for a MediaURIUploadSerializableData whose mediaList becomes mediaUploadList;
	 * onCreate requires it to be present.
	 */
	public static final String MEDIA_URI = "media_uri";

	/**
	 * Items to upload. The upload handler fills in each item's uploaded flag and remote URI, and
	 * the whole list is passed to the create request.
	 */
	private ArrayList<MediaURIUpload> mediaUploadList;

	private String content;

	private View tipView;

	private String age;

	private String sex;

	/**
	 * Makes submit show the progress dialog only on its first entry, not on every re-entry after
	 * an upload.
	 */
	private boolean isUploading = false;

	private TextView infoText;

	/**
	 * One client reused by every upload thread; uploads never overlap, because the next one starts
	 * only after the previous handler ran.
	 */
	private final MediaUploadClient uploader = new MediaUploadClient();

	/**
	 * The literal the upload thread reports when uploadFile did not return, because an exception
	 * left the thread's initial value in place.
	 */
	private static final String INVALID_REMOTE_URI = "null";

	private Context context;

	/**
	 * Set only after the server reports result "1"; it switches Back from its default behaviour to
	 * opening the tab host.
	 */
	private boolean isSubmitSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_problem_result_view);

		context = this;

		// get the data from activity
		Bundle data = getIntent().getExtras();
		// The extras are dereferenced directly, so the launching intent must carry them, including
		// the MEDIA_URI entry read below.
		content = data.getString(CONTENT);
		age = data.getString(AGE);
		sex = data.getString(SEX);

		MediaURIUploadSerializableData uploadList = (MediaURIUploadSerializableData) data
				.getSerializable(MEDIA_URI);
		mediaUploadList = uploadList.mediaList;
		MXingLog.log("meduplad", String.valueOf(mediaUploadList.size()));

		showDialog(DIALOG_SUBMIT);
		infoText = (TextView) findViewById(R.id.info);
		infoText.setText(getResources().getString(
				R.string.create_problem_progress_1));

		navigationBar.setTitle("\u6b63\u5728\u63d0\u4ea4");

		tipView = findViewById(R.id.tip_view);
		// Hidden until a successful submit makes it visible; tapping it then opens the tab host at
		// index 4.
		tipView.setVisibility(View.GONE);
		tipView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityUtility
						.gotoTabHostActivity(context, 4);
			}
		});
		// Starts the upload chain; with an empty media list this goes straight to the create
		// request.
		submit(true);
	}

	/**
	 * Re-entered after each finished upload. With isHasPicture true it looks for the first item
	 * not yet uploaded; if one exists it starts that upload and returns, otherwise it sends the
	 * create request. For three images the method runs four times: three times to start uploads
	 * and a fourth time to send the request.
	 */
	private void submit(boolean isHasPicture)
	{
		// show the submitting dialog once, before the first upload
		if (isHasPicture)
		{
			if (!isUploading)
			{
				isUploading = true;
				showDialog(DIALOG_SUBMIT);
			}

			// upload the images one by one, each finished upload calls submit again
			for (int i = 0; i < mediaUploadList.size(); i++)
			{
				if (!mediaUploadList.get(i).getIsUploaded())
				{
					uploadImage(i);
					return;
				}
			}
		}

		User u = User.getUser(this);
		String userId = u.getUserId();

		// An empty user id ends the screen with a failure toast and sends nothing.
		if (TextUtils.isEmpty(userId))
		{
			Toast.makeText(this, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		getScheduler().sendOperation(
				new RequestCreateProblemOperation(userId, content, age, sex,
						mediaUploadList, new WebOperation.WebOperationCallback()
						{
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperation.WebOperationRequestResult data)
							{
								dismissDialog(DIALOG_SUBMIT);
								// A null response body is routed to the failure callback, so both
								// paths share the same failure UI and finish().
								RequestCreateProblemOperation.CreateProblemResult result = (RequestCreateProblemOperation.CreateProblemResult) data
										.getResponseContent();
								if (result == null)
								{
									operationExecutedFailed(operation, null);
								}
								else
								{
									if (!TextUtils.isEmpty(result.message))
									{
										Toast.makeText(context,
												result.message,
												Toast.LENGTH_SHORT).show();
									}

									// The server signals success with result "1"; any other value
									// is a failure. Success keeps the activity open and reveals
									// the tip view, while failure finishes it.
									if (result.result.equals("1"))
									{
										Toast.makeText(context, "\u63d0\u4ea4\u6210\u529f.",
												Toast.LENGTH_SHORT).show();
										infoText.setText(context
												.getResources()
												.getString(
														R.string.create_problem_success));
										navigationBar.setTitle("\u63d0\u4ea4\u6210\u529f");
										isSubmitSuccess = true;
										tipView.setVisibility(View.VISIBLE);
									}
									else
									{
										infoText.setText(context
												.getResources()
												.getString(
														R.string.create_problem_fail));
										navigationBar.setTitle("\u63d0\u4ea4\u5931\u8d25");
										Toast.makeText(context, "\u63d0\u4ea4\u5931\u8d25.",
												Toast.LENGTH_SHORT).show();
										finish();
									}
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation, Exception exception)
							{
								infoText.setText(context
										.getResources()
										.getString(
												R.string.create_problem_fail));
								navigationBar.setTitle("\u63d0\u4ea4\u5931\u8d25");
								dismissDialog(DIALOG_SUBMIT);
								Toast.makeText(context,
										R.string.default_network_error,
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}));
	}

	/**
	 * Uploads one item on a background thread and returns the remote URI through a Handler. The
	 * Handler is created here, on the UI thread that calls submit, so handleMessage and the next
	 * submit run there too, and the list is only changed on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private void uploadImage(final int position)
	{
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String remoteUri = (String) msg.obj;
				if (remoteUri != null)
					if (remoteUri.equals(INVALID_REMOTE_URI))
					{
					}

				// change the status of this image, to mark it as uploaded
				mediaUploadList.get(position).setIsUploaded(true);
				MXingLog.log("imageLoaded", (String) msg.obj);
				// The item is marked uploaded and given whatever string arrived, including the
				// INVALID_REMOTE_URI literal after an exception, so the chain always advances to
				// the next item.
				mediaUploadList.get(position).setRemoteMediaUri((String) msg.obj);
				// Re-entering submit picks the next pending item, or sends the request once none
				// is left.
				submit(true);
			}
		};

		// start a thread to upload
		Thread imageLoaderThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Starts as the same literal as INVALID_REMOTE_URI; every catch below leaves it
				// unchanged, so a failed upload reports that literal rather than null.
				String remoteUri = "null";

				try
				{
					remoteUri = uploader.uploadFile(Uri
							.parse(mediaUploadList.get(position)
									.getLocalMeidaUri()), ContentType.IMAGE);
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (UploadException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.obj = remoteUri;
				// Posts the result to the handler's UI thread; the background thread itself never
				// touches views.
				handler.sendMessage(msg);
			}
		});
		imageLoaderThread.start();
	}

	/**
	 * Android creates each id's dialog here once and reuses it on later showDialog calls; only
	 * DIALOG_SUBMIT is built locally.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_SUBMIT:
				dialog = CustomDialog
						.show(this, getString(R.string.submitting), false, null);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public void onBackPressed()
	{
		// After a successful submit, Back opens the tab host at index 1 instead of returning to
		// the form; before that it behaves as usual.
		if (isSubmitSuccess)
		{
			ActivityUtility.gotoTabHostActivity(this,
					1);
		}
		else
			super.onBackPressed();
	}
}
