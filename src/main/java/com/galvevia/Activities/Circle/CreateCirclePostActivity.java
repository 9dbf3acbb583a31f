/*
 * Lets the user write a circle post with a title, a body and up to nine local images, choose the
 * target circle, and publish it. Images come from the camera or a multi-select gallery screen and
 * are added to mediaUploadList, which drives the nine-slot grid drawn by updateImageView.
 * Publishing runs as a chain: submit uploads the first unuploaded image on a background thread,
 * that upload's Handler marks it done and calls submit again, and only when no image is pending
 * does validation run and the post request go out. On success the chosen circle's id and name go
 * back to the caller as the activity result.
 */
package com.galvevia.Activities.Circle;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.AllCircleDialog;
import com.galvevia.Dialog.CustomCheckDialog;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Dialog.SelectImageDialog;
import com.galvevia.ImagePick.FileTraversal;
import com.galvevia.ImagePick.ImagePickUtil;
import com.galvevia.MXing;
import com.galvevia.MXingLog;
import com.galvevia.Model.Circle;
import com.galvevia.Model.ContentType;
import com.galvevia.Model.MediaURIUpload;
import com.galvevia.Model.SelectedCircle;
import com.galvevia.Network.MediaUploadClient;
import com.galvevia.Network.NetworkConfig;
import com.galvevia.Network.UploadException;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetAllCircleOperation;
import com.galvevia.Network.WebOperations.RequestCreateCirclePostOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.FileUtility;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.MashupAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class CreateCirclePostActivity extends MXingNetworkActivity {
	/**
	 * Ids for managed dialogs passed to showDialog; onCreateDialog builds each dialog the first
	 * time its id is shown.
	 */
	private static final int DIALOG_UPLOAD_IMAGE = 1;
	private static final int DIALOG_SUBMIT = 2;
	private static final int DIALOG_SUBMIT_SUCCESS = 3;
	private static final int DIALOG_GET_ALL_CIRCLE = 4;
	private static final int DIALOG_SHOW_ALL_CIRCLE = 5;
	private static final int DIALOG_NEW_UPLOAD_IMAGE = 6;

	/**
	 * Request codes matched against requestCode in onActivityResult.
	 */
	private static final int ACTIVITY_REQUEST_TAKE_PHOTO = 1;
	private static final int ACTIVITY_REQUEST_CHOOSE_PHOTO = 2;
	private static final int ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO = 3;

	private EditText titleEdit, contentEdit;
	private TextView circleNameView;
	private InputMethodManager inputManager;
	private ImagePickUtil imagePickUtil;
	private FileTraversal allFileTraversal;

	private LinearLayout topUploadImageView;
	private LinearLayout centerUploadImageView;
	private LinearLayout bottomUploadImageView;
	/**
	 * Images attached to the post, in slot order; entry i is drawn in grid slot i and tracks its
	 * local path, whether it has been uploaded, and its remote uri.
	 */
	private ArrayList<MediaURIUpload> mediaUploadList;

	public static final String EXTRAS_CIRCLE_ID = "circle_id";
	public static final String EXTRAS_CIRCLE_NAME = "circle_name";

	/**
	 * Circle choices cached after the first successful fetch; null means the list must still be
	 * requested.
	 */
	private ArrayList<SelectedCircle> selectedCircleList;

	private String circleId;
	private String circleName;
	/**
	 * Circle the activity was opened with, compared to circleId after a successful post to detect
	 * a circle change.
	 */
	private String initialCircleId;

	/**
	 * True from the first submit until the post request finishes or validation fails; it keeps the
	 * publish button from starting a second upload chain.
	 */
	private boolean isUploading = false;

	/**
	 * One upload client serves every upload thread; the submit chain starts those uploads one
	 * after another.
	 */
	private final MediaUploadClient uploader = new MediaUploadClient();

	/**
	 * The five id arrays are parallel, indexed by slot 0 to 8, and the loops over them assume
	 * exactly nine entries.
	 */
	private int[] uploadImageViewIds = { R.id.create_post_image_view_1,
			R.id.create_post_image_view_2, R.id.create_post_image_view_3,
			R.id.create_post_image_view_4, R.id.create_post_image_view_5,
			R.id.create_post_image_view_6, R.id.create_post_image_view_7,
			R.id.create_post_image_view_8, R.id.create_post_image_view_9 };

	private int[] uploadImageIds = { R.id.create_post_image_1,
			R.id.create_post_image_2, R.id.create_post_image_3,
			R.id.create_post_image_4, R.id.create_post_image_5,
			R.id.create_post_image_6, R.id.create_post_image_7,
			R.id.create_post_image_8, R.id.create_post_image_9 };

	private int[] deleteImageIds = { R.id.image_delete_btn_1,
			R.id.image_delete_btn_2, R.id.image_delete_btn_3,
			R.id.image_delete_btn_4, R.id.image_delete_btn_5,
			R.id.image_delete_btn_6, R.id.image_delete_btn_7,
			R.id.image_delete_btn_8, R.id.image_delete_btn_9 };

	private int[] addImageIds = { R.id.create_post_add_image_1,
			R.id.create_post_add_image_2, R.id.create_post_add_image_3,
			R.id.create_post_add_image_4, R.id.create_post_add_image_5,
			R.id.create_post_add_image_6, R.id.create_post_add_image_7,
			R.id.create_post_add_image_8, R.id.create_post_add_image_9 };

	private int[] maskIds = { R.id.create_post_mask_1,
			R.id.create_post_mask_2, R.id.create_post_mask_3,
			R.id.create_post_mask_4, R.id.create_post_mask_5,
			R.id.create_post_mask_6, R.id.create_post_mask_7,
			R.id.create_post_mask_8, R.id.create_post_mask_9 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_circle_post_view);
		navigationBar.setTitle("编辑新帖");
		// Presses while an upload chain or post request is running are ignored.
		navigationBar.setRightButton("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isUploading)
					submit(true);
			}
		});

		// Missing extras fall back to empty strings, so later equals calls on circleId never see
		// null.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRAS_CIRCLE_ID))
			circleId = bundle.getString(EXTRAS_CIRCLE_ID);
		else
			circleId = "";
		if (bundle != null && bundle.containsKey(EXTRAS_CIRCLE_NAME))
			circleName = bundle.getString(EXTRAS_CIRCLE_NAME);
		else
			circleName = "";

		initialCircleId = circleId;

		titleEdit = (EditText) findViewById(R.id.title);
		contentEdit = (EditText) findViewById(R.id.content);
		circleNameView = (TextView) findViewById(R.id.circle_name);
		circleNameView.setText(circleName);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		topUploadImageView = (LinearLayout) findViewById(R.id.create_post_image_top_view);
		centerUploadImageView = (LinearLayout) findViewById(R.id.create_post_image_center_view);
		bottomUploadImageView = (LinearLayout) findViewById(R.id.create_post_image_bottom_view);

		mediaUploadList = new ArrayList<MediaURIUpload>();

		// Each slot's listeners capture its index; the handlers compare it with the list size, so
		// taps on empty slots past the add tile do nothing.
		for (int i = 0; i < 9; i++) {
			final int position = i;
			findViewById(deleteImageIds[i]).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteImage(position);
						}
					});
			findViewById(uploadImageViewIds[i]).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showLocalImage(position);
						}
					});
		}

		// Any touch on the scroll area hides the keyboard; getCurrentFocus can return null, which
		// the catch absorbs, and returning false lets the scroll view still handle the touch.
		findViewById(R.id.scroll_view).setOnTouchListener(
				new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						try {
							inputManager.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
						}
						return false;
					}
				});

		findViewById(R.id.drop_down_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						requestChangeCircle();
					}
				});

		// Draws the empty grid, where slot 0 becomes the add tile.
		updateImageView();
	}

	/**
	 * Shows the cached circle list when there is one; otherwise it fetches the list first and
	 * opens the picker from createCircleDialog. A failed or empty fetch leaves the cache null, so
	 * the next tap tries again.
	 */
	private void requestChangeCircle() {
		if (selectedCircleList != null)
			showDialog(DIALOG_SHOW_ALL_CIRCLE);
		else {
			showDialog(DIALOG_GET_ALL_CIRCLE);
			getScheduler()
					.sendOperation(
							new GetAllCircleOperation("", 0,
									101,
									new WebOperation.WebOperationCallback() {
										@Override
										public void operationExecutedSuccess(
												WebOperation operation,
												WebOperation.WebOperationRequestResult data) {
											// The loading dialog is closed in both outcomes before
											// anything else is shown.
											dismissDialog(DIALOG_GET_ALL_CIRCLE);
											GetAllCircleOperation.AllCircleResult result = (GetAllCircleOperation.AllCircleResult) data
													.getResponseContent();
											if (result != null
													&& result.circleList != null
													&& result.circleList.size() > 0) {
												createCircleDialog(result.circleList);
											} else {
												Toast.makeText(context,
														"获取圈子信息失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										@Override
										public void operationExecutedFailed(
												WebOperation operation,
												Exception exception) {
											dismissDialog(DIALOG_GET_ALL_CIRCLE);
											Toast.makeText(context,
													R.string.default_network_error,
													Toast.LENGTH_SHORT).show();
										}
									}));
		}
	}

	/**
	 * Wraps each circle in a SelectedCircle, marks the one whose id equals the current circleId,
	 * and stores the result as the cache the picker dialog reads.
	 */
	private void createCircleDialog(ArrayList<Circle> circleList) {
		selectedCircleList = new ArrayList<SelectedCircle>();
		for (int i = 0; i < circleList.size(); i++) {
			Circle circle = circleList.get(i);
			SelectedCircle selectedCircle = new SelectedCircle();
			if (circle.getCircleId().equals(circleId))
				selectedCircle.setIsSelected(true);
			else
				selectedCircle.setIsSelected(false);
			selectedCircle.setCircleId(circle.getCircleId());
			selectedCircle.setCircleName(circle.getCircleName());
			selectedCircleList.add(selectedCircle);
		}

		showDialog(DIALOG_SHOW_ALL_CIRCLE);
	}

	@SuppressLint("HandlerLeak")
	private void uploadImage(final int position) {
		final MediaURIUpload media = mediaUploadList.get(position);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if (str != null && str.equals("null"))
					;
				// The entry itself is captured when the upload starts, so deleting an image while
				// uploads run does not change which entry is updated here.
				media.setIsUploaded(true);
				MXingLog.log("imageLoaded", (String) msg.obj);
				media.setRemoteMediaUri(
						(String) msg.obj);
				// Re-enters submit, which starts the next pending image or sends the post once
				// every entry is marked uploaded.
				submit(true);
			}
		};

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays the string "null" when uploadFile throws, because every exception is
				// caught and the message is still sent.
				String url = "null";
				try {
					url = uploader
							.uploadFile(
									Uri.parse(media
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

				Message msg = new Message();
				msg.obj = url;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * With isNeedToUpload true, each call starts at most one upload and returns. For three pending
	 * images submit runs four times: the first three calls start uploads 0, 1 and 2, and the
	 * fourth sends the post. Entries already marked uploaded are skipped, so a retry after a
	 * failed post does not upload them again.
	 */
	private void submit(boolean isNeedToUpload) {
		// pending images are uploaded one at a time; each finished upload calls submit again
		if (isNeedToUpload) {
			// Only the first call of a chain shows the progress dialog; later calls from upload
			// handlers find the flag already set.
			if (!isUploading) {
				isUploading = true;
				showDialog(DIALOG_SUBMIT);
			}
			for (int i = 0; i < mediaUploadList.size(); i++) {
				if (!mediaUploadList.get(i).getIsUploaded()) {
					uploadImage(i);
					return;
				}
			}
		}

		// Validation runs only after every image is uploaded, so invalid text is reported once the
		// uploads have finished.
		if (!isValid()) {
			dismissDialog(DIALOG_SUBMIT);
			isUploading = false;
			return;
		}

		User user = User.getUser(this);
		String userId = user.getUserId();

		// The whole list is passed, including the remote uris the upload handlers filled in.
		getScheduler().sendOperation(
				new RequestCreateCirclePostOperation(userId, circleId,
						titleEdit.getText().toString().trim(), contentEdit
								.getText().toString().trim(), mediaUploadList,
						new WebOperation.WebOperationCallback() {
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperation.WebOperationRequestResult data) {
								dismissDialog(DIALOG_SUBMIT);
								isUploading = false;
								RequestCreateCirclePostOperation.CreateCirclePostResult result = (RequestCreateCirclePostOperation.CreateCirclePostResult) data
										.getResponseContent();
								// A missing response body is handled like a network failure.
								if (result == null) {
									operationExecutedFailed(operation, null);
								} else {
									if (!TextUtils.isEmpty(result.message))
										Toast.makeText(context, result.message,
												Toast.LENGTH_SHORT).show();
									// The server's result field must equal "1" for success; any
									// other value keeps the activity open with the text intact.
									if (result.result.equals("1")) {
										Toast.makeText(context, "发布成功",
												Toast.LENGTH_SHORT).show();
										// Logs a Flurry event only when the user switched circles
										// before posting.
										if (!circleId.equals(initialCircleId)) {
											HashMap<String, String> eventMap = new HashMap<String, String>();
											eventMap.put("fromCircle",
													initialCircleId);
											eventMap.put("toCircle", circleId);
											FlurryAgent
													.logEvent(
															"CreateCircleWithNewCircleId",
															eventMap);
										}
										// Returns the circle actually posted to, which may differ
										// from the one passed in.
										Intent intent = new Intent();
										intent.putExtra(EXTRAS_CIRCLE_ID,
												circleId);
										intent.putExtra(EXTRAS_CIRCLE_NAME,
												circleName);
										setResult(RESULT_OK, intent);
										finish();
									} else
										Toast.makeText(context, "发布失败",
												Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation,
									Exception exception) {
								dismissDialog(DIALOG_SUBMIT);
								isUploading = false;
								Toast.makeText(context,
										R.string.default_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}));
	}

	/**
	 * Checks the title, then the content, and stops at the first failure with a toast for it.
	 * HelperUtility.getLenOfString measures each field: the title needs at least 6 and the content
	 * at least 20, and a field that is blank after trim gets its own message.
	 */
	private boolean isValid() {
		boolean isValid = false;
		String title = titleEdit.getText().toString().trim();
		if (title.length() == 0)
			Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
		else if (HelperUtility.getLenOfString(title) < 6)
			Toast.makeText(context, "标题至少要有3个字", Toast.LENGTH_SHORT).show();
		else {
			String content = contentEdit.getText().toString().trim();
			if (content.length() == 0)
				Toast.makeText(context, "请输入帖子内容", Toast.LENGTH_SHORT).show();
			else if (HelperUtility.getLenOfString(content) < 20)
				Toast.makeText(context, "内容至少要有10个字", Toast.LENGTH_SHORT)
						.show();
			else
				isValid = true;
		}
		return isValid;
	}

	/**
	 * Enforces the nine-image cap; when MXing.HasCamera is set the user gets the camera-or-gallery
	 * chooser, otherwise the gallery opens directly.
	 */
	private void addImage() {
		if (mediaUploadList.size() >= 9) {
			Toast.makeText(this, "不能上传更多图片", Toast.LENGTH_SHORT).show();
		} else {
			if (MXing.HasCamera) {
				showDialog(DIALOG_NEW_UPLOAD_IMAGE);
			} else {
				selectPhoto();
			}
		}
	}

	private void takePhoto() {
		MashupAppUtils.takePhoto(this, ACTIVITY_REQUEST_TAKE_PHOTO);
	}

	/**
	 * Builds the picker helper and the all-images traversal once and reuses them on later calls.
	 * The grid screen receives the number of free slots, e.g. 9 - 4 = 5 when four images are
	 * attached.
	 */
	private void selectPhoto() {
		if (imagePickUtil == null) {
			imagePickUtil = new ImagePickUtil(CreateCirclePostActivity.this);
		}

		if (allFileTraversal == null) {
			allFileTraversal = new FileTraversal();

			allFileTraversal.filename = "所有图片";
			allFileTraversal.filecontent = imagePickUtil.listAlldir();
		}
		ActivityUtility.gotoLocalImageGridView(this, allFileTraversal, 9
				- mediaUploadList.size(), ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO);
	}

	/**
	 * Writes the bitmap from the result's "data" extra to a timestamp-named JPEG at quality 100.
	 * Returns null when the extras are missing or any step throws, first deleting a partly written
	 * file.
	 */
	private File saveImageFromCamera(Intent data) {
		File imageFile = null;

		Bitmap bitmap;
		Bundle bundle = data.getExtras();
		if (null != bundle) {
			try {
				bitmap = (Bitmap) bundle.getParcelable("data");
				String name = NetworkConfig.getLocalImageFileName(String
						.valueOf((new Date()).getTime()));

				imageFile = FileUtility.getImageFile(name);

				FileOutputStream out = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (imageFile != null)
					try {
						imageFile.delete();
					} catch (Exception ex) {
					}
				imageFile = null;
			}
		}
		return imageFile;
	}

	private void finishAddImage(Uri imageUri) {
		// For file uris the path part of the uri is used as-is.
		String uriString = imageUri.getPath();

		// resolve content:// uris to a file path
		if (imageUri.toString().startsWith("content://")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(imageUri, proj, null, null, null);
			// If the query returns no cursor, no row or no data column, uriString keeps the uri's
			// own path.
			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst())
						uriString = cursor.getString(column_index);
				} catch (IllegalArgumentException e) {
				}
			}
		}

		// New entries start as not uploaded, so the next submit uploads them.
		MediaURIUpload localMedia = new MediaURIUpload();
		localMedia.setLocalMediaUri(uriString);
		localMedia.setIsUploaded(false);
		mediaUploadList.add(localMedia);
		updateImageView();
	}

	/**
	 * Appends the returned paths in their given order, after any images already attached.
	 */
	private void finishAddImage(ArrayList<String> imageUriList) {
		for (int i = 0; i < imageUriList.size(); i++) {
			MediaURIUpload mediaUpload = new MediaURIUpload();
			mediaUpload.setLocalMediaUri(imageUriList.get(i));
			mediaUpload.setIsUploaded(false);
			mediaUploadList.add(mediaUpload);
		}
		updateImageView();
	}

	/**
	 * Removing an entry shifts later images one slot to the left, and the redraw moves the add
	 * tile back by one slot.
	 */
	private void deleteImage(int position) {
		if (mediaUploadList.size() > position) {
			mediaUploadList.remove(position);
			updateImageView();
		}
	}

	/**
	 * A filled slot opens the image viewer, and the slot at index size is the add tile that starts
	 * adding; slots past it are ignored.
	 */
	private void showLocalImage(int position) {
		if (mediaUploadList.size() > position) {
			ActivityUtility.gotoViewLocalImage(this, mediaUploadList
					.get(position).getLocalMeidaUri());
		} else if (mediaUploadList.size() == position) {
			addImage();
		}
	}

	/**
	 * Rows follow the count: 0 to 2 images show only the top row, 3 to 5 add the center row, and 6
	 * or more show all three. For 4 images, slots 0 to 3 show thumbnails with delete buttons and
	 * masks, slot 4 is the add tile, and slots 5 to 8 are invisible. With 9 images no slot index
	 * equals the size, so no add tile appears.
	 */
	private void updateImageView() {
		int imageSize = mediaUploadList.size();

		if (imageSize <= -1) {
			topUploadImageView.setVisibility(View.GONE);
			centerUploadImageView.setVisibility(View.GONE);
			bottomUploadImageView.setVisibility(View.GONE);
		} else {
			if (imageSize <= 2) {
				topUploadImageView.setVisibility(View.VISIBLE);
				centerUploadImageView.setVisibility(View.GONE);
				bottomUploadImageView.setVisibility(View.GONE);
			} else if (imageSize <= 5) {
				topUploadImageView.setVisibility(View.VISIBLE);
				centerUploadImageView.setVisibility(View.VISIBLE);
				bottomUploadImageView.setVisibility(View.GONE);
			} else {
				topUploadImageView.setVisibility(View.VISIBLE);
				centerUploadImageView.setVisibility(View.VISIBLE);
				bottomUploadImageView.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < 9; i++) {
				ImageView img = (ImageView) findViewById(uploadImageIds[i]);
				RelativeLayout uploadImageView = (RelativeLayout) findViewById(uploadImageViewIds[i]);
				RelativeLayout deleteImage = (RelativeLayout) findViewById(deleteImageIds[i]);
				View addImage = findViewById(addImageIds[i]);
				View mask = findViewById(maskIds[i]);

				if (i < mediaUploadList.size()) {
					uploadImageView.setVisibility(View.VISIBLE);
					img.setVisibility(View.VISIBLE);
					MXingLog.log("imageUri", mediaUploadList.get(i)
							.getLocalMeidaUri());
					// The full file is decoded again on every redraw; a path that cannot be
					// decoded gives a null bitmap and an empty image.
					Bitmap bmp = BitmapFactory.decodeFile(mediaUploadList.get(i)
							.getLocalMeidaUri());
					img.setImageBitmap(bmp);

					deleteImage.setVisibility(View.VISIBLE);
					addImage.setVisibility(View.GONE);
					mask.setVisibility(View.VISIBLE);
				} else if (i == mediaUploadList.size()) {
					uploadImageView.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.icon_image_gridview_add);
					img.setVisibility(View.GONE);

					deleteImage.setVisibility(View.GONE);
					addImage.setVisibility(View.VISIBLE);
					mask.setVisibility(View.GONE);
				} else {
					// INVISIBLE rather than GONE keeps the slot's space in its row.
					uploadImageView.setVisibility(View.INVISIBLE);
					img.setImageBitmap(null);
					img.setVisibility(View.GONE);

					deleteImage.setVisibility(View.GONE);
					addImage.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and reused by later showDialog calls, so the circle
	 * picker keeps the list built by the first successful fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_UPLOAD_IMAGE: {
			// Item 0 takes a photo and item 1 opens the gallery; the positive button only closes
			// the dialog.
			final CharSequence[] items = { "拍照", "从相册中选择" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择图片");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						takePhoto();
						break;
					case 1:
						selectPhoto();
						break;
					}
				}
			}).setPositiveButton("取消", null).setCancelable(true);
			return builder.create();
		}

		case DIALOG_SUBMIT:
			return CustomDialog.show(this, getString(R.string.submitting),
					true, null);
		case DIALOG_SUBMIT_SUCCESS:
			// Cancelling and the positive button both return the chosen circle as RESULT_OK and
			// finish.
			return CustomCheckDialog.show(this,
					getString(R.string.circle_post_submit_success), true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							dismissDialog(DIALOG_SUBMIT_SUCCESS);
							Intent intent = new Intent();
							intent.putExtra(EXTRAS_CIRCLE_ID, circleId);
							intent.putExtra(EXTRAS_CIRCLE_NAME, circleName);
							setResult(RESULT_OK, intent);
							finish();
						}
					}, new CustomCheckDialog.OnPositiveButtonClickListener() {
						@Override
						public void onClick() {
							dismissDialog(DIALOG_SUBMIT_SUCCESS);
							Intent intent = new Intent();
							intent.putExtra(EXTRAS_CIRCLE_ID, circleId);
							intent.putExtra(EXTRAS_CIRCLE_NAME, circleName);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
		case DIALOG_GET_ALL_CIRCLE:
			return CustomDialog.show(this, getString(R.string.loading), true,
					null);
		case DIALOG_SHOW_ALL_CIRCLE:
			return AllCircleDialog.show(this, selectedCircleList,
					new AllCircleDialog.OnCircleItemClickListener() {
						@Override
						public void onClick(int position) {
							// Picking a circle changes only circleId, circleName and the label;
							// the isSelected flags in the cached list keep the values set when it
							// was built.
							SelectedCircle selectedCircle = selectedCircleList
									.get(position);
							circleId = selectedCircle.getCircleId();
							circleName = selectedCircle.getCircleName();
							circleNameView.setText(circleName);
							dismissDialog(DIALOG_SHOW_ALL_CIRCLE);
						}
					});
		case DIALOG_NEW_UPLOAD_IMAGE: {
			return SelectImageDialog.show(this,
					new SelectImageDialog.OnTakePhotoViewClickListener() {
						@Override
						public void onClick() {
							// The chooser is dismissed after launching, so it can be shown again
							// for the next image.
							takePhoto();
							dismissDialog(DIALOG_NEW_UPLOAD_IMAGE);
						}
					},
					new SelectImageDialog.OnSelectImageViewClickListener() {
						@Override
						public void onClick() {
							selectPhoto();
							dismissDialog(DIALOG_NEW_UPLOAD_IMAGE);
						}
					});
		}
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super.onActivityResult is called only for them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQUEST_TAKE_PHOTO:
				File saveFile = saveImageFromCamera(data);
				if (saveFile != null) {
					Uri imageUri = Uri.fromFile(saveFile);
					// Uri.fromFile gives a file uri here, so finishAddImage uses its path directly
					// without a MediaStore query.
					if (imageUri == null || Uri.EMPTY.equals(imageUri))
						Toast.makeText(this, R.string.save_image_fail,
								Toast.LENGTH_LONG).show();
					else
						finishAddImage(Uri.fromFile(saveFile));
				} else
					Toast.makeText(this, R.string.save_image_fail,
							Toast.LENGTH_LONG).show();
				break;
			case ACTIVITY_REQUEST_CHOOSE_PHOTO:
				Uri imageUri = data.getData();
				if (imageUri == null || imageUri.equals(Uri.EMPTY))
					Toast.makeText(this, R.string.save_image_fail,
							Toast.LENGTH_LONG).show();
				else
					finishAddImage(imageUri);
				break;
			case ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO:
				// Reads the chosen paths from the list passed back under the "image_path_list"
				// key.
				ArrayList<String> selectedUriList = data
						.getStringArrayListExtra("image_path_list");
				finishAddImage(selectedUriList);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
