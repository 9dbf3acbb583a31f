package com.galvevia.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Full-screen photo: the image is fitted into the view, then one finger drags it and two fingers
 * zoom it (up to MAX_ZOOM times the fitted size, never below it). An image smaller than the view
 * stays centred; a larger one cannot be dragged past its edges.
 */
public class DragImageView extends WebImageView {

	private static final float MAX_ZOOM = 4f;

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	private Activity mActivity;
	// size of the area the image is shown in, known after the activity's first layout
	private int screen_W;
	private int screen_H;

	private Matrix matrix = new Matrix();
	private float fitScale = 1f;
	private int mode = MODE_NONE;
	private float lastX;
	private float lastY;
	private float lastDistance;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fitImage();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitImage();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * The view's own size once laid out; before that the screen size given by the activity.
	 */
	private int getAreaWidth() {
		return getWidth() > 0 ? getWidth() : screen_W;
	}

	private int getAreaHeight() {
		return getHeight() > 0 ? getHeight() : screen_H;
	}

	/**
	 * Scales the image to fit the area and centres it.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		int areaWidth = getAreaWidth();
		int areaHeight = getAreaHeight();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| areaWidth == 0 || areaHeight == 0) {
			return;
		}
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		fitScale = Math.min((float) areaWidth / imageWidth, (float) areaHeight / imageHeight);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((areaWidth - imageWidth * fitScale) / 2,
				(areaHeight - imageHeight * fitScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			mode = MODE_ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			} else if (mode == MODE_ZOOM && event.getPointerCount() > 1) {
				float distance = distance(event);
				if (lastDistance > 0) {
					float zoom = distance / lastDistance;
					float scale = getScale();
					// keep the whole scale between the fitted size and MAX_ZOOM times it
					zoom = Math.max(fitScale / scale, Math.min(fitScale * MAX_ZOOM / scale, zoom));
					matrix.postScale(zoom, zoom, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				lastDistance = distance;
			}
			keepInBounds();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the remaining finger goes on dragging from where it is
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Centres the image along a side where it is smaller than the area, and otherwise keeps its
	 * edges from moving inside the area.
	 */
	private void keepInBounds() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		int areaWidth = getAreaWidth();
		int areaHeight = getAreaHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= areaWidth) {
			dx = (areaWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < areaWidth) {
			dx = areaWidth - rect.right;
		}
		if (rect.height() <= areaHeight) {
			dy = (areaHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < areaHeight) {
			dy = areaHeight - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
}
