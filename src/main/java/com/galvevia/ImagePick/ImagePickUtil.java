/*
 * Queries MediaStore for image paths, groups them by parent folder for a folder picker, and
 * decodes thumbnails off the UI thread. The context supplies the content resolver and the screen
 * width. The main-looper handler carries finished thumbnails back to the UI.
 */
package com.galvevia.ImagePick;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.ImageUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's images from MediaStore, newest first, and loads their thumbnails.
 */
public class ImagePickUtil {
    private Context context;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread created this
     * object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImagePickUtil(Context context) {
        this.context = context;
    }

    /**
     * Paths of every image on the device.
     */
    public List<String> listAlldir() {
        List<String> paths = new ArrayList<String>();
        // Only the DATA column is requested, so column 0 is the path. A null cursor gives an empty
        // list, and rows with a null path are skipped.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return paths;
        }
        // The finally block closes the cursor even when reading throws.
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    /**
     * One entry per folder holding images, named after the folder, in the order of each folder's
     * newest image.
     */
    public List<FileTraversal> LocalImgFileList() {
        // Keyed by absolute folder path, so /a/DCIM and /b/DCIM stay two entries even though both
        // are named DCIM. Insertion order is kept, so folders follow listAlldir's order.
        Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
        for (String path : listAlldir()) {
            File parent = new File(path).getParentFile();
            if (parent == null) {
                continue;
            }
            FileTraversal fileTraversal = folders.get(parent.getAbsolutePath());
            if (fileTraversal == null) {
                fileTraversal = new FileTraversal();
                fileTraversal.filename = parent.getName();
                folders.put(parent.getAbsolutePath(), fileTraversal);
            }
            // Paths inside one folder keep the newest-first order of the query.
            fileTraversal.filecontent.add(path);
        }
        return new ArrayList<FileTraversal>(folders.values());
    }

    /**
     * Decodes a thumbnail of the image (a third of the screen width square) on a worker thread and
     * hands it to the callback on the UI thread; nothing is called when it can't be decoded.
     */
    public void imgExcute(final ImageView imageView, final ImageCallBack callback,
            final String imagePath) {
        // For example, if getScreenWidth returns 1080, thumbnails are 360x360; integer division
        // drops any remainder.
        final int thumbSize = DeviceUtility.getInstance(context).getScreenWidth() / 3;
        // Decoding runs on the shared AsyncTask thread pool, not on the calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtility.getThumb(imagePath, thumbSize, thumbSize);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // imageView is only passed through; the callback decides what to do with
                        // it and the bitmap.
                        callback.resultImageCall(imageView, bitmap);
                    }
                });
            }
        });
    }
}
