package com.galvevia.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galvevia.R;

/**
 * WebImageView drawn inside a chat bubble: a rounded rectangle with a small arrow on its left or
 * right side. Shape from the bubble_* attributes: arrowLocation (0 left, 1 right), arrowTop (from
 * the top to the arrow), arrowWidth (how far the arrow sticks out), arrowHeight (its base),
 * arrowOffset (moves its tip down), angle (corner radius).
 */
public class BubbleWebImageView extends WebImageView {

	private static final int LOCATION_LEFT = 0;

	private int arrowLocation = LOCATION_LEFT;
	private float arrowTop;
	private float arrowWidth;
	private float arrowHeight;
	private float arrowOffset;
	private float angle;
	private Path path = new Path();

	public BubbleWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleImageView);
		arrowLocation = a.getInt(R.styleable.BubbleImageView_bubble_arrowLocation, LOCATION_LEFT);
		arrowTop = a.getDimension(R.styleable.BubbleImageView_bubble_arrowTop, 15 * density);
		arrowWidth = a.getDimension(R.styleable.BubbleImageView_bubble_arrowWidth, 8 * density);
		arrowHeight = a.getDimension(R.styleable.BubbleImageView_bubble_arrowHeight, 12 * density);
		arrowOffset = a.getDimension(R.styleable.BubbleImageView_bubble_arrowOffset, 0);
		angle = a.getDimension(R.styleable.BubbleImageView_bubble_angle, 8 * density);
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		path.reset();
		float tipY = arrowTop + arrowHeight / 2 + arrowOffset;
		if (arrowLocation == LOCATION_LEFT) {
			path.addRoundRect(new RectF(arrowWidth, 0, w, h), angle, angle, Path.Direction.CW);
			path.moveTo(arrowWidth, arrowTop);
			path.lineTo(0, tipY);
			path.lineTo(arrowWidth, arrowTop + arrowHeight);
		} else {
			path.addRoundRect(new RectF(0, 0, w - arrowWidth, h), angle, angle, Path.Direction.CW);
			path.moveTo(w - arrowWidth, arrowTop);
			path.lineTo(w, tipY);
			path.lineTo(w - arrowWidth, arrowTop + arrowHeight);
		}
		path.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
