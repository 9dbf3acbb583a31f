/*
 * Shows one image, decoded from a local file path or downloaded from a URL through ImageLoader,
 * depending on which intent extra is present; the local key is checked first. In both cases the
 * full bitmap is kept in mBitmap, and the DragImageView shows the result of ImageUtility.getBitmap
 * for the screen width and height. A loading dialog covers the remote download and is dismissed
 * from the download callback. After layout, the status bar height is measured once and the view's
 * drawing area is set to the screen size minus that height.
 */
package com.galvevia.Activities.Base;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Network.ImageDownloadListener;
import com.galvevia.R;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.ImageUtility;
import com.galvevia.View.DragImageView;

public class ViewPhotoActivity extends MXingActivity {
	public static final String REMOTE_IMAGE_KEY = "remoteImage";
	public static final String LOCAL_IMAGE_KEY = "localImage";
	/**
	 * Dialog id passed to showDialog and resolved lazily in onCreateDialog.
	 */
	private static final int LOADING_DIALOG = 1;

	private DragImageView imageView;
	private ViewTreeObserver viewTreeObserver;
	private int statusBarHeight;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_photo_view);

		navigationBar.setTitle(getString(R.string.view_image));
		
		imageView = (DragImageView) findViewById(R.id.image_view);
		imageView.setmActivity(this);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; when neither key is present, no image is set and
		// only the layout listener is installed.
		if (extras.containsKey(LOCAL_IMAGE_KEY)) {// 看本地的
			String uri = extras.getString(LOCAL_IMAGE_KEY);
			mBitmap = BitmapFactory.decodeFile(uri);
			Bitmap tempBitmap = ImageUtility.getBitmap(mBitmap, DeviceUtility
					.getInstance(context).getScreenWidth(), DeviceUtility
					.getInstance(context).getScreenHeight());
			imageView.setImageBitmap(tempBitmap);// 设置图片
		} else if (extras.containsKey(REMOTE_IMAGE_KEY)) {// 看网络图片
			String uri = extras.getString(REMOTE_IMAGE_KEY);
			imageView.setNeedEncrypt(false);
			imageView.setImageURL(uri);
			showDialog(LOADING_DIALOG);

			ImageLoader.getInstance(this).showImage(imageView,
					new ImageDownloadListener() {
						@Override
						public void imageDownloaded(Bitmap bitmap, String url) {
							try {
								// dismissDialog throws IllegalArgumentException for a dialog that
								// was never shown, so the exception is swallowed and the bitmap is
								// still handled.
								dismissDialog(LOADING_DIALOG);
							} catch (IllegalArgumentException e) {
							}
							if (bitmap == null) {
								Toast.makeText(ViewPhotoActivity.this,
										R.string.download_image_fail,
										Toast.LENGTH_SHORT).show();
							} else {
								// Keeps the unscaled download, matching what the local branch
								// stores.
								mBitmap = bitmap;
								
								Bitmap tempBitmap = ImageUtility.getBitmap(
										bitmap,
										DeviceUtility.getInstance(context)
												.getScreenWidth(),
										DeviceUtility.getInstance(context)
												.getScreenHeight());
								imageView.setImageBitmap(tempBitmap);
							}
						}

						@Override
						public boolean isValid() {
							return true;
						}
					});
		}
		
		viewTreeObserver = imageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The global layout listener fires on every layout pass, so the zero check
						// limits the measurement to the first pass that yields a non-zero top. For
						// example, a 1920-pixel screen with frame.top 75 gives the view a height
						// of 1845.
						if (statusBarHeight == 0) {
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							statusBarHeight = frame.top;
							imageView.setScreen_H(DeviceUtility.getInstance(
									context).getScreenHeight()
									- statusBarHeight);

							imageView.setScreen_W(DeviceUtility.getInstance(
									context).getScreenWidth());
						}
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Built once by showDialog(LOADING_DIALOG) and reused by later calls.
		case LOADING_DIALOG:
			dialog = CustomDialog.show(this,
					getString(R.string.downloading_image), true, null);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
