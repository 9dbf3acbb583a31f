package com.galvevia.Utility;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class MashupAppUtils {

    /**
     * Opens the camera without EXTRA_OUTPUT, so the result carries the photo as the bitmap extra
     * "data".
     */
    public static void takePhoto(Activity activity, int requestCode)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the gallery; the result's getData() is a MediaStore content URI of the chosen image.
     */
    public static void choosePhoto(Activity activity, int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
