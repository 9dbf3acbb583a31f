/*
 * Exercises the multi-image picker reached from the problem form. It covers a grid of the device's
 * images, its folder popup, the pick cap set by how many images the form already holds, a preview
 * that drops a pick, and the handback that makes the form show and open the picked image.
 * mediaStore registers a fake provider before each test, and putImages fills it with real PNG
 * files. Results are passed back by hand: each child's result Intent is given to its parent
 * through receiveResult, in the order a device would deliver them.
 */
package com.galvevia.Activities.MultipleImagePick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevia.AppTestCase;
import com.galvevia.R;
import com.galvevia.Activities.Base.ViewPhotoActivity;
import com.galvevia.Activities.Problem.CreateProblemActivity;
import com.galvevia.ImagePick.FileTraversal;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make Bitmap compress and decode produce real pixels, so the full-size view at
 * the end gets a bitmap with a real width.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickJobsTest extends AppTestCase {

	@Before
	public void mediaStore() {
		// The fake provider is registered under MediaStore's authority before each test, so both
		// putImages and the app's own queries reach it.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Puts count PNG files in a folder of Robolectric's MediaStore, as a camera or a download would; returns their paths. */
	public static ArrayList<String> putImages(String folder, int count) throws Exception {
		// The first paths are wanted back for later comparison, so the list keeps insertion order.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			// The display name joins the folder, with slashes replaced, and the index, so it is
			// unique across folders. For example, "DCIM/Camera" with i = 2 gives
			// "DCIM_Camera2.png".
			values.put(MediaStore.Images.Media.DISPLAY_NAME, folder.replace('/', '_') + i + ".png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// The picker later shows each folder by its last segment, as the "Camera" entry
			// checked below shows.
			values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Widths grow by 20 per index (80, 100, 120, ...) and colours step per index, so no
			// two images are the same.
			Bitmap bitmap = Bitmap.createBitmap(80 + 20 * i, 60, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF336699 + 0x202020 * i);
			try (OutputStream out = resolver.openOutputStream(uri)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The DATA column holds the file path the provider assigned, which is the form of path
			// the picker hands back in IMAGE_PATH_LIST.
			try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				paths.add(c.getString(0));
			}
		}
		return paths;
	}

	/**
	 * Asserts that the Activity's next started Intent targets the given type, and returns it for
	 * opening or for delivering a result.
	 */
	static Intent started(Activity activity, Class<?> type) {
		Intent next = nextStarted(activity);
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps the grid cell at position as the grid draws it. */
	private static void tapCell(LocalImageGridActivity grid, int position) {
		// With a null convertView the adapter builds a fresh cell, so the click runs whatever
		// listener the adapter sets, without the cell being laid out in the grid.
		GridView view = (GridView) grid.findViewById(R.id.gridView);
		view.getAdapter().getView(position, null, view).performClick();
	}

	/**
	 * Also built fresh from the adapter, so the check state comes from the adapter's selection and
	 * not from a view on screen.
	 */
	private static CheckBox cellBox(LocalImageGridActivity grid, int position) {
		GridView view = (GridView) grid.findViewById(R.id.gridView);
		return (CheckBox) view.getAdapter().getView(position, null, view).findViewById(R.id.checkBox);
	}

	@Test
	public void pickImagesFromAFolderUpToTheAllowedCountPreviewAndHandThemBack() throws Exception {
		// Seven camera images and two downloads make nine in all.
		ArrayList<String> camera = putImages("DCIM/Camera", 7);
		ArrayList<String> downloads = putImages("Download", 2);
		logIn("13900000003");
		CreateProblemActivity form = open(CreateProblemActivity.class, intentFor(CreateProblemActivity.class)).get();
		form.findViewById(R.id.add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_image_view).performClick();
		// The first pick skips the grid and hands all seven camera paths straight back, so the
		// form now holds seven images.
		shadowOf(form).receiveResult(started(form, LocalImageGridActivity.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(LocalImageGridActivity.IMAGE_PATH_LIST, camera));

		// seven images in the form: two more may be picked
		form.findViewById(R.id.add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_image_view).performClick();
		Intent gridIntent = started(form, LocalImageGridActivity.class);
		// Nine images at most minus the seven already held leaves 2 as the cap passed to the grid.
		assertEquals(2, gridIntent.getIntExtra(LocalImageGridActivity.IMAGE_SIZE, 0));
		LocalImageGridActivity grid = open(LocalImageGridActivity.class, gridIntent).get();
		assertEquals("所有图片", ((TextView) grid.findViewById(R.id.file_name)).getText().toString());
		assertEquals(9, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());

		// Submitting with nothing picked is refused with a toast.
		grid.findViewById(R.id.submit_button).performClick();
		assertEquals("请您选择图片", ShadowToast.getTextOfLatestToast());

		// the folder list: all images, then each folder
		grid.findViewById(R.id.file_name_view).performClick();
		View popup = grid.findViewById(R.id.file_list_popup_view);
		assertEquals(View.VISIBLE, popup.getVisibility());
		ListView folders = (ListView) popup.findViewById(R.id.list_view);
		// Each folder row reads its name, a line break, then its image count.
		waitFor(() -> texts(folders).contains("Download\n2张") && texts(folders).contains("Camera\n7张"));
		// The Download entry's adapter index is looked up, and the click uses that index plus one,
		// because list positions run one ahead of adapter positions.
		int download = -1;
		for (int i = 0; i < folders.getAdapter().getCount(); i++)
			if (folders.getAdapter().getItem(i) instanceof FileTraversal && ((FileTraversal) folders.getAdapter().getItem(i)).filename.equals("Download"))
				download = i;
		folders.performItemClick(null, download + 1, 0);
		waitFor(() -> popup.getVisibility() == View.GONE);
		assertEquals("Download", ((TextView) grid.findViewById(R.id.file_name)).getText().toString());
		assertEquals(2, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());

		// Two picks reach the cap of 2. The submit label ends in the picked count over the cap,
		// and the strip holds one thumbnail per pick.
		tapCell(grid, 0);
		tapCell(grid, 1);
		assertTrue(cellBox(grid, 1).isChecked());
		assertEquals(2, ((LinearLayout) grid.findViewById(R.id.selected_image_layout)).getChildCount());
		assertTrue(((TextView) grid.findViewById(R.id.submit_button)).getText().toString().endsWith("(2/2)"));

		// a third is refused: seven are in the form already
		grid.findViewById(R.id.file_name_view).performClick();
		// Position 1 is the first adapter entry, the all-images one, so cell 0 is an image not yet
		// picked.
		folders.performItemClick(null, 1, 0);
		tapCell(grid, 0);
		assertEquals("您已选择了7个图片，当前最多只能选择2个图片", ShadowToast.getTextOfLatestToast());

		// the preview drops one and hands the rest back through the grid
		grid.findViewById(R.id.preview_view).performClick();
		Intent previewIntent = started(grid, ViewMultipleImageActivity.class);
		ViewMultipleImageActivity preview = open(ViewMultipleImageActivity.class, previewIntent).get();
		// Unchecking the shown image drops the count to 1 of 2.
		preview.findViewById(R.id.check_view).performClick();
		assertTrue(((TextView) preview.findViewById(R.id.submit_button)).getText().toString().endsWith("(1/2)"));
		preview.findViewById(R.id.submit_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// The grid receives the preview's result and finishes with its own result, carrying the
		// paths still picked.
		shadowOf(grid).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		assertTrue(grid.isFinishing());
		List<String> chosen = shadowOf(grid).getResultIntent().getStringArrayListExtra(LocalImageGridActivity.IMAGE_PATH_LIST);
		// Only the second download is left, so the preview's check had toggled the first one.
		assertEquals(List.of(downloads.get(1)), chosen);

		shadowOf(form).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		// Seven images plus one more puts the new image in the form's eighth slot.
		assertEquals(View.VISIBLE, form.findViewById(R.id.image_delete_btn_8).getVisibility());
		form.findViewById(R.id.create_pro_image_view_8).performClick();
		ViewPhotoActivity photo = open(ViewPhotoActivity.class, started(form, ViewPhotoActivity.class)).get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		assertTrue(shown.getWidth() > 0);
	}
}
