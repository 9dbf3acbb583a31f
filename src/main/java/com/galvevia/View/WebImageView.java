/*
 * An ImageView that holds a URL and receives its bitmap through the ImageDownloadListener
 * callbacks: isValid tells the caller whether a URL is set, and imageDownloaded shows the result.
 * A bitmap is shown only if its URL still matches the one last set, optionally cropped to a circle
 * and faded in with the appear animation. The remaining flags and the two loading views are held
 * with getters and setters for callers to read.
 */
package com.galvevia.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galvevia.Network.ImageDownloadListener;
import com.galvevia.R;

/******************************************************
 * <p>
 * 该ImageView可以异步显示网络图片 <br>
 * 请调用setImageURL方法设置imageURL <br>
 * 如果是显示圆形图片，请调用setIsCircular(true) <br>
 * 如果需要动画效果，请调用setIsShowAnimation()
 * </p>
 ******************************************************/
public class WebImageView extends ImageView implements ImageDownloadListener {
	/**
	 * Compared with the URL passed to imageDownloaded, so results for a URL that was replaced in
	 * the meantime are dropped.
	 */
	private String imageURL;
	private boolean needEncrypt = true;
	private boolean isPermanent = false;
	private boolean isNeedUpdate = false;
	private boolean isShowCircle = false;
	private boolean isForceLoadedFromCache = false;
	private boolean isRefresh = false;
	/**
	 * On by default, so each accepted image fades in unless setIsShowAnimation(false) is called.
	 */
	private boolean isShowAnimation = true;
	private boolean isCircular = false;
	private int widthNeeded = 0;
	private boolean isScaling = false;

	private LoadingCircleView circleLoadView;
	private ImageView clickLoadView;
	/**
	 * Kept to load the appear animation in imageDownloaded.
	 */
	private Context context;

	public WebImageView(Context context) {
		super(context);
		this.context = context;
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public boolean isNeedEncrypt() {
		return needEncrypt;
	}

	public void setNeedEncrypt(boolean needEncrypt) {
		this.needEncrypt = needEncrypt;
	}

	public void setIsPermanent(boolean isPermanent) {
		this.isPermanent = isPermanent;
	}

	public boolean isPermanent() {
		return isPermanent;
	}

	public void setIsNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setIsShowCircle(boolean isShowCircle) {
		this.isShowCircle = isShowCircle;
	}

	public boolean isShowCircle() {
		return isShowCircle;
	}

	public void setIsForceLoadedFromCache(boolean isForceLoadedFromCache) {
		this.isForceLoadedFromCache = isForceLoadedFromCache;
	}

	public boolean isForceLoadedFromCache() {
		return isForceLoadedFromCache;
	}

	public void setIsShowAnimation(boolean isShow) {
		this.isShowAnimation = isShow;
	}

	public boolean isShowAnimation1() {
		return isShowAnimation;
	}

	public void setCircleLoadView(LoadingCircleView loadView) {
		circleLoadView = loadView;
	}

	public LoadingCircleView getCircleLoadView() {
		return circleLoadView;
	}

	public void setClickLoadView(ImageView loadView) {
		clickLoadView = loadView;
	}

	public ImageView getClickLoadView() {
		return clickLoadView;
	}

	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public boolean getIsRefresh() {
		return isRefresh;
	}

	public void setIsCircular(boolean isCircular) {
		this.isCircular = isCircular;
	}

	public void setWidthNeeded(int width) {
		this.widthNeeded = width;
	}

	public int getWidthNeeded() {
		return widthNeeded;
	}

	public void setIsScaling(boolean isScaling) {
		this.isScaling = isScaling;
	}

	public boolean isScaling() {
		return isScaling;
	}

	/**
	 * Reports false until setImageURL gives a non-null URL.
	 */
	@Override
	public boolean isValid() {
		boolean isValid = true;
		if (imageURL == null) {
			isValid = false;
		}
		return isValid;
	}

	@Override
	public void imageDownloaded(Bitmap bitmap, String imageURL) {
		// A null bitmap is ignored and the previous image stays; a bitmap for any URL other than
		// the current one is ignored the same way.
		if (bitmap != null && imageURL.equals(this.imageURL)) {
			if (isCircular) {
				// Draws the source through a clamped BitmapShader as a filled circle onto a new
				// ARGB_8888 bitmap, so pixels outside the circle stay transparent.
				Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
				BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(bitmapShader);
				paint.setAntiAlias(true);
				Canvas c = new Canvas(roundBitmap);
				// Centre and radius use integer division; for a 101x101 bitmap the circle is
				// centred at (50, 50) with radius 50.
				c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
						bitmap.getWidth() / 2, paint);
				this.setImageBitmap(roundBitmap);
			} else {
				this.setImageBitmap(bitmap);	
			}
			// The animation is loaded anew for each accepted image and started on this view.
			if (isShowAnimation) {
				// 渐显动画
				final Animation animation = AnimationUtils.loadAnimation(context, R.anim.appear);
				this.startAnimation(animation);
			}
		}
	}
}
