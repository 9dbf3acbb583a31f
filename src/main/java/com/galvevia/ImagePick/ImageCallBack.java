/*
 * Callback that hands a loaded bitmap back along with the ImageView it belongs to.
 */
package com.galvevia.ImagePick;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageCallBack {

    /**
     * resultImageCall:(处理回调函数). 
     * 
     * @param imageView
     * @param bitmap  
     */
    public void resultImageCall(ImageView imageView, Bitmap bitmap);

}
