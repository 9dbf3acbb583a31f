/*
 * Shows one doctor's profile. It reads a doctor id from the intent extras, fetches the details
 * with a single request while a loading dialog is up, and fills the layout from the returned
 * Doctor. A missing or empty id, a result other than "1", or a network failure only shows a toast
 * and leaves the layout as inflated.
 */
package com.galvevia.Activities.Problem;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.Doctor;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetDoctorDetailOperation;
import com.galvevia.R;
import com.galvevia.View.WebImageView;

public class DoctorDetailActivity extends MXingNetworkActivity
{

	/**
	 * Extras key for the doctor id; if the id is absent or empty, no request is sent.
	 */
	public static final String EXTRAS_DOCTOR_ID = "doctor_id";

	private static final int DIALOG_LOADING = 1;

	private String doctorId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doctor_detail_view);

		navigationBar.setTitle("\u533b\u751f\u8be6\u60c5");

		Bundle bundle = getIntent().getExtras();
		// Both a null bundle and a missing key fall back to an empty id, which the check below
		// treats as unusable.
		if (bundle != null && bundle.containsKey(EXTRAS_DOCTOR_ID))
		{
			doctorId = bundle.getString(EXTRAS_DOCTOR_ID);
		}
		else
		{
			doctorId = "";
		}

		// load the doctor info data from server
		if (!TextUtils.isEmpty(doctorId))
		{
			showDialog(DIALOG_LOADING);
			getScheduler().sendOperation(
					new GetDoctorDetailOperation(doctorId,
							new WebOperation.WebOperationCallback()
							{
								@Override
								public void operationExecutedSuccess(
										WebOperation operation,
										WebOperation.WebOperationRequestResult data)
								{
									// Dismissed first, so the dialog goes away whether or not the
									// result can be shown.
									dismissDialog(DIALOG_LOADING);
									GetDoctorDetailOperation.DoctorDetailResult result = (GetDoctorDetailOperation.DoctorDetailResult) data
											.getResponseContent();
									// Null content or any result other than "1" is treated as a
									// failed load.
									if (result != null
											&& result.result.equals("1"))
									{
										createDoctorView(result.doctor);
									}
									else
									{
										Toast.makeText(context, "\u83b7\u53d6\u6570\u636e\u5931\u8d25",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void operationExecutedFailed(
										WebOperation operation,
										Exception exception)
								{
									dismissDialog(DIALOG_LOADING);
									Toast.makeText(context,
											R.string.default_network_error,
											Toast.LENGTH_SHORT).show();
								}
							}));
		}
		else
		{
			Toast.makeText(context, "\u83b7\u53d6\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the layout from a Doctor. Name, title and hospital are always set. The avatar falls
	 * back to a bundled default drawable when its URL is empty, and the good-at and info sections
	 * hide their whole container view when their text is empty.
	 */
	private void createDoctorView(Doctor doctor)
	{
		// The title keeps its initial text when the name is empty.
		if (!TextUtils.isEmpty(doctor.getDoctorName()))
			navigationBar.setTitle(doctor.getDoctorName());

		WebImageView avatarView = (WebImageView) findViewById(R.id.avatar);
		if (TextUtils.isEmpty(doctor.getDoctorAvatar()))
		{
			avatarView.setImageResource(R.drawable.icon_doc_default_avatar);
		}
		else
		{
			// For a remote avatar, the view is set to circular with update and encryption turned
			// off before ImageLoader is asked to show it, so these flags must be set before
			// showImage.
			avatarView.setIsNeedUpdate(false);
			avatarView.setNeedEncrypt(false);
			avatarView.setIsCircular(true);
			avatarView.setImageURL(doctor.getDoctorAvatar());
			ImageLoader.getInstance(context).showImage(avatarView);
		}

		TextView doctorNameView = (TextView) findViewById(R.id.doctor_name);
		doctorNameView.setText(doctor.getDoctorName());

		TextView doctorTitleView = (TextView) findViewById(R.id.doctor_title);
		doctorTitleView.setText(doctor.getDoctorTitle());

		TextView hospitalView = (TextView) findViewById(R.id.hospital);
		hospitalView.setText(doctor.getHospital());

		if (TextUtils.isEmpty(doctor.getGoodAt()))
		{
			View goodAtView = findViewById(R.id.good_at_view);
			goodAtView.setVisibility(View.GONE);
		}
		else
		{
			TextView goodAt = (TextView) findViewById(R.id.good_at);
			goodAt.setText(doctor.getGoodAt());
		}

		if (TextUtils.isEmpty(doctor.getInfo()))
		{
			View infoView = findViewById(R.id.info_view);
			infoView.setVisibility(View.GONE);
		}
		else
		{
			TextView info = (TextView) findViewById(R.id.info);
			info.setText(doctor.getInfo());
		}
	}

	/**
	 * Android calls this once per id and reuses the dialog on later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_LOADING:
				dialog = CustomDialog.show(this, getString(R.string.loading),
						false, null);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
}
