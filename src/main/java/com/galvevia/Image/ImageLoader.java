/*
 * Loads images for views through one shared loader: a request first tries the on-disk ImageStore,
 * and on a miss it goes onto a blocking queue that a background ImageDownloader thread drains. The
 * downloader reports back through a Handler built in the constructor, whose messages carry the
 * ImageDownloadRequest. Code 3 updates the progress circle and delivers the image once progress
 * reaches the maximum, code 1 delivers the downloaded bitmap, and any other code delivers null.
 * Listeners are called only while isValid() holds.
 */
package com.galvevia.Image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvevia.Network.ImageDownloadListener;
import com.galvevia.Network.ImageDownloadRequest;
import com.galvevia.Network.ImageDownloader;
import com.galvevia.View.LoadingCircleView;
import com.galvevia.View.WebImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageLoader {

    private Context context;
    /**
     * Shared with the ImageDownloader thread, which consumes what addRequest puts here; this queue
     * is the hand-off between callers and that thread.
     */
    private BlockingQueue<ImageDownloadRequest> requestQueue;
    private ImageStore store;
    private static ImageLoader instance = null;

    /**
     * Returns the single loader and builds it on first use; the context passed on later calls is
     * ignored.
     */
    public static ImageLoader getInstance(Context context) {

        if (instance == null) {
            instance = new ImageLoader(context);
        }

        return instance;
    }

    @SuppressLint("HandlerLeak")
    private ImageLoader(Context context) {

        this.context = context;
        requestQueue = new LinkedBlockingQueue<ImageDownloadRequest>();
        store = new ImageStore();

        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // the callbacks below run on that thread.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = null;
                ImageDownloadRequest result = (ImageDownloadRequest) msg.obj;

                // 3: download progress update
                if (msg.what == 3) {
                    int progress = msg.arg1;
                    LoadingCircleView circleLoadingView = result.getWebImage().getCircleLoadView();
                    if (circleLoadingView != null) {
                        circleLoadingView.setVisibility(View.VISIBLE);
                        circleLoadingView.setProgress(progress);
                        // Reaching the maximum counts as completion: with a max of 100, a progress
                        // of 100 hides the circle and hands over the bitmap.
                        if (progress == circleLoadingView.getMax()) {
                            circleLoadingView.setVisibility(View.GONE);
                            bitmap = result.getWebImage().getImage();
                            if (result.getListener() != null
                                    && result.getListener().isValid()) {
                                result.getListener().imageDownloaded(bitmap, result.getWebImage().getImageURL());
                            }
                        }
                    }
                } else {

                    // 1: download finished with an image
                    if (msg.what == 1) {
                        bitmap = result.getWebImage().getImage();
                    }

                    // Reached for code 1 with the bitmap and for any other code with null, so a
                    // listener must accept a null image; requests from loadImage(String) carry no
                    // listener and are skipped.
                    if (result.getListener() != null
                            && result.getListener().isValid()) {
                        result.getListener().imageDownloaded(bitmap, result.getWebImage().getImageURL());
                    }
                }

                super.handleMessage(msg);
            }
        };

        Runnable imageDownloader = new ImageDownloader(context, handler, requestQueue);
        new Thread(imageDownloader).start();
    }

    public void showImage(WebImageView webImageView) {

        showImage(webImageView, true);
    }

    /**
     * 
     * showImage:(使用自定义图片跟新进度条，显示加载图片). 
     * 
     * @param webImageView
     * @param listener  
     */
    public void showImage(WebImageView webImageView, ImageDownloadListener listener) {
        // Copies the view's flags into a new WebImage with caching forced on; results go to the
        // given listener instead of the view.
        loadImage(listener, new WebImage(webImageView.getImageURL(),
                webImageView.isNeedEncrypt(),
                true,
                webImageView.isPermanent(),
                webImageView.isNeedUpdate(),
                webImageView.isShowCircle(),
                webImageView.isForceLoadedFromCache(),
                webImageView.getIsRefresh(),
                webImageView.getCircleLoadView(),
                webImageView.getClickLoadView()));
    }

    public void showImage(WebImageView webImageView, boolean needCache) {

        loadImage(webImageView, new WebImage(webImageView.getImageURL(),
                webImageView.isNeedEncrypt(),
                needCache,
                webImageView.isPermanent(),
                webImageView.isNeedUpdate(),
                webImageView.isShowCircle(),
                webImageView.isForceLoadedFromCache(),
                webImageView.getIsRefresh(),
                webImageView.getCircleLoadView(),
                webImageView.getClickLoadView()));
    }

    /**
     * Decision order: an invalid listener gets nothing, and isRefresh skips the cache and always
     * enqueues a download. Otherwise a cache hit is delivered at once, and a miss enqueues a
     * download unless isForceLoadedFromCache is set. Example: refresh false, no cached file and
     * force-from-cache true gives no request and a visible click view.
     */
    private void loadImage(ImageDownloadListener imageDownloadListener, WebImage webImage) {

        if (imageDownloadListener.isValid()) {
            if (webImage.getIsRefresh() || !loadImageFromCache(webImage, imageDownloadListener)) {

                if (webImage.getIsRefresh() || !webImage.isForceLoadedFromCache()) {
                    ImageDownloadRequest requestItem = new ImageDownloadRequest(webImage, imageDownloadListener);
                    addRequest(requestQueue, requestItem);
                } else {
                    if (webImage.getClickLoadView() != null) {
                        webImage.getClickLoadView().setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // On a cache hit the bitmap was already delivered, so the progress and retry views
                // are hidden, but only when the circle is enabled.
                if (webImage.isShowCircle()) {
                    if (webImage.getCircleLoadView() != null) {
                        webImage.getCircleLoadView().setVisibility(View.GONE);
                    }
                    if (webImage.getClickLoadView() != null) {
                        webImage.getClickLoadView().setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Queues a download that has no listener and has caching on, with no cache lookup beforehand.
     */
    public void loadImage(String loadingImageUrl) {
        ImageDownloadRequest requestItem = new ImageDownloadRequest(new WebImage(loadingImageUrl,
                false, true, false, false, false, false, false, null, null), null);
        addRequest(requestQueue, requestItem);
    }

    private void addRequest(BlockingQueue<ImageDownloadRequest> requestQueue,
            ImageDownloadRequest item) {
        requestQueue.add(item);
    }

    /**
     * Returns true only when the store decodes a file and the listener is still valid, after
     * handing it the bitmap synchronously.
     */
    private boolean loadImageFromCache(WebImage webImage, ImageDownloadListener imageDownloadListener) {

        Bitmap bitmap = store.getBitmap(webImage);

        if (bitmap != null && imageDownloadListener.isValid()) {
            imageDownloadListener.imageDownloaded(bitmap, webImage.getImageURL());
            return true;
        }

        return false;
    }
}
