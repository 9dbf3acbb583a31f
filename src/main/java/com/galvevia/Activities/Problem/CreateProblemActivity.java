/*
 * Collects a free-consultation question (age, sex, detailed text) and up to nine images, then
 * hands it off either to a result screen or to a network request. Picked or captured images become
 * MediaURIUpload entries in mediaUploadList, and updateImageView redraws the nine fixed image
 * slots from that list after every add or delete. The plain submit validates the form and passes
 * the fields and image list on without uploading. The boolean submit uploads images one at a time
 * on background threads, each completion re-entering submit(true) until none remain, and then
 * sends a RequestCreateProblemOperation through the scheduler. isValid reads the form into the
 * content and age fields, so it must run before either submit path uses them.
 */
package com.galvevia.Activities.Problem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Dialog.SelectImageDialog;
import com.galvevia.ImagePick.FileTraversal;
import com.galvevia.ImagePick.ImagePickUtil;
import com.galvevia.MXing;
import com.galvevia.MXingLog;
import com.galvevia.Model.ContentType;
import com.galvevia.Model.MediaURIUpload;
import com.galvevia.Model.MediaURIUploadSerializableData;
import com.galvevia.Network.MediaUploadClient;
import com.galvevia.Network.NetworkConfig;
import com.galvevia.Network.UploadException;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperation.WebOperationCallback;
import com.galvevia.Network.WebOperation.WebOperationRequestResult;
import com.galvevia.Network.WebOperations.RequestCreateProblemOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.FileUtility;
import com.galvevia.Utility.MashupAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class CreateProblemActivity extends MXingNetworkActivity {

	/**
	 * Sex is sent as one of these two strings. The click handlers compare sex by reference against
	 * them, which works because sex is only ever assigned from these constants.
	 */
	private final static String CONSTANT_SEX_MAN = "1";
	private final static String CONSTANT_SEX_WOMAN = "0";

	/**
	 * Request codes that onActivityResult switches on to decide how to read the returned Intent.
	 */
	private final static int ACTIVITY_REQUEST_TAKE_PHOTO = 1;
	private final static int ACTIVITY_REQUEST_CHOOSE_PHOTO = 2;

	private final static int ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO = 3;

	/**
	 * Dialog ids passed to showDialog and dismissDialog and built in onCreateDialog.
	 */
	private final static int DIALOG_UPLOAD_IMAGE = 1;
	private final static int DIALOG_SUBMIT = 2;
	private final static int DIALOG_NEW_UPLOAD_IMAGE = 3;

	private EditText ageEdit;
	private EditText contentEdit;

	private LinearLayout topUploadImageView;
	private LinearLayout centerUploadImageView;
	private LinearLayout bottomUploadImageView;

	private InputMethodManager inputManager;

	private String content;
	private String age;
	private String sex = CONSTANT_SEX_MAN;

	private ImageView manSexRadio;
	private ImageView womanSexRadio;

	/**
	 * List order is slot order: entry i is drawn in slot i. addImage and selectPhoto keep the size
	 * at nine or fewer.
	 */
	private ArrayList<MediaURIUpload> mediaUploadList;

	/**
	 * Built lazily in selectPhoto and then reused, so the image directories are listed once per
	 * activity instance.
	 */
	private FileTraversal allFileTraversal;
	private ImagePickUtil imagePickUtil;

	private final MediaUploadClient uploader = new MediaUploadClient();

	/**
	 * Set on the first submit(true) so the progress dialog is shown once, not on every re-entry
	 * from an upload handler.
	 */
	private boolean isUploading = false;

	/**
	 * These five arrays are parallel: index i in each refers to the same slot. Each must hold
	 * exactly nine ids to match the loops that index them.
	 */
	private int[] uploadImageViewIds = { R.id.create_pro_image_view_1,
			R.id.create_pro_image_view_2, R.id.create_pro_image_view_3,
			R.id.create_pro_image_view_4, R.id.create_pro_image_view_5,
			R.id.create_pro_image_view_6, R.id.create_pro_image_view_7,
			R.id.create_pro_image_view_8, R.id.create_pro_image_view_9

	};

	private int[] uploadImageIds = { R.id.create_pro_image_1,
			R.id.create_pro_image_2, R.id.create_pro_image_3,
			R.id.create_pro_image_4, R.id.create_pro_image_5,
			R.id.create_pro_image_6, R.id.create_pro_image_7,
			R.id.create_pro_image_8, R.id.create_pro_image_9

	};

	private int[] deleteImageIds = { R.id.image_delete_btn_1,
			R.id.image_delete_btn_2, R.id.image_delete_btn_3,
			R.id.image_delete_btn_4, R.id.image_delete_btn_5,
			R.id.image_delete_btn_6, R.id.image_delete_btn_7,
			R.id.image_delete_btn_8, R.id.image_delete_btn_9

	};

	private int[] addImageIds = { R.id.create_post_add_image_1,
			R.id.create_post_add_image_2, R.id.create_post_add_image_3,
			R.id.create_post_add_image_4, R.id.create_post_add_image_5,
			R.id.create_post_add_image_6, R.id.create_post_add_image_7,
			R.id.create_post_add_image_8, R.id.create_post_add_image_9

	};

	private int[] maskIds = { R.id.create_post_mask_1, R.id.create_post_mask_2,
			R.id.create_post_mask_3, R.id.create_post_mask_4,
			R.id.create_post_mask_5, R.id.create_post_mask_6,
			R.id.create_post_mask_7, R.id.create_post_mask_8,
			R.id.create_post_mask_9

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_problem_view);

		navigationBar.setTitle("免费咨询");
		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		topUploadImageView = (LinearLayout) findViewById(R.id.create_pro_image_top_view);

		centerUploadImageView = (LinearLayout) findViewById(R.id.create_pro_image_center_view);

		bottomUploadImageView = (LinearLayout) findViewById(R.id.create_pro_image_bottom_view);

		mediaUploadList = new ArrayList<MediaURIUpload>();

		ageEdit = (EditText) findViewById(R.id.age);
		contentEdit = (EditText) findViewById(R.id.content);

		manSexRadio = (ImageView) findViewById(R.id.sex_man_btn);
		womanSexRadio = (ImageView) findViewById(R.id.sex_woman_btn);

		// Acts only when the selection changes, so tapping the already-selected sex leaves both
		// radio images as they are.
		findViewById(R.id.sex_man_view).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sex == CONSTANT_SEX_WOMAN) {
							sex = CONSTANT_SEX_MAN;

							manSexRadio.setImageDrawable(context
									.getResources()
									.getDrawable(R.drawable.btn_radio_on));
							womanSexRadio.setImageDrawable(context
									.getResources().getDrawable(
											R.drawable.btn_radio_off));

						}
					}

				});

		findViewById(R.id.sex_woman_view).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sex == CONSTANT_SEX_MAN) {
							sex = CONSTANT_SEX_WOMAN;

							manSexRadio.setImageDrawable(context
									.getResources()
									.getDrawable(R.drawable.btn_radio_off));
							womanSexRadio.setImageDrawable(context
									.getResources()
									.getDrawable(R.drawable.btn_radio_on));

						}
					}

				});

		findViewById(R.id.add_image).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						addImage();
					}

				});

		// The loop index is copied into a final local so each slot's listeners keep their own
		// position.
		for (int i = 0; i < 9; i++) {
			final int position = i;
			findViewById(deleteImageIds[i]).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							deleteImage(position);
						}

					});

			// Tapping a slot shows its image, or opens the add flow if it is the first empty slot
			// (see showLocalImage).
			findViewById(uploadImageViewIds[i]).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showLocalImage(position);
						}

					});
		}

		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Any touch on the scroll view hides the soft keyboard. Returning false leaves the event
		// unconsumed, so scrolling still works.
		findViewById(R.id.scroll_view)
				.setOnTouchListener(new OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (getCurrentFocus() != null) {
							inputManager.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return false;
					}
				});

		// First render with an empty list: only the top row is shown, with the add slot in
		// position 0.
		updateImageView();

	}

	/**
	 * The Handler is created on the calling thread, which is the UI thread here, so handleMessage
	 * can safely touch the list and dialogs. The entry is marked uploaded before submit(true) runs
	 * again; otherwise the rescan would find the same image and upload it again without end.
	 */
	@SuppressLint("HandlerLeak")
	private void uploadImage(final int position) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					if (((String) msg.obj).equals("null")) {
						// 本图片传输出现错误
					}
				}
				mediaUploadList.get(position).setIsUploaded(true);
				MXingLog.log("imageLoaded", (String) msg.obj);
				mediaUploadList.get(position).setRemoteMediaUri(
						(String) msg.obj);

				submit(true);
			}
		};

		Thread thread = new Thread(new Runnable() {
			// 线程run方法
			@Override
			public void run() {

				// Stays the string "null" if uploadFile throws, and that value is what gets posted
				// to the handler.
				String remotePath = "null";
				try {
					remotePath = uploader.uploadFile(Uri
							.parse(mediaUploadList.get(position)
									.getLocalMeidaUri()),
							ContentType.IMAGE);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (UploadException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The result path is passed back through the message object, which moves it from
				// the worker thread to the handler's thread.
				Message msg = new Message();
				msg.obj = remotePath;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * Validates only, then opens the result screen with the form values and the image list wrapped
	 * in a serializable holder. No images are uploaded on this path.
	 */
	private void submit() {
		boolean isValid = isValid();
		if (isValid) {

			MediaURIUploadSerializableData data = new MediaURIUploadSerializableData();
			data.mediaList = mediaUploadList;

			ActivityUtility.gotoCreateProblemResult(context, content, age, sex,
					data);
		}

	}

	/**
	 * With true, it finds the first entry not yet uploaded, starts uploading it and returns. Each
	 * upload's handler calls back in, so the list is uploaded in order. Once none remain, it
	 * validates and sends the request. With two images: the first call uploads index 0, the second
	 * uploads index 1, and the third sends the request.
	 */
	private void submit(boolean isUploadImage) {

		if (isUploadImage) {
			if (!isUploading) {
				isUploading = true;
				showDialog(DIALOG_SUBMIT);
			}
			for (int i = 0; i < mediaUploadList.size(); i++) {
				if (mediaUploadList.get(i).getIsUploaded() == false) {
					uploadImage(i);
					return;
				}
			}
		}

		// The form is validated again here and fields are re-read. On failure the progress dialog
		// is dismissed and nothing is sent.
		boolean isValid = isValid();
		if (isValid) {
			String userId = User.getUser(this).getUserId();

			getScheduler().sendOperation(
					new RequestCreateProblemOperation(userId, content, age,
							sex, mediaUploadList,
							new WebOperationCallback() {

								@Override
								public void operationExecutedSuccess(
										WebOperation operation,
										WebOperationRequestResult data) {
									// Dismissing first makes the dialog close whatever the
									// response holds.
									dismissDialog(DIALOG_SUBMIT);
									RequestCreateProblemOperation.CreateProblemResult result = (RequestCreateProblemOperation.CreateProblemResult) data
											.getResponseContent();

									// A missing response body is routed through the failure
									// callback so the user sees the generic network error.
									if (result == null) {
										operationExecutedFailed(operation,
												null);
									} else {
										// Any server message is shown first, then a fixed toast
										// decides success from result being "1".
										if (!TextUtils
												.isEmpty(result.message)) {
											Toast.makeText(context,
													result.message,
													Toast.LENGTH_SHORT).show();
										}
										if (result.result
												.equals("1"))// success
										{
											Toast.makeText(context, "提交成功.",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "提交失败.",
													Toast.LENGTH_SHORT).show();
										}

									}

								}

								@Override
								public void operationExecutedFailed(
										WebOperation operation,
										Exception exception) {
									dismissDialog(DIALOG_SUBMIT);
									Toast.makeText(context,
											R.string.default_network_error,
											Toast.LENGTH_SHORT).show();
								}

							}));
		} else {
			dismissDialog(DIALOG_SUBMIT);
		}

	}

	/**
	 * Checks in order that age is present, content is present and content is at least ten
	 * characters after trimming. It stops at the first failure and shows that check's toast. Side
	 * effect: it sets the age and content fields; content is read only when age is present.
	 * Example: age "30" with a 5-character question fails the length check and returns false.
	 */
	private boolean isValid() {

		age = ageEdit.getText().toString().trim();
		if (TextUtils.isEmpty(age)) {
			Toast.makeText(this, "请输入年龄", Toast.LENGTH_SHORT).show();
		} else {
			content = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入问题详情", Toast.LENGTH_SHORT).show();
			} else {
				if (content.length() < 10) {
					Toast.makeText(this,
							"您的提问过于简略，医生可能无法给出有意义的帮助，请继续详述您的问题。",
							Toast.LENGTH_SHORT).show();
				} else {
					return true;
				}
			}
		}

		return false;

	}



    /**
     * At nine images it refuses with a toast. Otherwise devices with a camera get a take-or-pick
     * dialog, and the rest go straight to the gallery picker.
     */
    private void addImage()
    {
        if (mediaUploadList.size() >= 9)
        {
            Toast.makeText(this, "不能上传更多图片", Toast.LENGTH_SHORT).show();
        }
        else if (MXing.HasCamera)
        {
            showDialog(DIALOG_NEW_UPLOAD_IMAGE);
        }
        else
        {
            selectPhoto();
        }
    }

    private void takePhoto()
    {
        MashupAppUtils.takePhoto(this, ACTIVITY_REQUEST_TAKE_PHOTO);
    }

    /**
     * The picker is told how many more images fit. With 3 already in the list it may return up to
     * 6, which keeps the total at nine.
     */
    private void selectPhoto()
    {
        if (this.imagePickUtil == null)
        {
            this.imagePickUtil = new ImagePickUtil(this);
        }

        if (allFileTraversal == null)
        {
            allFileTraversal = new FileTraversal();
            allFileTraversal.filename = "所有图片";
            allFileTraversal.filecontent = this.imagePickUtil.listAlldir();
        }

        ActivityUtility.gotoLocalImageGridView(this, allFileTraversal,
                9 - mediaUploadList.size(), ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO);

    }

    /**
     * Reads the bitmap from the "data" extra and writes it as a JPEG at quality 100 to a file
     * named from the current millisecond time. A missing bundle or any exception gives null, and a
     * partly written file is deleted first. onActivityResult turns a null result into a
     * save-failure toast.
     */
    private File saveImageFromCamera(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        File imageFile = null;
        if (bundle != null)
        {
            try
            {
                Bitmap bitmap = (Bitmap) bundle.getParcelable("data");

                String imageName = NetworkConfig
                        .getLocalImageFileName(String.valueOf(new Date()
                                .getTime()));
                imageFile = FileUtility.getImageFile(imageName);
                FileOutputStream bitmapStream = new FileOutputStream(imageFile);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);

                bitmapStream.flush();
                bitmapStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (imageFile != null)
                {
                    try
                    {
                        imageFile.delete();
                    }
                    catch (Exception ex)
                    {
                    }
                }
                imageFile = null;
            }

        }
        return imageFile;
    }

    /**
     * Appends every returned path as a not-yet-uploaded entry, then redraws once for the whole
     * batch.
     */
    private void finishAddImage(ArrayList<String> imageUriList)
    {
        for (int i = 0; i < imageUriList.size(); i++)
        {
            MediaURIUpload data = new MediaURIUpload();
            data.setLocalMediaUri(imageUriList.get(i));
            data.setIsUploaded(false);

            mediaUploadList.add(data);

        }
        updateImageView();
    }

    private void finishAddImage(Uri imageUri)
    {
        String imagePath = imageUri.getPath();

        if (imageUri.toString().startsWith("content://"))
        {
            String[] proj =
            {
                MediaStore.Images.Media.DATA
            };
            Cursor cursor = managedQuery(imageUri, proj, null, null, null);

            if (cursor != null)
            {
                try
                {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    if (cursor.moveToFirst())
                    {
                        imagePath = cursor.getString(column_index);
                    }
                }
                catch (IllegalArgumentException e)
                {
                }
            }
        }

        MediaURIUpload localMedia = new MediaURIUpload();
        localMedia.setLocalMediaUri(imagePath);
        localMedia.setIsUploaded(false);
        mediaUploadList.add(localMedia);
        updateImageView();
    }

    /**
     * The size check ignores taps on slots with no image. Removing an entry shifts later images
     * down one slot, and the redraw realigns the views.
     */
    private void deleteImage(int position)
    {
        if (mediaUploadList.size() > position)
        {
            mediaUploadList.remove(position);

            updateImageView();
        }

    }

    /**
     * Three cases: a filled slot opens the image viewer, the first empty slot starts adding, and
     * any later slot does nothing.
     */
    private void showLocalImage(int position)
    {
        if (mediaUploadList.size() > position)
        {
            // 显示这张图片
            ActivityUtility.gotoViewLocalImage(this,
                    mediaUploadList.get(position).getLocalMeidaUri());
        }
        else if (mediaUploadList.size() == position)
        {
            // 选择图片
            addImage();
        }
    }

    /**
     * Each row holds three slots, and the add slot at index size must also be visible. With 0 to 2
     * images only the top row is needed; 3 to 5 bring in the center row, because 3 images put the
     * add slot at index 3; 6 or more show all rows.
     */
    private void updateImageView()
    {
        int imageSize = mediaUploadList.size();
        if (imageSize <= -1)
        {
            topUploadImageView.setVisibility(View.GONE);
            centerUploadImageView.setVisibility(View.GONE);
            bottomUploadImageView.setVisibility(View.GONE);
        }
        else
        {
            if (imageSize <= 2)
            {
                topUploadImageView.setVisibility(View.VISIBLE);
                centerUploadImageView.setVisibility(View.GONE);
                bottomUploadImageView.setVisibility(View.GONE);
            }
            else if (imageSize <= 5)
            {
                topUploadImageView.setVisibility(View.VISIBLE);
                centerUploadImageView.setVisibility(View.VISIBLE);
                bottomUploadImageView.setVisibility(View.GONE);
            }
            else
            {
                topUploadImageView.setVisibility(View.VISIBLE);
                centerUploadImageView.setVisibility(View.VISIBLE);
                bottomUploadImageView.setVisibility(View.VISIBLE);
            }

            // Each slot is in one of three states: filled (image, delete button and mask), the add
            // slot (add icon only), or unused. Unused slots are INVISIBLE rather than GONE so the
            // row keeps its layout. At nine images no slot equals the size, so no add slot
            // appears.
            for (int i = 0; i < 9; i++)
            {

                ImageView view = (ImageView) findViewById(uploadImageIds[i]);

                RelativeLayout clickView = (RelativeLayout) findViewById(uploadImageViewIds[i]);

                RelativeLayout deleteView = (RelativeLayout) findViewById(deleteImageIds[i]);

                View addView = findViewById(addImageIds[i]);

                View maskView = findViewById(maskIds[i]);

                if (i < mediaUploadList.size())
                {
                    clickView.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    MXingLog.log("imageUri", mediaUploadList.get(i)
                            .getLocalMeidaUri());

                    // The full image file is decoded again for every filled slot on each redraw.
                    view.setImageBitmap(BitmapFactory.decodeFile(mediaUploadList
                            .get(i).getLocalMeidaUri()));

                    deleteView.setVisibility(View.VISIBLE);
                    addView.setVisibility(View.GONE);
                    maskView.setVisibility(View.VISIBLE);
                }
                else if (i == mediaUploadList.size())
                {
                    clickView.setVisibility(View.VISIBLE);
                    view.setImageResource(R.drawable.icon_image_gridview_add);
                    view.setVisibility(View.GONE);

                    deleteView.setVisibility(View.GONE);
                    addView.setVisibility(View.VISIBLE);
                    maskView.setVisibility(View.GONE);
                }
                else
                {
                    clickView.setVisibility(View.INVISIBLE);
                    view.setImageBitmap(null);
                    view.setVisibility(View.GONE);

                    deleteView.setVisibility(View.GONE);
                    addView.setVisibility(View.GONE);

                    maskView.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * With the managed dialog API, each id is built once here and the same dialog is reused by
     * later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case DIALOG_SUBMIT:
            dialog = CustomDialog.show(this, getString(R.string.submitting),
                    true, null);
            break;
        case DIALOG_NEW_UPLOAD_IMAGE:
            dialog = SelectImageDialog.show(this,
                    new SelectImageDialog.OnTakePhotoViewClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            // The dialog is dismissed after the camera or picker is launched, so
                            // it is not left open on return.
                            takePhoto();
                            dismissDialog(DIALOG_NEW_UPLOAD_IMAGE);
                        }
                    }, new SelectImageDialog.OnSelectImageViewClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            selectPhoto();
                            dismissDialog(DIALOG_NEW_UPLOAD_IMAGE);
                        }
                    });

            break;
        case DIALOG_UPLOAD_IMAGE:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择图片").setItems(
                    new String[]
                    {
                            "拍照", "从相册中选择"
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                selectPhoto();
                                break;
                            default:
                                break;
                            }
                        }
                    }).setPositiveButton("取消", null).setCancelable(true);

            dialog = builder.create();
        }
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

	/**
	 * Only successful results are handled, each branch by its request code. Every successful add
	 * ends in a finishAddImage call that redraws the slots.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQUEST_TAKE_PHOTO: {
				File imageFile = saveImageFromCamera(data);
				if (imageFile != null) {
					Uri imageUri = Uri.fromFile(imageFile);

					// A failed save and an empty URI both lead to the same save-failure toast.
					if (imageUri != null && !Uri.EMPTY.equals(imageUri)) {

						finishAddImage(Uri.fromFile(imageFile));
					} else {
						Toast.makeText(this, R.string.save_image_fail,
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(this, R.string.save_image_fail,
							Toast.LENGTH_LONG).show();
				}

			}
				break;
			case ACTIVITY_REQUEST_CHOOSE_PHOTO: {
				Uri uri = data.getData();

				if (uri != null && !uri.equals(Uri.EMPTY)) {

					finishAddImage(uri);
				} else {
					Toast.makeText(this, R.string.save_image_fail,
							Toast.LENGTH_LONG).show();
				}
			}
				break;
            case ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO:
            {
                // Reads the selected paths from the "image_path_list" extra set by the multi-image
                // picker.
                ArrayList<String> list = data.getStringArrayListExtra("image_path_list");
                finishAddImage(list);
            }
                break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * A touch-down that reaches the activity hides the soft keyboard while a focused view is
	 * attached to a window.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
