/*
 * Keeps downloaded images as files, one per URL, in either a permanent or a regular location
 * chosen by a WebImage flag, and decodes them back into bitmaps. Creating a store first deletes
 * files older than two days from the temp image directory.
 */
package com.galvevia.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvevia.MXingLog;
import com.galvevia.Network.NetworkConfig;
import com.galvevia.Utility.FileUtility;

import java.io.File;
import java.io.FileOutputStream;

public class ImageStore {
    public static final String IMAGE_FILE_FORMAT = "%X_%d.%s";

    public ImageStore() {
        clearExpiredFiles();
    }

    public Bitmap getBitmap(WebImage webImage) {
        File imageFile = createImageFile(webImage);

        if (imageFile.exists()) {
            // needUpdate turns a hit into a miss: the file is deleted and null is returned, so the
            // caller downloads the image again.
            if (webImage.isNeedUpdate()) {
                MXingLog.log("ImageStoreLog", "image_deleted_for_update");
                imageFile.delete();
            } else {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return bitmap;
            }
        }
        return null;
    }

    public void putBitmap(WebImage webImage) {


        if (webImage.getImage() != null) {
            File imageFile = null;

            try {
                imageFile = createImageFile(webImage);

                FileOutputStream str = new FileOutputStream(imageFile);

                Bitmap bitmap = webImage.getImage();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, str);

                str.flush();
                str.close();
            } catch (Exception e) {
                e.printStackTrace();

                // A failed write deletes the partial file so that a later getBitmap does not
                // decode a broken image.
                if (imageFile != null) {
                    try {
                        imageFile.delete();
                    } catch (Exception ee) {

                    }
                }
            }
        }
    }

    /**
     * The file name depends only on the URL, so two WebImages with the same URL and permanence
     * share one file.
     */
    public static File createImageFile(WebImage webImage) {
        String imageFileName = NetworkConfig.getLocalMediaFileName(webImage.getImageURL());

        File file = null;

        if (webImage.isPermanent()) {
            file = FileUtility.getPermanentImageFile(imageFileName);
        } else {
            file = FileUtility.getImageFile(imageFileName);
        }

        return file;
    }

    private void clearExpiredFiles() {

        File dir = new File(FileUtility.getTempImagePath());
        dir.mkdirs();

        // Two days in milliseconds: 2*24*60*60*1000 = 172,800,000, which fits in an int.
        final long OUT_DATE = 2 * 24 * 60 * 60 * 1000;

        long currentTime = System.currentTimeMillis();
        long outDate = currentTime - OUT_DATE;

        File[] files = dir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.lastModified() < outDate) {
                    file.delete();
                }
            }
        }

    }

}
