package com.galvevia.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a ring that fills clockwise from the top, with the percentage in the
 * middle. Progress runs from 0 to getMax(), which is 100.
 */
public class LoadingCircleView extends View {

	private static final int MAX = 100;

	private int progress = 0;
	private Paint ringPaint;
	private Paint textPaint;
	private RectF ringRect = new RectF();

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getMax() {
		return MAX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float strokeWidth = size / 10;
		float radius = (size - strokeWidth) / 2;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		ringRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		ringPaint.setStrokeWidth(strokeWidth);

		ringPaint.setColor(Color.argb(0x80, 0, 0, 0));
		canvas.drawArc(ringRect, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.WHITE);
		canvas.drawArc(ringRect, -90, 360f * progress / MAX, false, ringPaint);

		textPaint.setTextSize(size / 4);
		canvas.drawText(progress + "%", centerX,
				centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
