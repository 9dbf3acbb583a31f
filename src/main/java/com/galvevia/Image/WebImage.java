/*
 * Mutable description of one image request. It holds the URL, the flags that steer ImageLoader and
 * ImageStore, the optional progress and click-to-reload views, and the bitmap once it is known.
 * That bitmap is what ImageStore.putBitmap writes and what the loader's handler hands to
 * listeners.
 */
package com.galvevia.Image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galvevia.View.LoadingCircleView;

/**
 * @file name: WebImage.java
 * @description: 图片类
 */
public class WebImage {

    private String imageURL; // 图片URl
    /**
     * Null until set; putBitmap does nothing while it is null.
     */
    private Bitmap bitmap;
    private boolean needCache;
    private boolean needEncrypt;
    /**
     * In ImageStore.createImageFile, selects FileUtility's permanent image file instead of the
     * regular one.
     */
    private boolean isPermanent;
    /**
     * Makes ImageStore delete an existing file instead of returning it.
     */
    private boolean needUpdate;
    /**
     * On a cache hit, ImageLoader hides both views only when this is true.
     */
    private boolean showCircle;
    /**
     * With no refresh and no cached file, ImageLoader queues nothing and shows clickLoadView
     * instead.
     */
    private boolean isForceLoadedFromCache; // 强制从缓存加载
    private LoadingCircleView circleLoadView;
    private ImageView clickLoadView; // 点击重新加载的imageview
    /**
     * Makes ImageLoader skip the cache lookup and always enqueue a download, overriding
     * isForceLoadedFromCache.
     */
    private boolean isRefresh; // 重新从新数据源加载

    public WebImage(String URL) {
        // Encryption on, everything else off, no views.
        this(URL, true, false, false, false, false, false, false, null, null);
    }

    /**
     * Parameter order differs from field order: needEncrypt comes before needCache, and isRefresh
     * follows isForceLoadedFromCache; callers pass all ten values in this order.
     */
    public WebImage(String URL, boolean needEncrypt,
            boolean needCache, boolean isPermanent, boolean needUpdate,
            boolean showCircle, boolean isForceLoadedFromCache, boolean isRefresh,
            LoadingCircleView circleLoadView,
            ImageView clickLoadView) {

        imageURL = URL;
        this.needCache = needCache;
        this.needEncrypt = needEncrypt;
        this.isPermanent = isPermanent;
        this.needUpdate = needUpdate;
        this.showCircle = showCircle;
        this.isForceLoadedFromCache = isForceLoadedFromCache;
        this.circleLoadView = circleLoadView;
        this.clickLoadView = clickLoadView;
        this.isRefresh = isRefresh;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String URL) {
        imageURL = URL;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    public void setImage(Bitmap bmp) {
        bitmap = bmp;
    }

    public boolean needCache() {
        return needCache;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    public boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    public void setIsPermanet(boolean isPermanent) {
        this.isPermanent = isPermanent;
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setShowCircle(boolean showCircle) {
        this.showCircle = showCircle;
    }

    public boolean isShowCircle() {
        return showCircle;
    }

    public void setIsForceLoadedFromCache(boolean isForceLoadedFromCache) {
        this.isForceLoadedFromCache = isForceLoadedFromCache;
    }

    public boolean isForceLoadedFromCache() {
        return isForceLoadedFromCache;
    }

    public void setCircleLoadView(LoadingCircleView circleLoadView) {
        this.circleLoadView = circleLoadView;
    }

    public LoadingCircleView getCircleLoadView() {
        return this.circleLoadView;
    }
    
    public void setClickLoadView(ImageView clickLoadView) {
        this.clickLoadView = clickLoadView;
    }

    public ImageView getClickLoadView() {
        return this.clickLoadView;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
    
    public boolean getIsRefresh() {
        return this.isRefresh;
    }

}
