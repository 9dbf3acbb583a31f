/*
 * Decodes local images at a reduced sample size, resizes them to fit a box, and either returns the
 * bitmap or writes it out as JPEG. decodeSampled is the shared first step of scaleImageTo and
 * getThumb. fit does the aspect-preserving resize for scaleImageTo and getBitmap. Failures come
 * back as null instead of exceptions.
 */
package com.galvevia.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtility {
    private static final String FILE_SCHEME = "file://";
    private static final int JPEG_QUALITY = 80;

    /**
     * Writes the image as a JPEG that fits within maxWidth x maxHeight (smaller images keep their
     * size) into a new temp image file and returns its path, or null when it can't be read or
     * written. E.g. a 3000x4000 photo with 768, 1024 gives a 768x1024 JPEG.
     */
    public static String scaleImageTo(String imagePath, int maxWidth, int maxHeight)
    {
        if (imagePath == null)
            return null;
        if (imagePath.startsWith(FILE_SCHEME))
            imagePath = imagePath.substring(FILE_SCHEME.length());

        FileOutputStream out = null;
        File file = null;
        try {
            // In the 3000x4000 example, sampling halves once to 1500x2000, because a second
            // halving would give 750, under 768. fit then scales by 0.512.
            Bitmap bitmap = decodeSampled(imagePath, maxWidth, maxHeight);
            if (bitmap == null)
                return null;

            Bitmap scaled = fit(bitmap, maxWidth, maxHeight, false);

            file = FileUtility.getTempImageFile();
            out = new FileOutputStream(file);
            boolean written = scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            out.close();
            out = null;

            // fit can return the source itself, so scaled is recycled only when it is a separate
            // bitmap; the source is recycled once compressing is done.
            if (scaled != bitmap)
                scaled.recycle();
            bitmap.recycle();

            if (!written) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }
            if (file != null)
                file.delete();
            return null;
        }
    }

    /**
     * A new bitmap fitted to maxWidth x maxHeight (scaled up or down), keeping the aspect ratio;
     * null for a null source.
     */
    public static Bitmap getBitmap(Bitmap src, int maxWidth, int maxHeight)
    {
        if (src == null)
            return null;
        // Scaling up is allowed here; for example, a 100x50 source with a 400x400 box gives
        // 400x200.
        return fit(src, maxWidth, maxHeight, true);
    }

    /**
     * A width x height thumbnail (centre-cropped) of a local image file, or null when it can't be
     * decoded.
     */
    public static Bitmap getThumb(String imagePath, int width, int height)
    {
        if (imagePath == null)
            return null;
        try {
            Bitmap bitmap = decodeSampled(imagePath, width, height);
            if (bitmap == null)
                return null;
            // When extractThumbnail returns a new bitmap, the sampled one is no longer needed and
            // is recycled.
            Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            if (thumb != bitmap)
                bitmap.recycle();
            return thumb;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the file with the largest power-of-two sample size that still leaves it at least
     * reqWidth x reqHeight in the same orientation as the box.
     */
    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds pass decodes no pixels. A non-positive size means the file is missing or
        // cannot be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        int sample = 1;
        // Doubling stops when the next halving would drop either side below the request. For
        // example, 4000x3000 with 360x360 reaches sample 8 and decodes at 500x375, since sample 16
        // would give 250 wide.
        while (options.outWidth / (sample * 2) >= reqWidth
                && options.outHeight / (sample * 2) >= reqHeight)
            sample *= 2;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap fit(Bitmap src, int maxWidth, int maxHeight, boolean scaleUp)
    {
        int width = src.getWidth();
        int height = src.getHeight();
        // Non-positive sizes return the source unchanged, which also avoids dividing by zero
        // below.
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0)
            return src;

        // The smaller ratio is the one that fits both sides; 1000x500 into 400x400 gives min(0.4,
        // 0.8) = 0.4.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if (scale >= 1 && !scaleUp)
            return src;

        // Each side is kept at least 1 pixel, so a very thin image still gets a valid size instead
        // of 0.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }
}
